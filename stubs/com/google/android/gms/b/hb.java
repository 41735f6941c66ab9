// Stand-in for the ad SDK's mobile-ads singleton: the SDK is not served and no ad network is
// reachable, so this only hands out the rewarded ad and holds the settings manager.
package com.google.android.gms.b;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class hb {
    /** Lock that guards the settings manager. */
    public static final Object a = new Object();
    private static hb instance;

    /** The settings manager, null until the first activity sets it up. */
    public gf b;

    public static hb a() {
        synchronized (a) {
            if (instance == null) {
                instance = new hb();
            }
            return instance;
        }
    }

    /** The rewarded ad for this context. */
    public RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
