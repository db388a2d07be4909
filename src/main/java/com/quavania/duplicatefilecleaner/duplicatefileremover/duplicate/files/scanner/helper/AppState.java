package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper;

/**
 * State shared between screens while the app runs.
 */
public class AppState {
    /**
     * Set when a scan or a deletion changed the storage; the home screen reloads its stats and
     * clears it.
     */
    public static boolean refreshHome;
}
