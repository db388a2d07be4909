/*
 * Holds a single Android version check for document-tree access.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper;

import android.os.Build;

public class SdCardHelper {
    /**
     * Whether this Android version can keep a document-tree grant across restarts.
     */
    public static boolean shouldPersistAccess() {
        // True from API 21 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
