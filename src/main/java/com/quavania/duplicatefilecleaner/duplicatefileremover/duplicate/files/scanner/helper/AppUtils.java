/*
 * Small static helpers for storage, network, logging, time and store links. None of them keep
 * state, and hasSdCard goes through getSdCardRoot, so both agree on what counts as a card.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;

public class AppUtils {
    public static boolean hasSdCard(Context context) {
        return getSdCardRoot(context) != null;
    }

    /**
     * The root of the first mounted removable storage volume, or null when there is none.
     */
    public static File getSdCardRoot(Context context) {
        // Entries can be null for a volume that is not available, hence the null test.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // The app's folder lies under <root>/Android/data/<package>/files.
                String path = dir.getPath();
                int appFolder = path.indexOf("/Android/data/");
                // For example, /storage/1A2B-3C4D/Android/data/pkg/files gives /storage/1A2B-3C4D.
                // When the marker is absent or sits at index 0, the app folder itself is returned.
                return appFolder > 0 ? new File(path.substring(0, appFolder)) : dir;
            }
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Both times are milliseconds written as text; returns now minus then.
     */
    public static long timeDifference(String now, String then) {
        // Non-numeric text throws NumberFormatException; for example, now 5000 and then 2000 give
        // 3000.
        return Long.parseLong(now) - Long.parseLong(then);
    }

    /**
     * Opens the package's page in the store app. Setting the package sends the intent to the store
     * app; if no activity can handle it, startActivity throws and the web store page opens instead.
     */
    public static void openStorePage(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            // The web page opens with no package set, so any browser can take it.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
