/*
 * Base for screens that need storage permissions and SD card tree access. requestAppPermissions
 * checks every permission, then either reports success at once through the abstract
 * onPermissionsGranted or asks the system. The system's answer comes back through
 * onRequestPermissionsResult, which reports success or shows the message saved by the last
 * request. The request code passes through unchanged, so a subclass can tell its requests apart.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.ShareAppScreen;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppPreferences;

/**
 * A screen that asks for runtime permissions and for access to the SD card.
 */
public abstract class PermitionActivity extends ShareAppScreen {
    /**
     * Each request sets this and a denial reads it, so a later request replaces the message an
     * earlier one would show.
     */
    private int permissionMessageId;

    /**
     * Reports onPermissionsGranted when all are granted, posted so that the caller's onCreate
     * finishes first; otherwise asks for them, after the message when a rationale is due.
     */
    public void requestAppPermissions(String[] permissions, int messageId, int requestCode) {
        permissionMessageId = messageId;
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // A rationale toast is due if any missing permission calls for one; granted
                // permissions are not checked for it.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }
        }
        if (granted) {
            new Handler(Looper.getMainLooper()).post(() -> onPermissionsGranted(requestCode));
            return;
        }
        if (rationale) {
            Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
        }
        // The whole array is passed, so already granted permissions are asked again alongside the
        // missing ones.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionsGranted(requestCode);
        } else {
            Toast.makeText(this, permissionMessageId, Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasPermissions() {
        // Both read and write storage must be held; either one alone gives false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public abstract void onPermissionsGranted(int requestCode);

    /**
     * Keeps read and write access to the chosen tree and stores its URI for isSdCardPermissionValid.
     */
    public void takeSdCardPermission(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the returned intent is read. It must carry the tree URI from the document picker,
        // and a null intent throws here.
        Uri treeUri = data.getData();
        activity.getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Stored only after the grant call returns, so an exception there leaves the earlier URI
        // in place.
        AppPreferences.getInstance(activity).putString(AppPreferences.SD_CARD_URI, treeUri.toString());
    }
}
