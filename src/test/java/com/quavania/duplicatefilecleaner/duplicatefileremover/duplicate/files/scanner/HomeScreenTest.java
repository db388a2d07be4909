/*
 * Robolectric tests of the home activity: the storage-permission notice and request, the file
 * count and used-space figures, the rules linking the type boxes to the scan button, the exit and
 * more-apps dialogs, the store links, the rating prompt's timing and the SD card switch. Each test
 * opens the screen through startHome, whose flag sets whether storage access is held from the
 * start. The screen and the tests share the preferences and the static AppState.refreshHome.
 * ratePromptOnReturn drives a pause and resume, then reports whether a fresh rating dialog came
 * up.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import at.grabner.circleprogress.CircleProgressView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeScreenTest extends AppTest {
    @Test
    public void homeScreenOpens() {
        // Started without storage access, the notice shows, and scan stays off because no type box
        // is ticked.
        startHome(false);
        assertNotNull(home.getSupportActionBar());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hiddenpermissionlayout).getVisibility());
        assertFalse(home.scanButton.isEnabled());
        assertEquals("Not Scanned Yet", text(home.findViewById(R.id.tv_time)));
        // The messaging stub only records topics, so this checks that the screen subscribed to
        // "news" on start.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
    }

    @Test
    public void showsStorageStats() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // 4096-byte blocks: 1000 in all, 250 free, so 750 used, 2.9 MB, 75 %.
        ShadowStatFs.registerStats(root, 1000, 250, 250);
        writeFile("a.jpg", "one");
        writeFile("DCIM/b.jpg", "two");
        writeFile("DCIM/x/c.txt", "three");
        startHome(true);
        // All three files count, whatever their type and however deep their folder.
        assertEquals("3", text(home.findViewById(R.id.tv_cunt)));
        // 750 blocks × 4096 B = 3,072,000 B, and 3,072,000 / 1,048,576 ≈ 2.93, shown to one
        // decimal.
        assertEquals("2.9 MB", text(home.findViewById(R.id.tv_space)));
        assertEquals(75f, ((CircleProgressView) home.findViewById(R.id.cpv)).getValue(), 0f);
        // The loading bar is gone once the figures are in.
        assertEquals(View.GONE, home.findViewById(R.id.pbar_layout).getVisibility());
    }

    @Test
    public void typeBoxRules() {
        startHome(true);
        touch(home.allFilesCheckBox);
        assertTrue(home.imageCheckBox.isChecked() && home.videoCheckBox.isChecked() && home.audioCheckBox.isChecked());
        // API 30 and above: documents and others stay unticked and hidden.
        assertFalse(home.documentCheckBox.isChecked() || home.otherCheckBox.isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.ll_document).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_other).getVisibility());
        assertTrue(home.scanButton.isEnabled());

        // Unticking any one box clears all files; scan stays enabled while at least one box is
        // still ticked.
        tap(home.imageCheckBox);
        assertFalse(home.allFilesCheckBox.isChecked());
        assertTrue(home.scanButton.isEnabled());
        tap(home.videoCheckBox);
        assertTrue(home.scanButton.isEnabled());
        tap(home.audioCheckBox);
        assertFalse(home.scanButton.isEnabled());

        // After the three boxes were unticked one by one, the first touch ticks them all again and
        // the second clears them all.
        touch(home.allFilesCheckBox);
        touch(home.allFilesCheckBox);
        assertFalse(home.imageCheckBox.isChecked() || home.videoCheckBox.isChecked() || home.audioCheckBox.isChecked());
        assertFalse(home.scanButton.isEnabled());
    }

    @Test
    public void similarAppOpensItsStorePage() {
        startHome(true);
        tap(home.similarAppButton);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The market link is bound to the Play Store's package, so no other store handles it.
        assertEquals("market://details?id=app.duplicate.photos.remover.similar.picture.cleaner", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void exitDialog() {
        startHome(true);
        // Back opens the exit dialog: close only dismisses it, "no" finishes the activity, and
        // "yes" leads to the more-apps screen.
        home.onBackPressed();
        Dialog dialog = latestDialog();
        tap(dialog.findViewById(R.id.close));
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        tap(latestDialog().findViewById(R.id.ll_no));
        assertTrue(home.isFinishing());
    }

    @Test
    public void moreAppsOnlineAndOffline() {
        startHome(true);
        home.onBackPressed();
        tap(latestDialog().findViewById(R.id.ll_yes));
        MoreScreen more = startNext(home, MoreScreen.class);
        tap(more.findViewById(R.id.more_junk_cleaner));
        assertEquals("market://details?id=phone.heart.junk.cache.cleaner.speed.booster.duplicate.file.manager",
                shadowOf(more).getNextStartedActivity().getDataString());

        // With no active network, "yes" must stay on home, show the no-internet toast and dismiss
        // the dialog.
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        home.onBackPressed();
        Dialog dialog = latestDialog();
        tap(dialog.findViewById(R.id.ll_yes));
        assertEquals(home.getString(R.string.no_intenet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storagePermissionDeniedThenGranted() throws Exception {
        startHome(false);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The permission request goes out at start with request code 20, and each reply here
        // carries two results.
        assertEquals(20, request.requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(20, request.requestedPermissions, new int[]{denied, denied});
        idle();
        assertEquals(home.getString(R.string.pcl_sdcard_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hiddenpermissionlayout).getVisibility());

        // The file is written after start but before the grant, so a count of 1 afterwards shows
        // that granting reloads the figures from disk.
        writeFile("new.jpg", "new");
        int granted = PackageManager.PERMISSION_GRANTED;
        home.onRequestPermissionsResult(20, request.requestedPermissions, new int[]{granted, granted});
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.hiddenpermissionlayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_container).getVisibility());
        assertEquals("1", text(home.findViewById(R.id.tv_cunt)));
    }

    @Test
    public void startedWithPermissionHidesTheNotice() {
        startHome(true);
        assertEquals(View.GONE, home.findViewById(R.id.hiddenpermissionlayout).getVisibility());
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void scanWithoutPermissionAsksAgain() {
        startHome(false);
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        tap(home.imageCheckBox);
        tap(home.scanButton);
        // A new request object shows that scan asked for access again instead of scanning;
        // LAST_SCAN left at 0 confirms that no scan ran.
        assertNotSame(first, shadowOf(home).getLastRequestedPermission());
        assertEquals(0, preferences().getLong("LAST_SCAN"));
    }

    @Test
    public void ratingPromptRule() {
        startHome(true);
        preferences().putInt("RES_VCOUNT", 1);
        assertFalse(ratePromptOnReturn());
        preferences().putInt("RES_VCOUNT", 2);
        assertTrue(ratePromptOnReturn());
        // The prompt stamped RATED_PAUSE just now: less than a day ago.
        assertFalse(ratePromptOnReturn());
        // 86,401,000 ms is one day (86,400,000) plus one second, so the stamp is pushed just past
        // the one-day wait.
        long dayAndSecondAgo = Long.parseLong(preferences().getString("RATED_PAUSE")) - 86401000;
        preferences().putString("RATED_PAUSE", "" + dayAndSecondAgo);
        assertTrue(ratePromptOnReturn());
        // Pushed back again because the prompt just shown re-stamped it, so now only RATED2 can
        // hold the prompt back.
        preferences().putString("RATED_PAUSE", "" + dayAndSecondAgo);
        preferences().putBoolean("RATED2", true);
        assertFalse(ratePromptOnReturn());
    }

    /**
     * Counts the dialogs shown so far, flags a refresh, then runs a pause and resume. It fails if
     * the resume left the refresh flag set, and returns true only when a new dialog appeared and
     * that dialog holds face1.
     */
    private boolean ratePromptOnReturn() {
        int shown = ShadowDialog.getShownDialogs().size();
        AppState.refreshHome = true;
        controller.pause().resume();
        idle();
        assertFalse(AppState.refreshHome);
        return ShadowDialog.getShownDialogs().size() > shown && latestDialog().findViewById(R.id.face1) != null;
    }

    @Test
    public void sdCardSwitch() {
        // Robolectric gives one external files folder: made removable, it stands for the card.
        File cardFiles = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(cardFiles, true);
        ShadowEnvironment.setExternalStorageState(cardFiles, Environment.MEDIA_MOUNTED);
        startHome(true);
        // The card row shows once a removable, mounted volume exists.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sd_layout).getVisibility());

        // Without access the switch only opens the dialog; "not now" settles it from the stored access.
        tap(home.sdCardSwitch);
        tap(latestDialog().findViewById(R.id.ll_no));
        assertFalse(home.sdCardSwitch.isChecked());
        assertFalse(preferences().getBoolean("SCAN_SDCARD"));

        tap(home.sdCardSwitch);
        tap(latestDialog().findViewById(R.id.ll_yes));
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A tree on primary storage is not the card, so the switch stays off.
        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(primary));
        assertFalse(home.sdCardSwitch.isChecked());

        // A tree named by a volume id is taken as the card, so the switch, both preferences and
        // the stored access all turn on.
        Uri cardTree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // The same picker intent is used again: a second result for the same request, with no new
        // dialog.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(cardTree));
        assertTrue(home.sdCardSwitch.isChecked());
        assertTrue(preferences().getBoolean("SCAN_SDCARD"));
        assertTrue(preferences().getBoolean("SCAN_SD_CARD_ENABLED"));
        assertTrue(preferences().hasSdCardAccess());

        // On resume the switch follows the card and the stored grant.
        controller.pause().resume();
        assertTrue(home.sdCardSwitch.isChecked());
        // Dropping the persisted grant makes the next resume turn the switch off and clear
        // SCAN_SDCARD.
        home.getContentResolver().releasePersistableUriPermission(cardTree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        controller.pause().resume();
        assertFalse(home.sdCardSwitch.isChecked());
        assertFalse(preferences().getBoolean("SCAN_SDCARD"));
    }
}
