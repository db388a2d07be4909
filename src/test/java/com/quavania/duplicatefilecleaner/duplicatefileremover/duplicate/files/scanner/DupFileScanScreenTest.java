/*
 * Robolectric tests of the duplicate scan: each test writes files with chosen contents, opens the
 * home screen, ticks type boxes and presses scan, then checks the result list, the deletion, the
 * toasts and the stored scan time. Boxes ticked in one scan stay ticked for the next scan in the
 * same test. AppState.refreshHome is static state shared with the screen, and a deletion sets it.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DupFileScanScreenTest extends AppTest {
    /**
     * Taps each given view once before pressing scan, so passing a box again unticks it; with no
     * views, the boxes keep their state from the last call.
     */
    private DupFileScanScreen scan(View... taps) {
        for (View view : taps) {
            tap(view);
        }
        tap(home.scanButton);
        return startNext(home, DupFileScanScreen.class);
    }

    @Test
    public void imageScanListsAndDeletesDuplicates() throws Exception {
        File kept = writeFile("DCIM/a.jpg", "same");
        File copy = writeFile("Download/b.jpg", "same");
        // Only a.jpg and b.jpg share both content and an image extension: c.jpg is unique, and an
        // image-only scan ignores the text pair.
        writeFile("c.jpg", "diff");
        writeFile("x.txt", "pair");
        writeFile("y.txt", "pair");
        // The image list holds "png" in lower case only.
        writeFile("d.PNG", "caps");
        writeFile("e.PNG", "caps");
        startHome(true);
        DupFileScanScreen screen = scan(home.imageCheckBox);
        assertNotEquals(0, preferences().getLong("LAST_SCAN"));
        ListView list = screen.findViewById(R.id.list_duplicates);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith(kept.getPath() + " ("));
        assertTrue(list.getItemAtPosition(1).toString().startsWith(copy.getPath() + " ("));
        // The test expects the first listed file to be kept unticked and its copy to be ticked for
        // deletion.
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));

        // Cleared first, so the check after the delete proves that the delete set it.
        AppState.refreshHome = false;
        tap(screen.findViewById(R.id.btn_delete));
        assertTrue(kept.exists());
        assertFalse(copy.exists());
        assertEquals(1, list.getCount());
        // Four bytes, because the one deleted file held "same".
        assertEquals("1 files deleted, 4 B freed", ShadowToast.getTextOfLatestToast());
        assertTrue(AppState.refreshHome);
    }

    @Test
    public void hiddenFilesOnlyWithTheHiddenSwitch() throws Exception {
        writeFile(".thumbs/a.jpg", "same");
        writeFile(".b.jpg", "same");
        startHome(true);
        DupFileScanScreen screen = scan(home.imageCheckBox);
        assertEquals("No duplicate files found", text(screen.findViewById(R.id.tv_scan_progress)));
        // Only the hidden switch is tapped; the image box is still ticked from the first scan, so
        // both the file in the dot folder and the dot-named file now count.
        screen = scan(home.hiddenFilesSwitch);
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_duplicates)).getCount());
    }

    @Test
    public void twoResultsBringTheRatingPrompt() {
        startHome(true);
        scan(home.imageCheckBox);
        // No taps, so this scans again with the image box still ticked.
        scan();
        controller.pause().resume();
        idle();
        assertNotNull(latestDialog().findViewById(R.id.face1));
    }

    @Test
    public void nothingTickedStartsNoScan() {
        startHome(true);
        tap(home.scanButton);
        assertEquals("Select Something to Scan", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
