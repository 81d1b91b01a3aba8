/*
 * Runs a one-second countdown on a Handler and reports each tick and the end to a caller-supplied
 * Task. start sets the counter and schedules the first tick. Each tick reschedules the next until
 * the counter reaches zero. onDestroy stops any pending tick and blocks later ones.
 */
package com.qualator.tvpanama.extra;

import android.content.Context;
import android.os.Handler;

public class AsyncSleep {

    private final Context context;
    private Task task = null;
    private final Handler handler = new Handler();
    private int count = 0;
    private boolean isDestroy;

    public AsyncSleep(Context context) {
        this.context = context;
    }

    public AsyncSleep setTask(Task task) {
        this.task = task;
        return this;
    }

    /**
     * Once set, isDestroy is never cleared, so a later start schedules a tick that returns without
     * calling the task.
     */
    public void onDestroy() {
        isDestroy = true;
        handler.removeCallbacksAndMessages(null);
        count = 0;
    }

    /**
     * For example, start(3) calls onCountDown with 2, 1 and 0, one second apart, and then
     * onFinish. Zero or negative counts schedule nothing.
     */
    public void start(int count) {
        if(count <= 0) return;
        this.count = count;
        startCount();
    }

    private void startCount() {
        handler.postDelayed(() -> {
            try {
                if(isDestroy) return;
                // The counter drops before the callback, so the last onCountDown receives 0. Any
                // exception, including from the task, is printed and ends the countdown.
                task.onCountDown(--count);
                if(count <= 0)
                    task.onFinish();
                else
                    startCount();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 1000); //inMilliseconds

    }


    public interface Task{
        void onCountDown(int second);
        void onFinish();
    }

}
