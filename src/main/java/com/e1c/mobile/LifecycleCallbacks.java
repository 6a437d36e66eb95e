/*
 * Declares the six activity events that a lifecycle listener must handle, including screen
 * rotation.
 */
package com.e1c.mobile;

/**
 * Activity lifecycle events that App passes to each listener added with addLifecycleListener.
 */
public interface LifecycleCallbacks {
    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onDestroy();

    void onRotate();
}
