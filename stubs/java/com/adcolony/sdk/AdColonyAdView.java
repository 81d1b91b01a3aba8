// Stand-in for the AdColony banner view: never handed out, since no request is ever filled.
package com.adcolony.sdk;

import android.content.Context;
import android.view.View;

public class AdColonyAdView extends View {

    AdColonyAdView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
