/*
 * Stand-in written for this project, not the library's own code. The outside library
 * com.developer.filepicker is not served by any registry here; only what the app calls is here.
 */
package com.developer.filepicker.model;

/**
 * Values for DialogProperties.selection_mode and selection_type. CommonActivity.openFilePicker
 * and ExcelViewerActivity set SINGLE_MODE and FILE_SELECT, "single selection, files only".
 */
public class DialogConfigs {

    /** One path at a time. */
    public static final int SINGLE_MODE = 0;

    /** Only files can be chosen; tapping a folder enters it. */
    public static final int FILE_SELECT = 0;
}
