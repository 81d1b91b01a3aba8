/*
 * Holds two static methods, both with empty bodies, that do nothing.
 */
package com.qualator.tvpanama.extra;

public final class TaskDefaults {
    public static void onCountDownDefault(AsyncSleep.Task task, int second) {
    }

    public static void onFinishDefault(AsyncSleep.Task task) {
    }
}
