// Stand-in for the ad SDK's logger: writes to the Android log.
package com.google.android.gms.b;

import android.util.Log;

public final class sd {
    /** Logs an error with its cause. */
    public static void c(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
