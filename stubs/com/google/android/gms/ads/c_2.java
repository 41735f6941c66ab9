// Stand-in for the ad SDK's ad request: the mediation adapters' extras, built by c_2.a.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    final Map<Class<?>, Bundle> networkExtras;

    c_2(Map<Class<?>, Bundle> networkExtras) {
        this.networkExtras = networkExtras;
    }

    /** Builder of a request. */
    public static final class a {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /** Adds the extras for one mediation adapter. */
        public a a(Class<?> adapter, Bundle extras) {
            this.networkExtras.put(adapter, extras);
            return this;
        }

        public c_2 a() {
            return new c_2(this.networkExtras);
        }
    }
}
