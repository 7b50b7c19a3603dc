/*
 * Stand-in written for this project, not the library's own code. The outside library
 * com.developer.filepicker is not served by any registry here; only what the app calls is here.
 */
package com.developer.filepicker.controller;

/**
 * Receives the paths chosen in a FilePickerDialog when its positive button is pressed.
 */
public interface DialogSelectionListener {

    void onSelectedFilePaths(String[] files);
}
