// Stand-in for the ad SDK's rewarded video ad. No ad network is reachable, so every load reports
// a failure to load (network error) on the main looper after the call returns, and no ad is ever
// shown or rewarded.
package com.google.android.gms.ads.d;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.c_2;

public final class b {
    /** The ad's network error code. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private c listener;

    /** Sets the listener of the ad's events. */
    public void a(c listener) {
        this.listener = listener;
    }

    /** Loads an ad for the unit. */
    public void a(String adUnitId, c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.b(ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    /** Shows the loaded ad; none ever loads. */
    public void a() {
    }
}
