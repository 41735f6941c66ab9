// Stand-in for the ad SDK's rewarded video listener.
package com.google.android.gms.ads.d;

public interface c {
    /** Rewarded. */
    void a(a_2 reward);

    /** Failed to load, with an error code. */
    void b(int errorCode);

    /** Closed. */
    void f();

    /** Left the application. */
    void g();

    /** Loaded. */
    void h();

    /** Started. */
    void i();

    /** Opened. */
    void j();
}
