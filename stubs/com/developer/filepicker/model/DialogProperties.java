/*
 * Stand-in written for this project, not the library's own code. The outside library
 * com.developer.filepicker is not served by any registry here; only what the app calls is here.
 */
package com.developer.filepicker.model;

import java.io.File;

/**
 * Settings of a FilePickerDialog, set by the caller before the dialog is built.
 */
public class DialogProperties {

    /** DialogConfigs.SINGLE_MODE. */
    public int selection_mode;

    /** DialogConfigs.FILE_SELECT. */
    public int selection_type;

    /** Top folder; the dialog does not go above it. */
    public File root;

    /** Folder shown when root does not exist. */
    public File error_dir;

    /** Folder shown first when it exists under root. */
    public File offset;

    /** File extensions to show, with or without their dot, any case; null shows every file. */
    public String[] extensions;

    /** Whether names starting with a dot are listed. */
    public boolean show_hidden_files;
}
