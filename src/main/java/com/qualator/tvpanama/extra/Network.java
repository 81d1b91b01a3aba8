/*
 * Reports whether the device has a connected active network, using the application context from
 * App.
 */
package com.qualator.tvpanama.extra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qualator.tvpanama.activities.App;

public class Network {

    @SuppressLint("MissingPermission")
    public static boolean IsConnected() {
        // A missing connectivity service counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network also counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
