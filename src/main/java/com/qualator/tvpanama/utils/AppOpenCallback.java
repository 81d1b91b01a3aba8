/*
 * Callback with one method, run when the caller may carry on.
 */
package com.qualator.tvpanama.utils;

public interface AppOpenCallback {
    void onAction();
}
