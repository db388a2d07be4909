/*
 * Home screen of a duplicate-file scanner. The user picks file types, hidden files and SD card
 * scanning here, and the screen also shows storage usage and when the last scan ran. The five type
 * check boxes share onCheckedChanged, which keeps the scan button's state and the all-files box in
 * step. startScanActivity copies those choices into static fields and an extension list, then
 * starts DupFileScanScreen. Turning on the SD card switch leads through showSdCardDialog and
 * onSdCardDialogConfirmed to a system folder picker, whose answer onActivityResult stores in
 * AppPreferences. loadScanStats runs again after permission results, activity results and flagged
 * resumes.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import at.grabner.circleprogress.CircleProgressView;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppPreferences;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppState;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppUtils;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.SdCardHelper;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.StorageInfoTask;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.PermitionActivity;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.RemoteConfigFileSync;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the check-box listener for the five type boxes and the click listener for settings and
 * the similar-app button. It is also the SD card dialog listener that the switch passes to
 * showSdCardDialog.
 */
public class HomeScreen extends PermitionActivity implements CompoundButton.OnCheckedChangeListener, SdCardDialogListener,
        View.OnClickListener {
    public CheckBox imageCheckBox;
    public CheckBox videoCheckBox, documentCheckBox, otherCheckBox;
    public CheckBox audioCheckBox;
    public CheckBox allFilesCheckBox;
    /**
     * Static, so the choices written by startScanActivity stay reachable after the scan screen is
     * started; they are overwritten on every scan start.
     */
    public static boolean scanImages, scanVideos, scanAudios, scanDocuments, scanOthers, scanAllFiles, scanHiddenFiles;
    /**
     * Rebuilt by startScanActivity. It stays empty when all files is checked; otherwise it holds
     * the extensions of each checked type.
     */
    public static ArrayList<String> selectedExtensions;
    public Button scanButton;
    public SwitchCompat hiddenFilesSwitch, sdCardSwitch;
    // Set on touch so that only a user tap on "all files" changes the other check boxes.
    public boolean allFilesTouched = false;
    public Toolbar toolbar;
    /**
     * Only jpeg and jpg also appear in upper case; every other entry in these lists is lower case.
     */
    public List<String> imageExtensions = Arrays.asList("jpeg", "jpg", "JPEG", "JPG", "png",
            "gif", "tiff", "tif", "bmp", "svg", "webp");
    public List<String> videoExtensions = Arrays.asList("mp4", "3gp", "avi", "mpeg", "webm", "flv", "wmv", "mkv"
            , "mpg", "mov", "mpv", "mpe");
    public List<String> audioExtensions = Arrays.asList("mp3", "mpa", "aac", "oga", "m4a", "ogg", "opus", "wma", "wav",
            "mmf", "mp2", "flac", "au", "ac3");
    /**
     * 31 entries; they are added only when the document box is checked, and that box is hidden
     * from Android 11 on.
     */
    public List<String> documentExtensions = Arrays.asList("pdf", "doc", "docx", "xls", "ppt", "odt",
            "rtf", "txt", "pptx", "htm", "html", "log", "csv", "dot", "dotx", "docm", "dotm", "xml", "mht", "dic",
            "xlsx", "msg", "mhtml", "pps", "xltx", "xlt", "xlsm", "xltm", "ppsx", "pptm", "ppsm");
    public TextView similarAppButton;
    public View settingsView;
    public Dialog exitDialog;
    /**
     * Request code shared by the folder picker started in onSdCardDialogConfirmed and the check in
     * onActivityResult.
     */
    private static final int SD_CARD_PERMISSION = 2415;
    public Uri sdCardUri;
    public String sdCardUriString;
    public LinearLayout sdCardLayout, documentLayout, otherLayout;
    /**
     * Assigned in onCreate only after the first permission request, so it is still null if
     * onPermissionsGranted runs before that; both users check it for null.
     */
    public RelativeLayout hiddenPermissionLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        Log.e("TagRestart", "oncreate");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The banner goes into banner_container, which onPermissionsGranted and
        // onSdCardDialogDismissed later make visible.
        loadBannerAd(AdSize.BANNER, findViewById(R.id.banner_container), false);

        // Request code 20 ties this request to the branch in onRequestPermissionsResult that
        // reloads the storage stats.
        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                R.string.pcl_sdcard_permission, 20);

        hiddenPermissionLayout = findViewById(R.id.hiddenpermissionlayout);
        imageCheckBox = findViewById(R.id.chk_img);
        settingsView = findViewById(R.id.settings);
        videoCheckBox = findViewById(R.id.chk_vid);
        audioCheckBox = findViewById(R.id.chk_audios);
        documentCheckBox = findViewById(R.id.chk_doc);
        otherCheckBox = findViewById(R.id.chk_oth);
        allFilesCheckBox = findViewById(R.id.chk_allfiles);
        similarAppButton = findViewById(R.id.btn_install_similar);
        hiddenFilesSwitch = findViewById(R.id.check_hidden);
        sdCardSwitch = findViewById(R.id.check_sdcard);
        sdCardLayout = findViewById(R.id.sd_layout);
        // The SD row shows only when a card is present, though onSdCardDialogDismissed makes it
        // visible unconditionally.
        if (AppUtils.hasSdCard(this)) {
            sdCardLayout.setVisibility(View.VISIBLE);
        } else {
            sdCardLayout.setVisibility(View.GONE);
        }
        imageCheckBox.setOnCheckedChangeListener(this);
        videoCheckBox.setOnCheckedChangeListener(this);
        audioCheckBox.setOnCheckedChangeListener(this);
        documentCheckBox.setOnCheckedChangeListener(this);
        otherCheckBox.setOnCheckedChangeListener(this);
        settingsView.setOnClickListener(this);
        similarAppButton.setOnClickListener(this);
        // Returning false lets the touch reach the check box, so it still toggles normally after
        // the flag is set.
        allFilesCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                allFilesTouched = true;
                return false;
            }
        });
        // Acts only after a user tap. Checking selects image, audio and video, and below Android
        // 11 also document and other; from Android 11 on those two are cleared, matching
        // hideUnsupportedLayouts. Unchecking clears all five. Each setChecked here that changes a
        // box runs onCheckedChanged for it.
        allFilesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (allFilesTouched) {
                if (isChecked) {
                    imageCheckBox.setChecked(true);
                    audioCheckBox.setChecked(true);
                    videoCheckBox.setChecked(true);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        documentCheckBox.setChecked(true);
                        otherCheckBox.setChecked(true);
                    } else {
                        documentCheckBox.setChecked(false);
                        otherCheckBox.setChecked(false);
                    }
                } else {
                    imageCheckBox.setChecked(false);
                    audioCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    documentCheckBox.setChecked(false);
                    videoCheckBox.setChecked(false);
                }
                // Reset after the cascade, so that a later allFilesCheckBox.setChecked(false) from
                // onCheckedChanged, when a single type is cleared, does not clear every other box
                // too.
                allFilesTouched = false;
            }
        });
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked again at tap time; without it the tap re-requests with
                // code 20 and no scan starts.
                if (hasPermissions()) {
                    startScanActivity();
                } else {
                    requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            R.string.pcl_sdcard_permission, 20);
                }
            }
        });
        isPackageInstalled("app.duplicate.photos.remover.similar.picture.cleaner");
        isPackageInstalled("phone.heart.junk.cache.cleaner.speed.booster.duplicate.file.manager");
        // Turning the switch on without stored access opens the SD card dialog and returns before
        // saving anything, so the switch stays on until onSdCardDialogDismissed or
        // onActivityResult sets it. Otherwise the choice is written both as SCAN_SDCARD and
        // through setScanSdCard.
        sdCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AppPreferences preferences = AppPreferences.getInstance(HomeScreen.this);
                boolean checked;
                if (isChecked) {
                    if (!preferences.hasSdCardAccess()) {
                        showSdCardDialog(HomeScreen.this, HomeScreen.this);
                        return;
                    }
                    checked = true;
                } else {
                    checked = false;
                }
                preferences.putBoolean("SCAN_SDCARD", checked);
                preferences.setScanSdCard(checked);
            }
        });
        hideUnsupportedLayouts();
        // Starts before any permission answer arrives; onRequestPermissionsResult runs it again
        // for code 20.
        loadScanStats();
        subscribeToNewsTopic();
        showLastScanTime();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("TagPermission", "req Code " + requestCode);
        switch (requestCode) {
            case 20:
                Log.e("TagPermission", "req Code in " + requestCode);
                loadScanStats();
                break;
        }
    }

    /**
     * True when getPackageInfo finds the package, false when it throws NameNotFoundException;
     * other exceptions propagate.
     */
    public final boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }


    /**
     * Returns true without inflating anything, so no options menu items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Builds a new full-screen, untitled dialog on each call and keeps it in exitDialog for the
     * listeners. Labels are swapped relative to the ids: the yes view shows the more-apps text and
     * the no view shows the yes text. The back key cancels the dialog; touches outside do not.
     */
    public final void showExitDialog() {
        exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (exitDialog.getWindow() != null) {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        }

        exitDialog.setContentView(R.layout.new_dialog_junk_cancel);
        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        exitDialog.getWindow().setGravity(Gravity.CENTER);
        ImageView dialogImage = exitDialog.findViewById(R.id.dialog_img);
        dialogImage.setImageDrawable(ContextCompat.getDrawable(HomeScreen.this, R.mipmap.ic_launcher));
        TextView dialogTitle = exitDialog.findViewById(R.id.dialog_title);
        dialogTitle.setText(getResources().getString(R.string.app_name));
        TextView dialogMessage = exitDialog.findViewById(R.id.dialog_msg);
        dialogMessage.setText(getResources().getString(R.string.IDS_app_exits));

        ((TextView) exitDialog.findViewById(R.id.ll_yes_txt)).setText(getString(R.string.pcl_more_apps));
        ((TextView) exitDialog.findViewById(R.id.ll_no_txt)).setText(getString(R.string.dialouge_yes));
        ((TextView) exitDialog.findViewById(R.id.ll_no_txt)).setTextColor(getResources().getColor(R.color.black));
        ((TextView) exitDialog.findViewById(R.id.ll_yes_txt)).setTextColor(getResources().getColor(R.color.white));

        exitDialog.findViewById(R.id.ll_yes_txt).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        exitDialog.findViewById(R.id.ll_no_txt).setBackgroundColor(getResources().getColor(R.color.white));

        // Dismisses, then calls finishAffinity, which finishes this activity and those below it in
        // the task that share its affinity.
        View.OnClickListener exitClickListener = v -> {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            finishAffinity();
        };
        exitDialog.findViewById(R.id.ll_no).setOnClickListener(exitClickListener);
        exitDialog.findViewById(R.id.ll_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens MoreScreen only with a network connection, otherwise shows a toast; the
                // dialog is dismissed in both cases.
                if (AppUtils.isNetworkAvailable(HomeScreen.this)) {
                    Intent intent = new Intent(HomeScreen.this, MoreScreen.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(HomeScreen.this, getString(R.string.no_intenet), Toast.LENGTH_SHORT).show();
                }


                exitDialog.dismiss();
            }
        });
        exitDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
        exitDialog.show();
    }

    public final void hideUnsupportedLayouts() {
        otherLayout = findViewById(R.id.ll_other);
        documentLayout = findViewById(R.id.ll_document);
        // Android 11 (R) and later hide the document and other rows, and the all-files handler
        // leaves those two boxes unchecked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            documentLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();
        // Stays the disabled drawable unless the check path replaces it; it is applied only when
        // the method reaches the end.
        int background = R.drawable.btn_round_disable;

        if (!isChecked) {
            // If all files is already off this changes nothing and its listener does not run.
            // Outside the all-files cascade allFilesTouched is false, so its listener leaves the
            // other boxes as they are.
            allFilesCheckBox.setChecked(false);
        }
        if (isChecked) {

            // Needs all five boxes, document and other included, before all files is ticked.
            if (audioCheckBox.isChecked() && documentCheckBox.isChecked() && imageCheckBox.isChecked() && videoCheckBox.isChecked() && otherCheckBox.isChecked()) {
                allFilesCheckBox.setChecked(true);
            }
            scanButton.setEnabled(true);
            scanButton.setTextColor(getResources().getColor(android.R.color.white));
            background = R.drawable.btn_blue_round;
        } else {
            // The scan button is only disabled once the last type check box is cleared.
            switch (id) {
                case R.id.chk_img:
                    if (documentCheckBox.isChecked() || audioCheckBox.isChecked() || videoCheckBox.isChecked() || otherCheckBox.isChecked()) {
                        return;
                    }
                    break;
                case R.id.chk_vid:
                    if (imageCheckBox.isChecked() || audioCheckBox.isChecked() || documentCheckBox.isChecked() || otherCheckBox.isChecked()) {
                        return;
                    }
                    break;
                case R.id.chk_audios:
                    if (imageCheckBox.isChecked() || videoCheckBox.isChecked() || documentCheckBox.isChecked() || otherCheckBox.isChecked()) {
                        return;
                    }
                    break;
                case R.id.chk_doc:
                    if (imageCheckBox.isChecked() || audioCheckBox.isChecked() || videoCheckBox.isChecked() || otherCheckBox.isChecked()) {
                        return;
                    }
                    break;
                case R.id.chk_oth:
                    if (imageCheckBox.isChecked() || videoCheckBox.isChecked() || documentCheckBox.isChecked() || audioCheckBox.isChecked()) {
                        return;
                    }
                    break;
                default:
                    // Only the five type boxes register this listener; any other id returns
                    // without touching the button.
                    return;
            }

            scanButton.setEnabled(false);
            scanButton.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        // Reached both when a box is checked and when the last checked type is cleared.
        scanButton.setBackground(getDrawable(background));

    }

    /**
     * Subscribes to the news messaging topic; exceptions are printed rather than rethrown, so
     * onCreate continues.
     */
    public final void subscribeToNewsTopic() {

        try {
            FirebaseMessaging.getInstance().subscribeToTopic("news");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Records the current time as LAST_SCAN and opens DupFileScanScreen, taking an early path when
     * all files is checked. Otherwise the list holds the checked types' extensions, e.g. images
     * plus audio give 11 + 14 = 25 entries.
     */
    public final void startScanActivity() {

        scanImages = imageCheckBox.isChecked();
        scanAudios = audioCheckBox.isChecked();
        scanVideos = videoCheckBox.isChecked();
        scanDocuments = documentCheckBox.isChecked();
        scanOthers = otherCheckBox.isChecked();
        scanAllFiles = allFilesCheckBox.isChecked();
        scanHiddenFiles = hiddenFilesSwitch.isChecked();
        selectedExtensions = new ArrayList<>();
        Intent intent;
        if (allFilesCheckBox.isChecked()) {
            scanAllFiles = true;
            AppPreferences.getInstance(HomeScreen.this).putLong("LAST_SCAN",
                    System.currentTimeMillis());
            intent = new Intent(HomeScreen.this, DupFileScanScreen.class);
            startActivity(intent);
            return;
        }
        selectedExtensions = new ArrayList<>();
        selectedExtensions.clear();
        if (imageCheckBox.isChecked()) {
            selectedExtensions.addAll(imageExtensions);
        }
        if (videoCheckBox.isChecked()) {
            selectedExtensions.addAll(videoExtensions);
        }

        if (audioCheckBox.isChecked()) {
            selectedExtensions.addAll(audioExtensions);
        }
        if (documentCheckBox.isChecked()) {
            selectedExtensions.addAll(documentExtensions);
        }
        if (otherCheckBox.isChecked()) {
            selectedExtensions.add("");
        }
        // scanAllFiles is false here because the checked case returned above, so this in effect
        // tests the five type flags; with none set only a toast appears.
        if (scanImages || scanAllFiles || scanVideos || scanAudios || scanDocuments || scanOthers) {

            AppPreferences.getInstance(HomeScreen.this).putLong("LAST_SCAN",
                    System.currentTimeMillis());
            intent = new Intent(HomeScreen.this, DupFileScanScreen.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Select Something to Scan", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs a new StorageInfoTask on each call, showing the progress layout until onPostExecute.
     * The result array needs at least eight entries, and entry 1 must parse as an int or parseInt
     * throws NumberFormatException. Entry 1 sets the circle, entries 3 and 7 are joined with a
     * space for the space label, and entry 5 fills the count label.
     */
    public final void loadScanStats() {
        StorageInfoTask task = new StorageInfoTask(HomeScreen.this) {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                findViewById(R.id.pbar_layout).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(String[] result) {
                super.onPostExecute(result);
                findViewById(R.id.pbar_layout).setVisibility(View.GONE);
                CircleProgressView progressView = findViewById(R.id.cpv);

                progressView.setValue(Integer.parseInt(result[1]));
                Log.e("TagPermission", "Count :" + result[5]);
                ((TextView) findViewById(R.id.tvunit)).setText("Used");
                ((TextView) findViewById(R.id.tv_space)).setText(result[3] +" "+ result[7]);
                ((TextView) findViewById(R.id.tv_cunt)).setText(result[5]);

            }
        };
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SD_CARD_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                sdCardUri = data.getData();
                if (sdCardUri != null) {
                    sdCardUriString = sdCardUri.toString();
                    // The internal storage root and the downloads folder are not an SD card.
                    if (!sdCardUriString.equals("content://com.android.externalstorage.documents/tree/primary%3A")
                            && !sdCardUriString.equals("content://com.android.providers.downloads.documents/tree/downloads")) {
                        Log.d("False", "strUrl:" + sdCardUri);
                        // When the switch was off, setChecked also runs the switch listener
                        // defined in onCreate.
                        sdCardSwitch.setChecked(true);
                        AppPreferences.getInstance(this).onSdCardSelected();
                        AppPreferences.getInstance(this).setScanSdCard(true);
                        AppPreferences.getInstance(HomeScreen.this).putBoolean("SCAN_SDCARD", true);

                        // Access is persisted only when SdCardHelper.shouldPersistAccess returns
                        // true; the full result is passed through.
                        if (SdCardHelper.shouldPersistAccess()) {
                            takeSdCardPermission(this, requestCode, resultCode, data);
                        }

                    } else {
                        Log.d("True", "strUrl:" + sdCardUri);
                        sdCardSwitch.setChecked(false);
                    }
                } else {
                    Toast.makeText(this, "Sd card permission is not seleceted", Toast.LENGTH_LONG).show();
                }
            }
        }

        loadScanStats();
    }

    /**
     * Shows a full-screen dialog that back and outside touches cannot cancel, so the user must
     * choose. Not now calls onSdCardDialogDismissed and Continue calls onSdCardDialogConfirmed on
     * the given listener, which the switch sets to this activity.
     */
    public void showSdCardDialog(Context context, SdCardDialogListener listener) {
        AppUtils.log(RemoteConfigFileSync.TAG, "in sd card dialog method");
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
        }

        dialog.setContentView(R.layout.dialog_sdcard);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        String message = context.getString(R.string.pcl_sdcard_permission);
        ((TextView) dialog.findViewById(R.id.ll_no_txt)).setText(context.getString(R.string.dialouge_notnow));
        ((TextView) dialog.findViewById(R.id.ll_yes_txt)).setText(context.getString(R.string.pcl_continues));

        TextView tvDescription = dialog.findViewById(R.id.tvDescription);
        SpannableString spannableString = new SpannableString(message);
        // Bolds characters 67 through 74 of the message; the string must be at least 75 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 67, 75, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDescription.setText(spannableString);
        dialog.findViewById(R.id.ll_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.log(RemoteConfigFileSync.TAG, "sd card dialog dismiss");
                dialog.dismiss();
                listener.onSdCardDialogDismissed();
                AppPreferences.getInstance(HomeScreen.this).hasSdCardAccess();

            }
        });
        dialog.findViewById(R.id.ll_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AppUtils.log(RemoteConfigFileSync.TAG, "sd card ok click");
                listener.onSdCardDialogConfirmed();

            }
        });
        dialog.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {

        if (hiddenPermissionLayout != null) {

            hiddenPermissionLayout.setVisibility(View.GONE);
            if (findViewById(R.id.banner_container) != null) {
                findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
            }

        }
        if (AppUtils.hasSdCard(this)) {
            AppPreferences.getInstance(HomeScreen.this).hasSdCardAccess();
        }
    }

    @Override
    public void onSdCardDialogDismissed() {
        findViewById(R.id.sd_layout).setVisibility(View.VISIBLE);

        if (hiddenPermissionLayout != null) {

            hiddenPermissionLayout.setVisibility(View.GONE);
            if (findViewById(R.id.banner_container) != null) {
                findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
            }
            loadScanStats();
        }
        if (AppUtils.hasSdCard(this)) {
            boolean hasAccess = AppPreferences.getInstance(HomeScreen.this).hasSdCardAccess();
            sdCardSwitch.setChecked(hasAccess);
        } else {
            sdCardSwitch.setChecked(false);
        }

    }

    @Override
    public void onSdCardDialogConfirmed() {
        // Opens the system folder picker; the answer comes back to onActivityResult under
        // SD_CARD_PERMISSION. Read and persistable grant flags are requested with it.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(i, SD_CARD_PERMISSION);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The similar-app button is handled first: it logs SIMILAR_AD_CLICK and opens a store
        // page. Settings opens AboutUsScreen; other ids do nothing.
        if (id == R.id.btn_install_similar) {
            logEvent("SIMILAR_AD_CLICK");
            AppUtils.openStorePage(this, "app.duplicate.photos.remover.similar.picture.cleaner");
            return;
        }
        switch (id) {
            case R.id.settings: {
                Intent intent = new Intent(this, AboutUsScreen.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        Log.e("TagRestart", "Resume");
        super.onResume();

        if (AppState.refreshHome) {
            showRatingDialogIfDue();
            AppState.refreshHome = false;
            loadScanStats();
        }

        try {
            boolean permissionValid = AppUtils.hasSdCard(this) && AppPreferences.getInstance(HomeScreen.this).isSdCardPermissionValid();
            Log.e("TagSdCard", "Permission is... =>" + permissionValid);
            if (permissionValid) {
                // setChecked runs the switch listener when the state changes, so that listener's
                // preference writes also happen here.
                sdCardSwitch.setChecked(true);
                AppPreferences.getInstance(HomeScreen.this).putBoolean("SCAN_SDCARD", true);
                Log.e("TagSdCard", "True SDcard Per =>" + permissionValid);
            } else {
                sdCardSwitch.setChecked(false);
                AppPreferences.getInstance(HomeScreen.this).putBoolean("SCAN_SDCARD", false);
                Log.e("TagSdCard", "False SDcard Per =>" + permissionValid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TagSdCard", "SDcard Error =>" + e.getMessage());
        }

        // Refreshes the label so a scan started from this screen shows on return.
        showLastScanTime();
    }

    /**
     * Reads LAST_SCAN, which startScanActivity writes; a stored 0 shows the not-scanned text with
     * an empty label. Otherwise it formats in the default locale as weekday and month
     * abbreviations, a two-digit day, a comma with no space after it, and a four-digit year.
     * Exceptions are printed and the labels stay unchanged.
     */
    public final void showLastScanTime() {
        try {
            long lastScanTime = AppPreferences.getInstance(HomeScreen.this).getLong("LAST_SCAN");

            final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd,yyyy");
            if (lastScanTime == 0) {
                ((TextView) findViewById(R.id.tv_time)).setText("Not Scanned Yet");
                ((TextView) findViewById(R.id.tv_lastscanned)).setText("");
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastScanTime);
                String currentDateTime = dateFormat.format(calendar.getTime());

                ((TextView) findViewById(R.id.tv_time)).setText(currentDateTime);
                ((TextView) findViewById(R.id.tv_lastscanned)).setText("Last Scanned");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onResume only when refreshHome is set, and reads its counters through a newly
     * built AppPreferences.
     */
    public final void showRatingDialogIfDue() {
        AppPreferences preferences = new AppPreferences(HomeScreen.this);
        // The rating prompt needs a RES_VCOUNT of at least 2. With no RATED_PAUSE stored it is
        // shown at once. Otherwise it waits until more than one day has passed. A true RATED2
        // stops it for good.
        if (!(preferences.getInt("RES_VCOUNT") >= 2))
            return;
        String lastPromptTime = preferences.getString("RATED_PAUSE");
        boolean rated = preferences.getBoolean("RATED2");
        long elapsed = 0;
        if (lastPromptTime != null) {
            // elapsed stays 0 when no time is stored, but the test below checks for null first.
            // Example: 90,000,000 ms exceeds DAY_IN_MILLIS of 86,400,000, so the prompt shows
            // unless RATED2 is true, while 80,000,000 ms does not.
            elapsed = AppUtils.timeDifference(System.currentTimeMillis() + "", lastPromptTime);
        }

        // Ask at most once a day until the user has rated.
        if (lastPromptTime == null || (elapsed > DateUtils.DAY_IN_MILLIS)) {
            if (!rated) {
                showRateUsDialog();
            }
        }


    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

}
