/*
 * Full-screen overlay that turns vertical drags into brightness steps on the left half and volume
 * steps on the right half. It shows an indicator while a step is made and reports near-stationary
 * taps to a SingleTouchListener. initControlView has to run before touches are handled. It sets
 * the screen size, which onTouchEvent checks before acting, and it inflates the indicator views
 * used by the update methods. Each touch sequence locks onto one control on its first 30 px
 * vertical move and keeps it until the finger lifts.
 */
package com.qualator.tvpanama.views;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualator.tvpanama.R;

public class GestureControlView extends FrameLayout {

    /**
     * Screen y grows downward, so a positive vertical delta is DIRECTION_DOWN.
     */
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = 2;
    private static final int TYPE_EDIT_BRIGHTNESS = 1;
    private static final int TYPE_EDIT_VOLUME = 2;
    /**
     * Vertical distance in pixels from the pivot that makes one step.
     */
    private static final int SWIPE_THRESHOLD = 30;
    /**
     * Maximum movement in pixels on either axis, from down to up, that still counts as a tap.
     */
    private static final int SINGLE_TOUCH_THRESHOLD = 5;
    private static final float MIN_BRIGHTNESS_THRESHOLD = 0.01f;
    @NonNull
    private final Context mContext;
    /**
     * 0 means no control is chosen yet. Otherwise it holds the control locked for this gesture.
     */
    private int mTypeEdit;
    /**
     * Start point of the current step: set on down, moved after each step, and zeroed on up.
     */
    private float pivotX;
    private float pivotY;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mCenterX;
    private boolean mCanControlVolume = true;
    private boolean mCanControlBrightness = true;
    private AppCompatImageView mGestureImageView;
    private AppCompatTextView mGestureTextView;
    private AudioManager mAudioManager;
    /**
     * Maximum music-stream volume, also used as the number of brightness steps.
     */
    private int mMaxValue;
    /**
     * Both levels start at -1. makeControllerView then sets brightness to the full step count and
     * volume to the current stream level.
     */
    private int mCurrentBrightness = -1;
    private int mCurrentVolume = -1;
    private View mControlView;
    private SingleTouchListener singleTouchListener;


    public GestureControlView(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    public GestureControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void setCanControlVolume(boolean canControlVolume) {
        mCanControlVolume = canControlVolume;
    }

    public void setCanControlBrightness(boolean canControlBrightness) {
        mCanControlBrightness = canControlBrightness;
    }


    public void setSingleTouchListener(SingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }

    /**
     * Reads the audio limits, measures the screen and replaces any children with a fresh indicator
     * layout. The layout fills the view and stays hidden until a step is made.
     */
    public void initControlView() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            this.mMaxValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        calculateScreenSize();

        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View mController = makeControllerView();
        if (mController != null) {
            addView(mController, newParams);
        }

    }

    /**
     * Get the size of the screen.
     */
    public void calculateScreenSize() {
        WindowManager windowService = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (windowService != null) {
            windowService.getDefaultDisplay().getMetrics(outMetrics);
            this.mScreenWidth = outMetrics.widthPixels;
            this.mScreenHeight = outMetrics.heightPixels;
            this.mCenterX = this.mScreenWidth / 2;
        }
    }

