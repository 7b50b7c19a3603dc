/*
 * Base Activity for screens that pick directories or files, choose where to save, and move data
 * files from a folder at the external storage root into the app's own external files directory.
 * The directory and save pickers run as separate activities. Their results come back through
 * onActivityResult, which matches the request code and passes the extras to empty hook methods
 * that subclasses override. openFilePicker instead shows an in-process dialog that hands the first
 * chosen path to a CallMethodObject. It also records the picker type in a public field that
 * onActivityResult reads for open-file results.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.PriveRio.FileDirectoryPicker.DirectoryPicker;
import com.PriveRio.FileDirectoryPicker.SaveFilePicker;
import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;

import net.galnevel.measurement.widget.myLog;

public class CommonActivity extends Activity {

    private String TAG = CommonActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult switches on to tell which picker is returning a result.
     */
    public static final int REQUEST_DIRECTORY_PICKER = 9990;
    public static final int REQUEST_OPEN_FILE_DIALOG = 9991;
    public static final int REQUEST_SAVE_FILE_DIALOG = 9992;

    /**
     * Holds REQUEST_OPEN_TOSHEET or REQUEST_OPEN_TOEXCEL as last given to openFilePicker; for
     * open-file results, onActivityResult calls resultFilePickerToExcel only when it equals
     * REQUEST_OPEN_TOEXCEL, and resultFilePicker for any other value.
     */
    public int RESULT_OPEN_FILEPICKER_TYPE;

    /**
     * Unsaved-changes flag; the base resultSaveFile resets it to false after a save.
     */
    public boolean isEditedData = false;

    public static final int REQUEST_OPEN_TOSHEET = 0;
    public static final int REQUEST_OPEN_TOEXCEL = 1;

    /**
     * Works out the legacy folder from the package name: dataType 2 gives <storage
     * root>/<package>_2, and any other type gives <storage root>/<package>. Files with extension
     * FILE_EXTENTION[dataType] are then moved, so 1 moves ".ms1" files and 2 moves ".ms2" files.
     * Any exception, including an index outside 0..2, is printed and swallowed.
     */
    public void copyFromOldFolder(int dataType) {
        try {
            String oldPath;
            if (Constant.SHEET_DATA_TYPE_2 == dataType) {
                oldPath = Environment.getExternalStorageDirectory()
                        + File.separator
                        + Common.getVersion(this).packageName
                        + "_" + dataType;
            } else {
                oldPath = Environment.getExternalStorageDirectory()
                        + File.separator
                        + Common.getVersion(this).packageName;
            }
            myLog.e(TAG, "*** copyFromOldFolder: " + oldPath);
            File oldFolder = new File(oldPath);
            // Moves nothing when there is no legacy folder, so calling this on a fresh install is
            // harmless.
            if (oldFolder.exists() && oldFolder.isDirectory()) {
                File newFolder = getExternalFilesDir(null);
                Common.move(oldFolder, newFolder, Constant.FILE_EXTENTION[dataType]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back under REQUEST_DIRECTORY_PICKER as the "ChosenDirectory" extra.
     */
    public void openDirectoryPicker() {
        Intent pickDirectoryIntent = new Intent(this, DirectoryPicker.class);
        pickDirectoryIntent.putExtra("lang", Common.getAppLanguage(this));
        startActivityForResult(pickDirectoryIntent, REQUEST_DIRECTORY_PICKER);
    }

    public void openFilePicker(int openFilePickerType, String[] fileExt, final CallMethodObject fc) {
        // Stored before the dialog opens so that the type is already set when a result arrives.
        RESULT_OPEN_FILEPICKER_TYPE = openFilePickerType;
        DialogProperties properties = new DialogProperties();
        // single selection, files only
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        // Browsing starts at the public storage path; "/sdcard" serves as both the fallback
        // directory and the offset.
        properties.root = Common.getStoragePublicPath(this.getApplicationContext());
        properties.error_dir = new File("/sdcard");
        properties.offset = new File("/sdcard");
        properties.extensions = fileExt;
        properties.show_hidden_files = false;
        FilePickerDialog dialog = new FilePickerDialog(this, properties);
        dialog.setTitle(getResources().getString(R.string.choose_file_title));
        dialog.setNegativeBtnName(getResources().getString(R.string.btn_cancel));
        dialog.setPositiveBtnName(getResources().getString(R.string.btn_select));

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.
                for (String file : files)
                    myLog.d(TAG, "*** file: " + file);
                // Only the first path is used, and a null or empty selection is ignored, so fc is
                // never called without a value.
                if (files != null && files.length > 0) {
                    // Also kept in a static field, so it outlives this dialog and this activity.
                    Constant.choosedExcelFile = files[0];
                    try {
                        // The value and success flag are set before call() so the callback sees
                        // both; any exception from the callback is printed here instead of
                        // escaping the listener.
                        fc.setValue(files[0]);
                        fc.setSuccess(true);
                        fc.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * SaveFilePicker returns the "SavePath", "FileName" and "OverWrite" extras under
     * REQUEST_SAVE_FILE_DIALOG.
     */
    public void saveFilePicker(String defName) {
        Intent saveFileIntent = new Intent(this, SaveFilePicker.class);
        saveFileIntent.putExtra("defname", defName);
        saveFileIntent.putExtra("lang", Common.getAppLanguage(this));
        startActivityForResult(saveFileIntent, REQUEST_SAVE_FILE_DIALOG);
    }

    /* Override in sub class */
    public void resultDirectoryPicker(String chosenDir) {
    }

    /* Override in sub class */
    public void resultFilePicker(String selectedFile) {
    }

    /* Override in sub class */
    public void resultFilePickerToExcel(String selectedFile) {
    }

    /* Override in sub class */
    public void resultSaveFile(String savePath, String fileName) {
        isEditedData = false;
    }

    /**
     * When the target would be overwritten, the user is asked first: "yes" runs resultSaveFile and
     * "no" does nothing, which leaves isEditedData unchanged. Without overwrite, the save goes
     * straight through.
     */
    private void resultSaveFileOverwrite(final String savePath, final String fileName, boolean overwrite) {
        if (overwrite) {
            Common.alertMessage(this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.question_save_file),
                    getResources().getString(R.string.btn_yes),
                    getResources().getString(R.string.btn_no),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case Constant.ALERTDIALOG_RESULT_YES:
                                    resultSaveFile(savePath, fileName);
                                    break;
                                case Constant.ALERTDIALOG_RESULT_NO:
                                    break;
                            }
                        }
                    });
        } else {
            resultSaveFile(savePath, fileName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancel, are dropped without calling any hook.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DIRECTORY_PICKER:
                    String chosenDir = data.getStringExtra("ChosenDirectory");
                    resultDirectoryPicker(chosenDir);
                    break;
                case REQUEST_OPEN_FILE_DIALOG:
                    String selectedFile = data.getStringExtra("SelectedFile");
                    if (RESULT_OPEN_FILEPICKER_TYPE == REQUEST_OPEN_TOEXCEL) {
                        resultFilePickerToExcel(selectedFile);
                    } else {
                        resultFilePicker(selectedFile);
                    }
                    break;
                case REQUEST_SAVE_FILE_DIALOG:
                    String savePath = data.getStringExtra("SavePath");
                    String fileName = data.getStringExtra("FileName");
                    // A missing "OverWrite" extra counts as false, so the save proceeds without a
                    // prompt.
                    boolean overwrite = data.getBooleanExtra("OverWrite", false);
                    resultSaveFileOverwrite(savePath, fileName, overwrite);
                    break;
            }
        }
    }
}
