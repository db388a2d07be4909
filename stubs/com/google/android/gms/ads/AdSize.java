// Stand-in for the ad library's banner size; the ad network is not rebuilt here.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Has no width or height here; the library's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();
}
