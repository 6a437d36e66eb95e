/*
 * Holds the running activity in sActivity for static callers such as startIntent and Biometrics,
 * and tracks whether it is in the foreground. Each lifecycle step is passed on to the registered
 * LifecycleCallbacks. Keyboard state pairs activeInput with inputView; hideInput closes the
 * keyboard and forgets activeInput.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * The app's activity. The engine hands it the root UIView through setRootView and drives the views
 * from there.
 */
public class App extends Activity {
    public static App sActivity;

    /**
     * The engine's input that has the keyboard, and the view showing it; null when none.
     */
    public Object activeInput;
    public View inputView;

    /**
     * True from onResume to onPause.
     */
    public boolean mIsActive;

    /**
     * Each lifecycle override below walks this list in the order the listeners were added.
     */
    public final ArrayList<LifecycleCallbacks> lifecycleListeners = new ArrayList<>();

    public static native void NativeOnLowMemory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
    }

    /**
     * Puts the engine's root view into the content. The root is the top IView, so it decides
     * isEnabledRecursive and action modes through enabledOverride.
     */
    public void setRootView(UIView root) {
        root.enabledOverride = true;
        setContentView(root, UIView.defaultLayoutParams);
    }

    public void addLifecycleListener(LifecycleCallbacks listener) {
        lifecycleListeners.add(listener);
    }

    public void hideInput() {
        if (inputView != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
        // activeInput is cleared even when no view holds the keyboard.
        activeInput = null;
    }

    public ActionMode startActionModeFor(View view, ActionMode.Callback callback) {
        // The view argument is not used; the mode is started for the whole activity.
        return startActionMode(callback);
    }

    public static void startIntent(Intent intent, boolean forResult, int requestCode) {
        // Needs a live activity: sActivity is null before the first onCreate and after onDestroy.
        if (forResult) {
            sActivity.startActivityForResult(intent, requestCode);
        } else {
            sActivity.startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Here the listeners are told before super.onDestroy, while the other steps call super
        // first.
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onDestroy();
        }
        // A newer instance may already have replaced sActivity; only this instance's own reference
        // is cleared, so the new one stays reachable.
        if (sActivity == this) {
            sActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change that reaches the activity is reported as onRotate, whatever
        // changed.
        for (LifecycleCallbacks listener : lifecycleListeners) {
            listener.onRotate();
        }
    }
}
