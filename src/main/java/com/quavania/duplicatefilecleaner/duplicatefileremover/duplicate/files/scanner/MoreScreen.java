/*
 * Opens another app's store page when a row is tapped. All rows share one listener, which reads
 * the package name from the tapped view's tag, so adding a row needs only a tag and this listener.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.os.Bundle;
import android.view.View;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppUtils;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.FullAdScreen;

/**
 * The maker's other apps; each row's tag is the package whose store page it opens.
 */
public class MoreScreen extends FullAdScreen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_screen);
        // The tag must be a String; the cast fails for any other type.
        View.OnClickListener openStorePage = v -> AppUtils.openStorePage(this, (String) v.getTag());
        findViewById(R.id.more_photos_cleaner).setOnClickListener(openStorePage);
        findViewById(R.id.more_junk_cleaner).setOnClickListener(openStorePage);
    }
}
