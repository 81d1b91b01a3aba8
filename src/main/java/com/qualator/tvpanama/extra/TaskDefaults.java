package com.qualator.tvpanama.extra;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 7, versionHash = "15f1483824cf4085ddca5a8529d873fc59a8ced2cbce67fb2b3dd9033ea03442")
public final class TaskDefaults {
    /**
     * Does nothing, so a task that skips ticks still compiles.
     */
    public static void onCountDownDefault(AsyncSleep.Task task, int i) {
    }

    public static void onFinishDefault(AsyncSleep.Task task) {
    }
}
