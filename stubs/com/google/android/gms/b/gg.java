// Stand-in for the ad SDK's client provider: a local settings manager, no remote service.
package com.google.android.gms.b;

public final class gg {
    public static gf b() {
        return new gf();
    }
}
