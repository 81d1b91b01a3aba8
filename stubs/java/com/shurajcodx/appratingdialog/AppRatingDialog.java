// Stand-in for the AppRatingDialog library: a plain AlertDialog asking the user to rate the app on
// its store page, shown once enough launches have been counted.
package com.shurajcodx.appratingdialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import androidx.core.content.ContextCompat;

public class AppRatingDialog {

    private static final String PREFS = "app_rating_dialog";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_NEXT_PROMPT = "next_prompt";
    private static final String KEY_DONE = "done";

    private final Builder b;
    private final Context context;

    private AppRatingDialog(Builder builder) {
        b = builder;
        context = builder.context;
    }

    /**
     * Counts this launch and shows the dialog when the count reaches the trigger count. Once shown,
     * the next prompt is repeatCount launches later ("later", or the dialog cancelled), until the
     * user picks "rate" or "never", which stop the prompts for good.
     */
    public void show() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        int nextPrompt = prefs.getInt(KEY_NEXT_PROMPT, b.triggerCount);
        if (launches < nextPrompt) {
            prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
            return;
        }
        prefs.edit().putInt(KEY_LAUNCHES, launches).putInt(KEY_NEXT_PROMPT, launches + b.repeatCount).apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(styled(b.titleText, b.titleTextColor, 0))
                .setMessage(styled(b.messageText, b.messageTextColor, b.messageTextSize))
                .setPositiveButton(styled(b.rateText, 0, 0), (dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONE, true).apply();
                    openStorePage();
                })
                .setNegativeButton(styled(b.neverText, 0, 0), (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONE, true).apply())
                .setNeutralButton(styled(b.laterText, 0, 0), null);
        if (b.showIcon && b.icon != null) {
            builder.setIcon(b.icon);
        }
        AlertDialog dialog = builder.show();

        if (b.layoutBackgroundColor != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color(b.layoutBackgroundColor)));
        }
        paint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), b.rateBackground, 0);
        paint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), b.neverBackground, b.neverTextColor);
        paint(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), b.laterBackground, b.laterTextColor);
    }

    private void openStorePage() {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** The text of a string resource, coloured and sized when those resources are given. */
    private CharSequence styled(int textRes, int colorRes, int sizeRes) {
        if (textRes == 0) {
            return null;
        }
        SpannableString text = new SpannableString(context.getText(textRes));
        if (colorRes != 0) {
            text.setSpan(new ForegroundColorSpan(color(colorRes)), 0, text.length(), 0);
        }
        if (sizeRes != 0) {
            int px = context.getResources().getDimensionPixelSize(sizeRes);
            text.setSpan(new AbsoluteSizeSpan(px), 0, text.length(), 0);
        }
        return text;
    }

    private void paint(Button button, int backgroundRes, int textColorRes) {
        if (button == null) {
            return;
        }
        if (backgroundRes != 0) {
            button.setBackgroundColor(color(backgroundRes));
        }
        if (textColorRes != 0) {
            button.setTextColor(color(textColorRes));
        }
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Setters take resource ids (the app passes no listeners); 0 leaves the platform default (a button without text is left out). */
    public static class Builder {
        private final Context context;
        private int triggerCount = 1;
        private int repeatCount = 1;
        private int layoutBackgroundColor;
        private boolean showIcon;
        private Drawable icon;
        private int titleText;
        private int titleTextColor;
        private int messageText;
        private int messageTextColor;
        private int messageTextSize;
        private int rateText;
        private int neverText;
        private int laterText;
        private int rateBackground;
        private int neverBackground;
        private int neverTextColor;
        private int laterBackground;
        private int laterTextColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTriggerCount(int triggerCount) {
            this.triggerCount = triggerCount;
            return this;
        }

        public Builder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public Builder setLayoutBackgroundColor(int colorRes) {
            layoutBackgroundColor = colorRes;
            return this;
        }

        public Builder setIconDrawable(boolean showIcon, Drawable icon) {
            this.showIcon = showIcon;
            this.icon = icon;
            return this;
        }

        public Builder setTitleText(int textRes) {
            titleText = textRes;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setMessageText(int textRes) {
            messageText = textRes;
            return this;
        }

        public Builder setMessageTextColor(int colorRes) {
            messageTextColor = colorRes;
            return this;
        }

        public Builder setMessageTextSize(int dimenRes) {
            messageTextSize = dimenRes;
            return this;
        }

        /**
         * The listener is ignored here and in the two setters below, whereas the library runs it
         * when that button is tapped.
         */
        public Builder setRateButtonText(int textRes, DialogInterface.OnClickListener listener) {
            rateText = textRes;
            return this;
        }

        public Builder setNeverRateButtonText(int textRes, DialogInterface.OnClickListener listener) {
            neverText = textRes;
            return this;
        }

        public Builder setRateLaterButtonText(int textRes, DialogInterface.OnClickListener listener) {
            laterText = textRes;
            return this;
        }

        public Builder setRateButtonBackground(int colorRes) {
            rateBackground = colorRes;
            return this;
        }

        public Builder setNeverRateButtonBackground(int colorRes) {
            neverBackground = colorRes;
            return this;
        }

        public Builder setNeverRateButtonTextColor(int colorRes) {
            neverTextColor = colorRes;
            return this;
        }

        public Builder setRateLaterButtonBackground(int colorRes) {
            laterBackground = colorRes;
            return this;
        }

        public Builder setRateLaterButtonTextColor(int colorRes) {
            laterTextColor = colorRes;
            return this;
        }

        public AppRatingDialog build() {
            return new AppRatingDialog(this);
        }
    }
}
