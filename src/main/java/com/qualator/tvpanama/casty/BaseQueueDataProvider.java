/*
 * A lazily created single instance that registers one status listener with CastReceiver in its
 * constructor. It forwards each media-status change to the one listener set here. Setting a new
 * listener replaces the old one, and with none set, changes are dropped.
 */
package com.qualator.tvpanama.casty;

import android.content.Context;

import pl.droidsonroids.casty.CastReceiver;

/**
 * One per app. Tells its listener whenever the cast receiver's media status changes.
 */
public class BaseQueueDataProvider {

    private static BaseQueueDataProvider mInstance;
    private OnQueueDataChangedListener mListener;
    /**
     * Kept in a field so the registered Runnable reads mListener at call time; a listener set
     * later still gets the events.
     */
    private final Runnable mStatusListener = () -> {
        if (mListener != null) mListener.onQueueDataChanged();
    };

    private BaseQueueDataProvider() {
        CastReceiver.addStatusListener(mStatusListener);
    }

    /**
     * synchronized so that two threads cannot create two instances, each registering its own
     * status listener.
     */
    public static synchronized BaseQueueDataProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BaseQueueDataProvider();
        }
        return mInstance;
    }

    public void setOnQueueDataChangedListener(OnQueueDataChangedListener listener) {
        mListener = listener;
    }

    public interface OnQueueDataChangedListener {
        void onQueueDataChanged();
    }
}
