/*
 * Callback pair for the SD card dialog, with one method for each way it ends.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

/**
 * Told which choice the user made in the SD card dialog.
 */
public interface SdCardDialogListener {
    void onSdCardDialogDismissed();

    void onSdCardDialogConfirmed();
}
