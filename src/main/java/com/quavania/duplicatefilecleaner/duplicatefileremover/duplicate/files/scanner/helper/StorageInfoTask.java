/*
 * Computes space figures with StatFs on the primary external storage and walks its tree to count
 * files, all in doInBackground. formatSize turns each size into a number and a unit, and the
 * pieces are packed into the string array in the documented order.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Reads the external storage's space and counts its files. The result holds: [0] total, [1] used
 * percent, [2] free, [3] used, [4] total's unit, [5] file count, [6] free's unit, [7] used's unit.
 */
public class StorageInfoTask extends AsyncTask<Void, Void, String[]> {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The context is taken for the callers; the storage read itself needs none.
     */
    public StorageInfoTask(Context context) {
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        long used = total - free;
        String[] totalText = formatSize(total);
        String[] freeText = formatSize(free);
        String[] usedText = formatSize(used);
        // A whole-number percent, truncated: 30 GB used of 64 GB gives 46. A zero total gives 0
        // instead of dividing by zero.
        long percent = total == 0 ? 0 : used * 100 / total;
        return new String[]{totalText[0], String.valueOf(percent), freeText[0], usedText[0], totalText[1],
                String.valueOf(countFiles(root)), freeText[1], usedText[1]};
    }

    private static int countFiles(File dir) {
        File[] files = dir.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                // Only non-folder entries count as 1; folders add the count of their contents, and
                // an unreadable folder adds 0.
                count += file.isDirectory() ? countFiles(file) : 1;
            }
        }
        return count;
    }

    /**
     * The size with one decimal, and its unit: the largest that keeps the size at 1 or more.
     */
    private static String[] formatSize(long bytes) {
        double size = bytes;
        int unit = 0;
        // For example, 1536 bytes divides once to 1.5 KB; sizes past 1024 TB stay in TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new String[]{String.format(Locale.US, "%.1f", size), UNITS[unit]};
    }
}
