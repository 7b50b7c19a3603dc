package com.PriveRio.FileDirectoryPicker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.io.File;

import net.galnevel.measurement.Constant;
import net.galnevel.measurement.R;

/**
 * DirectoryPicker that also lists the current folder's files and asks for a file name
 * (extra "defname" is the default). The save button finishes RESULT_OK with "SavePath" (the
 * current folder), "FileName" (the typed name) and "OverWrite".
 */
public class SaveFilePicker extends DirectoryPicker {

    private EditText fileNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call inflates save_file_picker through getLayoutId and lists the top folder.
        // Only after that can the name field be found.
        super.onCreate(savedInstanceState);

        fileNameEdit = (EditText) findViewById(R.id.picker_file_name);
        String defName = getIntent().getStringExtra("defname");
        if (defName != null) {
            fileNameEdit.setText(defName);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.save_file_picker;
    }

    @Override
    protected boolean showFiles() {
        return true;
    }

    @Override
    protected void onOk() {
        // The name is trimmed. An empty name shows an error on the field and leaves the picker
        // open with no result set.
        String fileName = fileNameEdit.getText().toString().trim();
        if (fileName.length() == 0) {
            fileNameEdit.setError(getResources().getString(R.string.picker_enter_name));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("SavePath", currentPath);
        intent.putExtra("FileName", fileName);
        // OverWrite is true when the typed name, or the name with either sheet extension, already
        // exists as a file in the current folder.
        intent.putExtra("OverWrite", isExisting(fileName));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The sheet screens write the name with their own extension appended (".ms1" from Menu01,
     * ".ms2" from Menu04); this picker is not told which, so either one counts, as does the name
     * as typed.
     */
    private boolean isExisting(String fileName) {
        return new File(currentPath, fileName).isFile()
                || new File(currentPath, fileName + Constant.FILE_EXTENTION[Constant.SHEET_DATA_TYPE_1]).isFile()
                || new File(currentPath, fileName + Constant.FILE_EXTENTION[Constant.SHEET_DATA_TYPE_2]).isFile();
    }
}
