/*
 * Callback for a tap that did not start a brightness or volume change.
 */
package com.qualator.tvpanama.views;

public interface SingleTouchListener {

    void onSingleTap();
}
