/*
 * Base activity for the screens. It holds a one-second tap guard for the screens that call it, a
 * drawable helper, and the ad and event hooks.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;

/**
 * The base of every screen.
 */
public class FullAdScreen extends AppCompatActivity {
    /**
     * Starts one second in the past, so a first tap at clock 0 gives 0 - (-1000) = 1000, which is
     * not below 1000 and passes.
     */
    private long lastClickTime = -1000;

    /**
     * True when the previous accepted tap was less than a second ago; otherwise records this tap.
     */
    public boolean isClickBlocked() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return true;
        }
        // Blocked taps do not move the mark, so with taps 0.5 s apart every second tap passes.
        lastClickTime = now;
        return false;
    }

    public Drawable getDrawableCompat(int id) {
        return ContextCompat.getDrawable(this, id);
    }

    /**
     * Stand-in: the ad network is not rebuilt here, so no banner is loaded and the container stays
     * empty.
     */
    public void loadBannerAd(AdSize size, ViewGroup container, boolean collapsible) {
        container.removeAllViews();
    }

    /**
     * Stand-in: the analytics service is not rebuilt here, so the event only goes to the log.
     */
    public void logEvent(String event) {
        Log.d("Analytics", event);
    }
}
