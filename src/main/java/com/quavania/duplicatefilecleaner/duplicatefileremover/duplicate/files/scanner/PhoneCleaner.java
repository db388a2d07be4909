/*
 * Keeps a static reference to the running Application so that code without a context can reach it.
 */
package com.quavania.duplicatefilecleaner.duplicatefileremover.duplicate.files.scanner;

import android.app.Application;

/**
 * The application. Keeps the running instance so that screens can reach app-wide values.
 */
public class PhoneCleaner extends Application {
    private static PhoneCleaner instance;
    /**
     * Where the user came to the app from; the feedback upload sends it. Nothing sets it yet.
     */
    public String visitFrom;

    /**
     * Returns null until onCreate has run.
     */
    public static PhoneCleaner getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