    private View makeControllerView() {
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View view = inflater.inflate(R.layout.iten_gesture_controller, this, false);
                mControlView = view;
                mControlView.setVisibility(View.GONE);
                mGestureImageView = view.findViewById(R.id.img_gesture);
                mGestureTextView = view.findViewById(R.id.tv_gesture);
                if (this.mAudioManager != null) {
                    mCurrentVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mCurrentVolume < 0) {
                        mCurrentVolume = 0;
                    }
                }
                // Brightness starts at the top step, so the first downward step gives (max − 1) /
                // max rather than a value read from the window.
                mCurrentBrightness = this.mMaxValue;
                return view;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until calculateScreenSize has run, every touch falls through to the default handling.
        if (mScreenWidth == 0 || mScreenHeight == 0) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pivotX = event.getX();
                this.pivotY = event.getY();
                this.mTypeEdit = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getX();
                float rawY = event.getY();
                float dy = rawY - this.pivotY;
                if (Math.abs(dy) >= SWIPE_THRESHOLD) {
                    // One step per move event, whatever the size of the delta: a 90 px jump still
                    // moves only one level.
                    int direction = dy > 0 ? DIRECTION_DOWN : DIRECTION_UP;
                    if (this.mTypeEdit != 0) {
                        if (this.mTypeEdit == TYPE_EDIT_BRIGHTNESS) {
                            updateBrightness(direction);
                        } else if (this.mTypeEdit == TYPE_EDIT_VOLUME) {
                            updateVolume(direction);
                        }
                    } else {
                        // Left half controls brightness, right half controls volume.
                        if (0 <= rawX && rawX < this.mCenterX && mCanControlBrightness) {
                            updateBrightness(direction);
                            this.mTypeEdit = TYPE_EDIT_BRIGHTNESS;
                        } else if (rawX >= this.mCenterX && rawX <= mScreenWidth && mCanControlVolume) {
                            updateVolume(direction);
                            this.mTypeEdit = TYPE_EDIT_VOLUME;
                        }
                    }
                    // The pivot moves after each step, so a move event gives at most one step and
                    // the next step needs another 30 px. With no control chosen it stays put.
                    if (this.mTypeEdit != 0) {
                        this.pivotX = event.getX();
                        this.pivotY = event.getY();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mControlView.setVisibility(View.GONE);
                // Only a touch that never chose a control can be a tap. For example, a down at
                // (100, 200) and an up at (103, 198) is within 5 px on both axes.
                if (mTypeEdit == 0) {
                    float mx = event.getX() - this.pivotX;
                    float my = event.getY() - this.pivotY;
                    if (Math.abs(mx) <= SINGLE_TOUCH_THRESHOLD && Math.abs(my) <= SINGLE_TOUCH_THRESHOLD) {
                        if (this.singleTouchListener != null) {
                            singleTouchListener.onSingleTap();
                        }
                    }
                }
                // Resets for the next gesture, so the next down starts without a control.
                mTypeEdit = 0;
                this.pivotX = 0f;
                this.pivotY = 0f;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void hideControlView() {
        mControlView.setVisibility(View.GONE);
    }

    /**
     * Update the current state of the volume.
     */
    public void updateVolume(int direction) {
        try {
            // Steps from the level as it is now: keys or other apps may have changed it.
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The first step of a gesture shows the level as it was before the step.
            if (mControlView.getVisibility() != View.VISIBLE) {
                mControlView.setVisibility(View.VISIBLE);
                mGestureImageView.setImageResource(mCurrentVolume == 0 ? R.drawable.video_volume_mute : R.drawable.video_volume);
                mGestureTextView.setText(mCurrentVolume == 0 ? mContext.getString(R.string.title_mute) : String.format(mContext.getString(R.string.format_volume), String.valueOf(mCurrentVolume)));
            }
            // Each step changes the level by one, clamped to 0..mMaxValue. For example, with a
            // maximum of 15, an upward step at 15 stays at 15.
            mCurrentVolume += direction == DIRECTION_UP ? 1 : -1;
            if (mCurrentVolume > mMaxValue) mCurrentVolume = mMaxValue;
            if (mCurrentVolume <= 0) mCurrentVolume = 0;
            // Flags 0 set the level without the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
            mGestureImageView.setImageResource(mCurrentVolume == 0 ? R.drawable.video_volume_mute : R.drawable.video_volume);
            mGestureTextView.setText(mCurrentVolume == 0 ? mContext.getString(R.string.title_mute) : String.format(mContext.getString(R.string.format_volume), String.valueOf(mCurrentVolume)));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updated screen brightness.
     */
    private void updateBrightness(int direction) {

        try {
            if (mControlView.getVisibility() != View.VISIBLE) {
                mControlView.setVisibility(View.VISIBLE);
                mGestureImageView.setImageResource(R.drawable.brightness);
                mGestureTextView.setText(String.format(mContext.getString(R.string.format_brightness), String.valueOf(mCurrentBrightness)));
            }

            // The view's context must be an Activity. Otherwise the cast throws, and the catch
            // leaves brightness unchanged.
            WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();

            mCurrentBrightness += direction == DIRECTION_UP ? 1 : -1;
            if (mCurrentBrightness >= mMaxValue) mCurrentBrightness = mMaxValue;
            if (mCurrentBrightness < 0) mCurrentBrightness = 0;

            // Example: with mMaxValue 15, step 14 gives 14 / 15 ≈ 0.93. Step 0 gives 0, which is
            // raised to 0.01.
            float brightness = (float) mCurrentBrightness / (float) mMaxValue;
            if (brightness >= 1.0f) {
                brightness = 1.0f;
            } else if (brightness <= MIN_BRIGHTNESS_THRESHOLD) {
                brightness = MIN_BRIGHTNESS_THRESHOLD; // Avoid setting the backlight to 0.
            }
            // Changes only this Activity window's brightness, not the system setting.
            lp.screenBrightness = brightness;
            ((Activity) mContext).getWindow().setAttributes(lp);
            mGestureTextView.setText(String.format(mContext.getString(R.string.format_brightness), String.valueOf(mCurrentBrightness)));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
