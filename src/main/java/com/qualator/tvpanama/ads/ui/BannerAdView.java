package com.qualator.tvpanama.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.qualator.tvpanama.R;

/**
 * Holds the banner containers of the four ad networks, which BannerAd.Builder looks up.
 */
public class BannerAdView extends RelativeLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner_ad, this, true);
    }
}
