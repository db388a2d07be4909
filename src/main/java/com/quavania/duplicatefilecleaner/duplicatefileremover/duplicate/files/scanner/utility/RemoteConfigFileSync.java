/*
 * Holds only a log tag constant equal to its class name.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility;

public class RemoteConfigFileSync {
    public static final String TAG = "RemoteConfigFileSync";
}
