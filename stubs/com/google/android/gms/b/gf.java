// Stand-in for the ad SDK's mobile-ads settings manager: it records that it was initialised and
// the application id it was given; there is no ad service behind it.
package com.google.android.gms.b;

import android.content.Context;
import android.os.RemoteException;

public class gf {
    boolean initialized;
    String applicationCode;

    /** Creates the settings manager through the given factory. */
    public static gf a(Context context, boolean remote, gf$5 factory) {
        return factory.create();
    }

    /** Initialises the settings manager. */
    public void b() throws RemoteException {
        this.initialized = true;
    }

    /** Sets the application id. */
    public void a(String applicationCode) throws RemoteException {
        this.applicationCode = applicationCode;
    }
}
