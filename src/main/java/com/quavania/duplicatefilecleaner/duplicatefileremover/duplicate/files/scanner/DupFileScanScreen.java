/*
 * Finds and deletes duplicate files. A background task walks storage and groups the chosen files
 * by byte length. It then splits each length held by two or more files by the MD5 of their
 * content, and every digest shared by two or more files becomes one duplicate set. Results fill
 * the list and shownFiles together, and their positions must stay aligned so that
 * deleteCheckedFiles can map ticks to files.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppPreferences;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppState;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper.AppUtils;
import com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.utility.FullAdScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans storage for the types chosen on the home screen, lists the files that are byte for byte
 * the same as another, and deletes the ticked ones.
 */
public class DupFileScanScreen extends FullAdScreen {
    /**
     * Index for index with the adapter rows; only addRow appends to it, and deleteCheckedFiles
     * clears both together.
     */
    private final List<File> shownFiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView progressText;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dup_file_scan);
        progressText = findViewById(R.id.tv_scan_progress);
        listView = findViewById(R.id.list_duplicates);
        deleteButton = findViewById(R.id.btn_delete);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(v -> deleteCheckedFiles());
        new ScanTask().execute();
    }

    private class ScanTask extends AsyncTask<Void, Void, List<List<File>>> {
        @Override
        protected void onPreExecute() {
            progressText.setText("Scanning for duplicate files…");
            deleteButton.setEnabled(false);
        }

        @Override
        protected List<List<File>> doInBackground(Void... voids) {
            // A LinkedHashMap keeps sets in the order their size is first met. SD card files join
            // the same map, so a copy on the card can match one in internal storage.
            Map<Long, List<File>> filesBySize = new LinkedHashMap<>();
            collectFiles(Environment.getExternalStorageDirectory(), filesBySize);
            File sdCardRoot = AppUtils.getSdCardRoot(DupFileScanScreen.this);
            // getBoolean gives false for a missing key, so the card is skipped until the flag is
            // stored as true.
            if (sdCardRoot != null && AppPreferences.getInstance(DupFileScanScreen.this).getBoolean("SCAN_SDCARD")) {
                collectFiles(sdCardRoot, filesBySize);
            }
            List<List<File>> groups = new ArrayList<>();
            for (List<File> sameSize : filesBySize.values()) {
                // A size met only once cannot have a duplicate, so such files are never read.
                if (sameSize.size() < 2) {
                    continue;
                }
                // Sorting by path fixes which copy leads a set: /a/x.jpg comes before /b/x.jpg and
                // is the one left unticked.
                Collections.sort(sameSize);
                Map<String, List<File>> sameContent = new LinkedHashMap<>();
                for (File file : sameSize) {
                    String digest = md5(file);
                    // An unreadable file gives a null digest and joins no set.
                    if (digest != null) {
                        if (!sameContent.containsKey(digest)) {
                            sameContent.put(digest, new ArrayList<>());
                        }
                        sameContent.get(digest).add(file);
                    }
                }
                for (List<File> group : sameContent.values()) {
                    // Two 10-byte files with different text share a size but not a digest, so each
                    // ends in a set of one, which is dropped.
                    if (group.size() > 1) {
                        groups.add(group);
                    }
                }
            }
            return groups;
        }

        @Override
        protected void onPostExecute(List<List<File>> groups) {
            progressText.setText(groups.isEmpty() ? "No duplicate files found"
                    : groups.size() + " sets of duplicate files found");
            for (List<File> group : groups) {
                for (int i = 0; i < group.size(); i++) {
                    // addRow appends first, so the new row sits at shownFiles.size() - 1.
                    addRow(group.get(i));
                    // The first file of each set is kept.
                    listView.setItemChecked(shownFiles.size() - 1, i > 0);
                }
            }
            deleteButton.setEnabled(!groups.isEmpty());
            AppPreferences preferences = AppPreferences.getInstance(DupFileScanScreen.this);
            // getInt gives 0 for a missing key, so the first scan stores 1.
            preferences.putInt("RES_VCOUNT", preferences.getInt("RES_VCOUNT") + 1);
            AppState.refreshHome = true;
        }
    }

    /**
     * Adds the chosen files under the folder to the lists of files of each size. Names that start
     * with "." are taken only when hidden files are scanned.
     */
    private void collectFiles(File dir, Map<Long, List<File>> filesBySize) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder, and the walk then skips it.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            // The dot test applies to folders too, so a hidden folder is skipped along with its
            // whole tree.
            if (name.startsWith(".") && !HomeScreen.scanHiddenFiles) {
                continue;
            }
            // Folders recurse. Other names are looked up by the text after the last dot, so
            // a.backup.jpg counts as jpg and a name with no dot counts as an empty extension.
            if (file.isDirectory()) {
                collectFiles(file, filesBySize);
            } else if (HomeScreen.scanAllFiles || HomeScreen.selectedExtensions.contains(
                    name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "")) {
                long size = file.length();
                if (!filesBySize.containsKey(size)) {
                    filesBySize.put(size, new ArrayList<>());
                }
                filesBySize.get(size).add(file);
            }
        }
    }

    /**
     * Hashes in 8 KB blocks, so a large file is never held in memory whole. The hex text drops
     * leading zeros, which still keeps equal digests equal and distinct ones distinct. Any read
     * error gives null.
     */
    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private void addRow(File file) {
        shownFiles.add(file);
        adapter.add(file.getPath() + " (" + Formatter.formatFileSize(this, file.length()) + ")");
    }

    private void deleteCheckedFiles() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<File> kept = new ArrayList<>();
        int deleted = 0;
        long freed = 0;
        for (int i = 0; i < shownFiles.size(); i++) {
            File file = shownFiles.get(i);
            if (checked.get(i)) {
                // Length is read before deleting, since a deleted file reports 0; deleting two 2
                // MB files adds 4,194,304 bytes to freed.
                long size = file.length();
                if (file.delete()) {
                    deleted++;
                    freed += size;
                    // A failed delete falls through, so the file stays listed and is unticked
                    // after clearChoices.
                    continue;
                }
            }
            kept.add(file);
        }
        // Ticks are cleared before the rows change, so no position keeps a tick that now points at
        // a different file.
        listView.clearChoices();
        adapter.clear();
        shownFiles.clear();
        for (File file : kept) {
            addRow(file);
        }
        AppState.refreshHome = true;
        Toast.makeText(this, deleted + " files deleted, " + Formatter.formatFileSize(this, freed) + " freed",
                Toast.LENGTH_SHORT).show();
    }
}
