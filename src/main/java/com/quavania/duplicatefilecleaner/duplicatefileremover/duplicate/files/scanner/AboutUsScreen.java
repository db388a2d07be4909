/*
 * Builds the about screen: it shows the app name followed by the installed version name, and wires
 * two taps to the inherited share action and rate dialog.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version, and lets the user share and rate the app.
 */
public class AboutUsScreen extends ShareAppScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Stays empty when the package lookup fails, so the label then shows the app name followed
        // by a single space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_app_version)).setText(getString(R.string.app_name) + " " + version);
        findViewById(R.id.tv_share_app).setOnClickListener(v -> shareApp());
        findViewById(R.id.tv_rate_us).setOnClickListener(v -> showRateUsDialog());
    }
}
