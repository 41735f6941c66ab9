// Stand-in for the ad SDK's reward item: the amount a watched ad earns.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
