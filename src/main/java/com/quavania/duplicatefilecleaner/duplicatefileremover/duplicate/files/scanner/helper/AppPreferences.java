/*
 * Wraps one private SharedPreferences file with typed get and put pairs plus a few SD card flags.
 * Writes use apply, which updates the in-memory values at once and saves to disk later, so a read
 * right after a put sees the new value. Missing keys read as false, null or 0.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;

/**
 * The app's stored settings, kept in one SharedPreferences file.
 */
public class AppPreferences {
    /**
     * Public so that the permission code stores the granted tree under the same key that
     * isSdCardPermissionValid reads.
     */
    public static final String SD_CARD_URI = "SD_CARD_URI";
    private static final String SD_CARD_SELECTED = "SD_CARD_SELECTED";
    private static final String SCAN_SD_CARD_ENABLED = "SCAN_SD_CARD_ENABLED";
    private static AppPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // The application context is kept, so the instance never holds a screen alive.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The one instance of the running application.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        // A new instance is made whenever the application context differs, as happens when a new
        // application object is created.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setScanSdCard(boolean scan) {
        putBoolean(SCAN_SD_CARD_ENABLED, scan);
    }

    /**
     * Records that the user chose an SD card tree in the document picker.
     */
    public void onSdCardSelected() {
        putBoolean(SD_CARD_SELECTED, true);
    }

    public boolean hasSdCardAccess() {
        return getBoolean(SD_CARD_SELECTED);
    }

    /**
     * Whether the tree stored by takeSdCardPermission is still among the persisted grants.
     */
    public boolean isSdCardPermissionValid() {
        // With no URI stored this is null; no grant equals it, so the result is false.
        String uri = getString(SD_CARD_URI);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // A grant counts only when it holds both read and write.
            if (permission.getUri().toString().equals(uri) && permission.isReadPermission()
                    && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }
}
