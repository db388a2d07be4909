package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.FullAdScreen;

/**
 * The maker's other apps; each row's tag is the package whose store page it opens.
 */
public class MoreScreen extends FullAdScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_screen);
        View.OnClickListener openStorePage = v -> openStorePage((String) v.getTag());
        findViewById(R.id.more_photos_cleaner).setOnClickListener(openStorePage);
        findViewById(R.id.more_junk_cleaner).setOnClickListener(openStorePage);
    }

    /**
     * The store app's page of the package, or its web page when no store app takes the link.
     */
    private void openStorePage(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
