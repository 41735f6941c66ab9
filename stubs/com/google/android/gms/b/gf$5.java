// Stand-in for the ad SDK's settings-manager factory: it hands back the client it was given.
package com.google.android.gms.b;

import android.content.Context;

public class gf$5 {
    private final gf client;

    public gf$5(gf client, Context context) {
        this.client = client;
    }

    gf create() {
        return this.client;
    }
}
