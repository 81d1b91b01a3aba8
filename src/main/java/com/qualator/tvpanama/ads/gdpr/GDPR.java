package com.qualator.tvpanama.ads.gdpr;

import android.app.Activity;

/**
 * The splash screen creates it; nothing more of it is used.
 */
public class GDPR {

    public GDPR(Activity activity) {
    }
}
