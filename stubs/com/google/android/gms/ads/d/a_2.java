// Stand-in for the ad SDK's reward item: the amount a watched ad earns.
package com.google.android.gms.ads.d;

public final class a_2 {
    private final int amount;

    public a_2(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return this.amount;
    }
}
