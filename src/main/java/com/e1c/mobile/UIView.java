/*
 * Hosts a natively owned view element as an Android view group, identified by a native handle, and
 * applies batched property updates from native code. doSync and doSyncChildren take in the native
 * state: plain properties are stored at once, while color, bounds, position, opacity, scale and
 * rotation go through AnimationSet, and the resulting animation is then started or cleared. Layout
 * ignores normal Android sizing: boundsRight and boundsBottom act as width and height, boundsLeft
 * and boundsTop as a scroll offset, and the position sets the view's center through translation.
 * Drawing clips to rounded or plain bounds, paints the content image, then strokes a border.
 * Touches are converted to window coordinates and forwarded to native code while the handle is
 * non-zero.
 */
package com.e1c.mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.e1c.mobile.anim.AnimationSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UIView extends FadingEdgeLayout implements IView, MenuItem.OnMenuItemClickListener
{
    /**
     * Handle of the native peer; zero means the view is detached, so onTouchEvent stops forwarding
     * events and returns false.
     */
    public long nativeHandle;
    
    /**
     * Shared wrap-content params for every attached child; onMeasure sizes this view from its
     * bounds, so these params do not decide its size.
     */
    public static final FrameLayout.LayoutParams defaultLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    
    /**
     * Scratch rectangle shared by all instances for border drawing, reused to avoid allocating on
     * each draw.
     */
    public static final RectF drawRect = new RectF();
    
    /**
     * Answer isEnabledRecursive gives at the top of the IView chain; it also routes child action
     * modes through the activity.
     */
    public boolean enabledOverride;
    
    public boolean clipEnabled;
    
    /**
     * Gates dispatchTouchEvent and isEnabledRecursive; false blocks this view and its whole
     * subtree from touches.
     */
    public boolean touchEnabled;
    
    /**
     * boundsRight and boundsBottom serve as width and height, boundsLeft and boundsTop as the
     * scroll origin (see applyLayout).
     */
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;
    /**
     * Center of the view in parent coordinates, also returned as the pivot.
     */
    public float positionX;
    public float positionY;
    
    /**
     * Cleared for all instances the first time Canvas.clipPath throws; after that, setCornerRadius
     * ignores every request.
     */
    public static boolean clipPathSupported = true;
    
    public float cornerRadius;
    
    public int borderWidth;
    public int borderColor;
    
    public int backgroundColor;
    
    /**
     * Canvas save level recorded in draw before clipping, so the border can be drawn outside the
     * clip.
     */
    public int saveCount;
    
    /**
     * Created lazily by setBorderColor and shared by all instances; draw sets its width and color
     * before each use.
     */
    public static Paint borderPaint = null;
    
    
    public ActionMode actionMode;
    
    /**
     * Scratch pointer buffers shared by all views and filled anew on each touch event instead of
     * being allocated per event.
     */
    public static final int[] pointerIds = new int[10];
    public static final float[] pointerXs = new float[10];
    public static final float[] pointerYs = new float[10];
    public static final int[] windowLocation = new int[2];
    
    public ImageContent contentImage;
    
    /**
     * Animation held across a detach so onAttachedToWindow can restore it.
     */
    public Animation pendingAnimation;
    
    public int contentAlpha;
    
    public PorterDuffColorFilter tintFilter;
    
    /**
     * Uses the running activity as context and clears the fade state inherited from
     * FadingEdgeLayout. setWillNotDraw(false) is needed for onDraw to run, and children may draw
     * outside this view unless doSync enables child clipping.
     */
    public UIView()
    {
        super(App.sActivity);
        fadingEnabled = false;
        leftFadeWidth = 0;
        rightFadeWidth = 0;
        leftPaint = null;
        rightPaint = null;
        leftRect = null;
        rightRect = null;
        dirtyFlags = 0;
        leftFadeRatio = 0.0F;
        rightFadeRatio = 0.0F;
        contentAlpha = 0;
        setWillNotDraw(false);
        setWillNotCacheDrawing(true);
        setAnimationCacheEnabled(false);
        setClipChildren(false);
        setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void doSyncChildren(IView[] children)
    {
        if (children == null) {
            return;
        }
        
        final int childCount = children.length;
        int index = 0;
        while (index < childCount) {
            final View child = (View) children[index];
            if (child.getParent() == this) {
                if (getChildAt(index) != child) {
                    this.detachViewFromParent(child);
                    this.attachViewToParent(child, index, defaultLayoutParams);
                }
            }
            else {
                addView(child, index, defaultLayoutParams);
            }
            index++;
        }
        // Removes every child past the synced count. index never moves because each removal
        // shrinks getChildCount, so the loop depends on removeFromParent actually detaching the
        // view.
        while (index < getChildCount()) {
            final View view = getChildAt(index);
            if (view instanceof IView) {
                ((IView) view).removeFromParent();
            }
            else {
                this.removeView(view);
            }
        }
    }
    
    @Override
    public final void doSync(boolean updateTouchEnabled, boolean touchEnabled, boolean updateEnabled, boolean enabled,
            boolean updateBorder, int borderColor, int borderWidth, boolean updateCornerRadius, float cornerRadius,
            boolean updateBackground, int backgroundColor, boolean updateBounds, float left, float top, float right,
            float bottom, boolean updatePosition, float x, float y, boolean updateOpacity, float opacity,
            boolean updateScale, float scaleX, float scaleY, boolean updateRotation, float rotation,
            boolean updateFading, boolean fadingEnabled, float leftFadeRatio, float leftFadeLength, float rightFadeRatio,
            float rightFadeLength, boolean updateContent, Object image, int[] frameDurations, boolean updateTint,
            int tintColor, int contentLeft, int contentTop, int contentRight, int contentBottom, boolean hasNinePatch,
            int sliceLeft, int sliceTop, int sliceRight, int sliceBottom, boolean updateContentAlpha, int contentAlpha,
            boolean updateClip, boolean clipEnabled, boolean invalidate, float unusedFloat, int unusedInt,
            boolean updateClipChildren, boolean clipChildren)
    {
        // Each update flag guards its own value, so native code can send a partial update; the
        // values of flags left false are ignored.
        if (updateClipChildren)
        {
            setClipChildren(clipChildren);
        }
        
        if (updateTouchEnabled)
        {
            this.touchEnabled = touchEnabled;
        }
        
        if (updateEnabled)
        {
            setEnabled(enabled);
        }
        
        if (updateClip)
        {
            this.clipEnabled = clipEnabled;
            invalidate();
        }

        // The width is stored at once, but the border color goes through AnimationSet, so it may
        // change over time instead of immediately.
        if (updateBorder)
        {
            this.borderWidth = borderWidth;
            AnimationSet.animateBorderColor(this, borderColor);
        }
        
        if (updateCornerRadius)
        {
            setCornerRadius(cornerRadius);
        }
        
        if (updateBackground)
        {
            AnimationSet.animateBackgroundColor(this, backgroundColor);
        }
        
        if (updateBounds)
        {
            AnimationSet.animateBounds(this, left, top, right, bottom);
        }
        
        if (updatePosition)
        {
            AnimationSet.animatePosition(this, x, y);
        }
        
        if (updateOpacity)
        {
            AnimationSet.animateOpacity(this, opacity);
        }
        
        if (updateScale)
        {
            AnimationSet.animateScale(this, scaleX, scaleY);
        }
        
        if (updateRotation)
        {
            AnimationSet.animateRotation(this, rotation);
        }
        
        // Fade settings are applied and the edges recomputed only when the enabled flag or one of
        // the two ratios has changed.
        if (updateFading && (this.fadingEnabled != fadingEnabled || this.leftFadeRatio != leftFadeRatio || this.rightFadeRatio != rightFadeRatio))
        {
            this.fadingEnabled = fadingEnabled;
            this.leftFadeRatio = leftFadeRatio;
            this.rightFadeRatio = rightFadeRatio;
            updateFadeEdges();
        }
        
        if (invalidate)
        {
            invalidate();
        }
        
        if (updateContent)
        {
            if (contentImage == null)
            {
                contentImage = new ImageContent();
            }
            // The slice buffer is built once and then patched in place. Header bytes (4) plus
            // seven ints (28) put sliceLeft at offset 32, sliceRight at 36, sliceTop at 40 and
            // sliceBottom at 44, and the nine trailing ints bring the total to 4 + 28 + 16 + 36 =
            // 84 bytes, the size allocated.
            if (hasNinePatch)
            {
                final ImageContent content = contentImage;
                final ByteBuffer slices = content.m_slices;
                if (slices == null)
                {
                    // Nine-patch chunk with a single stretchable region
                    final ByteBuffer buffer = ByteBuffer.allocate(84).order(ByteOrder.nativeOrder());
                    content.m_slices = buffer;
                    buffer.put((byte) 1);
                    buffer.put((byte) 2);
                    buffer.put((byte) 2);
                    buffer.put((byte) 9);

                    buffer.putInt(0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                    buffer.putInt(0);
                    buffer.putInt(0);

                    buffer.putInt(sliceLeft);
                    buffer.putInt(sliceRight);
                    buffer.putInt(sliceTop);
                    buffer.putInt(sliceBottom);

                    for (int i = 0; i < 9; ++i)
                    {
                        buffer.putInt(1);
                    }
                }
                else
                {
                    slices.putInt(32, sliceLeft);
                    content.m_slices.putInt(36, sliceRight);
                    content.m_slices.putInt(40, sliceTop);
                    content.m_slices.putInt(44, sliceBottom);
                }
            }
            else
            {
                // Without nine-patch data the slices are dropped, so the image draws unsliced.
                contentImage.m_slices = null;
            }

            contentImage.m_rootBounds = new Rect(contentLeft, contentTop, contentRight, contentBottom);

            // A content update without a tint clears any earlier tint, so the tint must be sent
            // again with every content update.
            if (updateTint)
            {
                setTintColor(tintColor);
            }
            else
            {
                tintFilter = null;
            }

            // Clears any earlier frame sequence first. A non-null frameDurations means image is a
            // Bitmap array animated frame by frame, with the first frame shown now; otherwise
            // image is a single Bitmap.
            AnimationSet.setReflectionParams(this, null, null);
            if (frameDurations != null)
            {
                final Bitmap[] bitmaps = (Bitmap[]) image;
                AnimationSet.setReflectionParams(this, bitmaps, frameDurations);
                contentImage.setBitmap(bitmaps[0]);
            }
            else
            {
                contentImage.setBitmap((Bitmap) image);
            }

            invalidate();
        }
        else if (tintFilter != null && updateTint)
        {
            setTintColor(tintColor);
            invalidate();
        }

        if (updateContentAlpha)
        {
            this.contentAlpha = contentAlpha;
            invalidate();
        }

        // Whatever animation the AnimationSet calls above left on the view is started if it has
        // not begun, and cleared once finished. The cast assumes that any animation on this view
        // is an AnimationSet.
        final Animation animation = getAnimation();
        if (animation != null) {
            if (!animation.hasStarted()) {
                startAnimation(animation);
            }
            else if (((AnimationSet) animation).isFinished()) {
                clearAnimation();
            }
        }
    }
    
    @Override
    public final boolean isEnabledRecursive()
    {
        // Hidden views, nearly transparent views (alpha below 0.1) and views with touch disabled
        // report false. Otherwise the check walks up through IView parents, and at the top, where
        // the parent is not an IView, the result is enabledOverride. A view with no parent is
        // never enabled.
        if (touchEnabled && getVisibility() == VISIBLE && getAlpha() >= 0.1f) {
            final ViewParent parent = getParent();
            if (parent != null)
            {
                if (parent instanceof IView) {
                    return ((IView) parent).isEnabledRecursive();
                }
                return enabledOverride;
            }
        }
        return false;
    }
    
    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev) {
        // Uses the same visibility and alpha rules as isEnabledRecursive, so a blocked view hides
        // touches from its whole subtree.
        return touchEnabled && getVisibility() == VISIBLE && this.getAlpha() >= 0.1f && super.dispatchTouchEvent(ev);
    }
    
    @Override
    public final void setBounds(float left, float top, float right, float bottom) {
        // Size and offset are compared apart so layout is requested only on a real change; fade
        // edges are recomputed every time.
        if (boundsRight != right || boundsBottom != bottom) {
            boundsRight = right;
            boundsBottom = bottom;
            requestLayout();
        }
        if (boundsLeft != left || boundsTop != top) {
            boundsLeft = left;
            boundsTop = top;
            requestLayout();
        }
        updateFadeEdges();
    }
    
    @Override
    public final void getBounds(final RectF out_bounds) {
        out_bounds.left = boundsLeft;
        out_bounds.top = boundsTop;
        out_bounds.right = boundsRight;
        out_bounds.bottom = boundsBottom;
    }
    
    @Override
    public final void setPosition(float x, float y) {
        if (positionX != x || positionY != y) {
            positionX = x;
            positionY = y;
            requestLayout();
        }
    }
    
    @Override
    public final void getPosition(final PointF out_point) {
        out_point.x = positionX;
        out_point.y = positionY;
    }
    
    /**
     * The pivot equals the position, the view's center.
     */
    @Override
    public final void getPivot(final PointF out_point) {
        out_point.x = positionX;
        out_point.y = positionY;
    }
    
    public void setCornerRadius(final float radius) {
        // The background is used as a GradientDrawable and made lazily as a transparent rectangle,
        // the same way setBackgroundColor makes it, so both methods rely on nothing else setting a
        // different background type.
        if (clipPathSupported && cornerRadius != radius) {
            cornerRadius = radius;
            GradientDrawable drawable = (GradientDrawable) getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(Color.TRANSPARENT);
                setBackgroundDrawable(drawable);
            }
            drawable.setCornerRadius(radius);
        }
    }
    
    @Override
    public final void onDetachedFromWindow() {
        // The current animation, even null, is saved so it can be restored on reattach, and is
        // then cancelled. An open context menu is closed because its view is leaving the window.
        final Animation animation = getAnimation();
        pendingAnimation = animation;
        if (animation != null)
        {
            animation.cancel();
        }
        final ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDetachedFromWindow();
    }
    
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingAnimation != null) {
            setAnimation(pendingAnimation);
            pendingAnimation = null;
        }
    }
    
    @Override
    public void removeFromParent() {
        final ViewParent parent = getParent();
        if (parent != null) {
            if (actionMode != null) {
                actionMode.finish();
            }
            final ViewGroup viewGroup = (ViewGroup)parent;
            viewGroup.removeView(this);
            viewGroup.clearDisappearingChildren();
        }
    }
    
    @Override
    public void detachNative() {
        // Cancels and drops the animation, zeroes the handle so no further native calls use it,
        // then drops the children and detaches from the parent.
        final Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
            setAnimation(null);
        }
        nativeHandle = 0L;
        removeAllViewsInLayout();
        removeFromParent();
    }
    
    @Override
    public long getNativeView() { return nativeHandle; }
    
    public void showContextMenu(final String[] titles, final int[] ids, final int[] flags) {
        // The returned mode is kept so detach and removal can finish it.
        this.actionMode = this.startActionMode(new ContextMenuCallback(this, titles, ids, flags));
    }
    
    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        // Forwards the chosen item id with this view's handle; returning true marks the click as
        // handled.
        NativeActionItemClicked(nativeHandle, menuItem.getItemId());
        return true;
    }
    
    /**
     * Entry point for callers that hold only a handle; note that the native call takes the handle
     * first and the action second.
     */
    public static void notifyActionItemClicked(final int action, final long nativeView) {
        NativeActionItemClicked(nativeView, action);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int childCount = this.getChildCount();
        int measuredState = 0;

        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                measuredState = combineMeasuredStates(measuredState, child.getMeasuredState());
            }
        }

        this.setMeasuredDimension(
                resolveSizeAndState(Math.round(boundsRight), widthMeasureSpec, measuredState),
                resolveSizeAndState(Math.round(boundsBottom), heightMeasureSpec, measuredState << 16));
    }

    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (child instanceof IView) {
                    ((IView)child).applyLayout();
                }
                else {
                    final int childLeft = child.getLeft();
                    final int childTop = child.getTop();
                    child.layout(childLeft, childTop, childLeft + child.getWidth(), childTop + child.getHeight());
                }
            }
        }
    }

    /**
     * Lays the view out at the origin with bounds size, then translates so its center sits at the
     * position. For example, width 100 and positionX 70 give translationX 20, so the view spans 20
     * to 120. scrollTo shifts the content by boundsLeft and boundsTop.
     */
    @Override
    public final void applyLayout() { layout(0, 0, Math.round(boundsRight), Math.round(boundsBottom)); setTranslationX(positionX - (boundsRight / 2.0f)); setTranslationY(positionY - (boundsBottom / 2.0f)); scrollTo(Math.round(boundsLeft), Math.round(boundsTop)); }
    
    public void setContentImage(final Bitmap bitmap) {
        if (contentImage == null) {
            contentImage = new ImageContent();
        }
        contentImage.setBitmap(bitmap);
        invalidate();
    }
    
    /**
     * Handles only rotation, then starts or clears the animation by the same rule as the end of
     * doSync.
     */
    public void syncHourglass(final boolean updateRotation, final float rotation) {
        if (updateRotation) {
            AnimationSet.animateRotation(this, rotation);
        }
        final Animation animation = getAnimation();
        if (animation != null) {
            if (!animation.hasStarted()) {
                startAnimation(animation);
            }
            else if (((AnimationSet)animation).isFinished()) {
                clearAnimation();
            }
        }
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
        if (contentImage != null)
        {
            final int border = borderWidth;
            int width = getWidth() - border * 2;
            int height = getHeight() - border * 2;
            contentImage.draw(canvas, width, height, contentAlpha, tintFilter, border);
        }
    }
    
    /**
     * MULTIPLY scales each channel of the content by the tint, so white tint leaves it unchanged.
     */
    public void setTintColor(final int tintColor) { tintFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY); }
    
    @Override
    public void setVisible(final boolean visible) { setVisibility(visible ? View.VISIBLE : View.INVISIBLE); }
    
    @Override
    public void setBackgroundColor(final int color) {
        // Only a changed color touches the drawable, which is made the same lazy way as in
        // setCornerRadius.
        if (backgroundColor != color) {
            GradientDrawable drawable = (GradientDrawable) getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(Color.TRANSPARENT);
                setBackgroundDrawable(drawable);
            }
            backgroundColor = color;
            drawable.setColor(color);
        }
    }
    
    @Override
    public void setBorderColor(final int color) {
        if (borderColor != color) {
            if (borderPaint == null) {
                borderPaint = new Paint(1);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
            borderColor = color;
            invalidate();
        }
    }
    
    @Override
    public int getBackgroundColor() { return backgroundColor; }
    
    @Override
    public int getBorderColor() { return borderColor; }
    
    @Override
    public final void draw(final Canvas canvas) {
        if (clipEnabled) {
            final int scrollX = this.getScrollX();
            final int scrollY = this.getScrollY();
            final float halfBorder = this.borderWidth / 2.0f;
            if (this.borderWidth > 0 && Color.alpha(this.borderColor) != 0) {
                this.saveCount = canvas.save();
            }
            if (this.cornerRadius > 0.0f) {
                try {
                    canvas.clipPath(Utils.roundRectPath(scrollX + halfBorder, scrollY + halfBorder, this.getWidth() - halfBorder + scrollX, this.getHeight() - halfBorder + scrollY, this.cornerRadius));
                }
                catch (UnsupportedOperationException ex) {
                    setCornerRadius(0.0f);
                    UIView.clipPathSupported = false;
                    canvas.clipRect(scrollX + halfBorder, scrollY + halfBorder, this.getWidth() - halfBorder + scrollX, this.getHeight() - halfBorder + scrollY);
                }
            }
            else {
                canvas.clipRect(scrollX + halfBorder, scrollY + halfBorder, this.getWidth() - halfBorder + scrollX, this.getHeight() - halfBorder + scrollY);
            }
        }
        super.draw(canvas);
        // The border is stroked after the content and children so it draws on top, with the stroke
        // centered half a border inside the edge.
        if (this.borderWidth > 0 && Color.alpha(this.borderColor) != 0) {
            if (this.clipEnabled) {
                canvas.restoreToCount(this.saveCount);
            }
            UIView.borderPaint.setStrokeWidth(this.borderWidth);
            UIView.borderPaint.setColor(this.borderColor);
            final int scrollX = this.getScrollX();
            final int scrollY = this.getScrollY();
            final float halfBorder = this.borderWidth / 2.0f;
            UIView.drawRect.set(scrollX + halfBorder, scrollY + halfBorder, this.getWidth() + scrollX - halfBorder, this.getHeight() + scrollY - halfBorder);
            if (this.cornerRadius > 0.0f) {
                canvas.drawRoundRect(UIView.drawRect, this.cornerRadius, this.cornerRadius, UIView.borderPaint);
            }
            else {
                canvas.drawRect(UIView.drawRect, UIView.borderPaint);
            }
        }
    }
    
    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        // A press outside a web input view dismisses the active input before the event is handled.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final App app = App.sActivity;
            if (app.activeInput != null && !(app.inputView instanceof UIWeb)) {
                app.hideInput();
            }
        }
        if (nativeHandle != 0L) {
            final int pointerCount = motionEvent.getPointerCount();
            final int actionMasked = motionEvent.getActionMasked();
            final int actionIndex = motionEvent.getActionIndex();
            // Local coordinates become window coordinates, e.g. a view at (50, 200) touched at
            // (10, 5) reports (60, 205). The id of the pointer that caused the action is sent
            // apart from the full list.
            this.getLocationInWindow(UIView.windowLocation);
            for (int i = 0; i < pointerCount; ++i) {
                UIView.pointerIds[i] = motionEvent.getPointerId(i);
                UIView.pointerXs[i] = UIView.windowLocation[0] + motionEvent.getX(i);
                UIView.pointerYs[i] = UIView.windowLocation[1] + motionEvent.getY(i);
            }
            NativeOnTouchEvent(nativeHandle, actionMasked, motionEvent.getEventTime(), UIView.pointerIds[actionIndex], pointerCount, UIView.pointerIds, UIView.pointerXs, UIView.pointerYs, false);
            return true;
        }
        return false;
    }
    
    @Override
    public final void traceViews(final int depth) {
        for (int childCount = this.getChildCount(), j = 0; j < childCount; ++j) {
            ((IView)this.getChildAt(j)).traceViews(depth + 1);
        }
    }
    
    @Override
    public final ActionMode startActionModeForChild(final View view, final ActionMode.Callback actionModeCallback) {
        // With enabledOverride set, child action modes go through the activity rather than up the
        // view hierarchy.
        if (enabledOverride) {
            return App.sActivity.startActionModeFor(view, actionModeCallback);
        }
        return super.startActionModeForChild(view, actionModeCallback);
    }
    
    @Override
    public final ActionMode startActionModeForChild(final View view, final ActionMode.Callback actionModeCallback, final int type) {
        if (enabledOverride) {
            return App.sActivity.startActionModeFor(view, actionModeCallback);
        }
        return super.startActionModeForChild(view, actionModeCallback, type);
    }
    
    /**
     * Sole shown factory: binds a new view to the native peer handle passed in.
     */
    public static IView create(final long nativeView) {
        final UIView view = new UIView();
        view.nativeHandle = nativeView;
        return view;
    }
    
    public static native void NativeOnTouchEvent(long nativeView, int action, long time, int pointerId, int count, int[] ids, float[] xs, float[] ys, boolean b);
    
    private static native void NativeActionItemClicked(long nativeView, int id);
    
    public static native void NativeOnAnimationEnd(long nativeView, boolean finished);
}
