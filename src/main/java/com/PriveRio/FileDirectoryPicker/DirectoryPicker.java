/*
 * Lets the user walk folders under a fixed top folder and return one, with openPath as the only
 * place that changes the current folder, redraws the path label and up button and rebuilds the
 * list. The list holds two parallel lists, names and isDirectory, where one index is one row.
 * Subclasses change the screen through getLayoutId, showFiles and onOk, and their layout must
 * still hold the picker_path, picker_up_btn, picker_list, picker_ok_btn and picker_cancel_btn
 * views.
 */
package com.PriveRio.FileDirectoryPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.PriveRio.FileDirectoryPicker.Logic.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.galnevel.measurement.Common;
import net.galnevel.measurement.R;

/**
 * Browses folders from FileManager.getDefaultPath (created when missing); the up button goes to
 * the parent folder but not above the default path. The OK button finishes RESULT_OK with
 * "ChosenDirectory" = the current folder; cancel finishes RESULT_CANCELED.
 * Extra in: "lang", the app language applied before the layout is shown.
 */
public class DirectoryPicker extends Activity {

    protected FileManager fileManager;
    protected String topPath;
    protected String currentPath;

    private TextView pathView;
    private Button upButton;
    /** Folders first, then (when showFiles) files, each by name; rows show the names. */
    private final ArrayList<String> names = new ArrayList<>();
    /**
     * Parallel to names, index for index; true marks a folder row, and those rows always come
     * first.
     */
    private final ArrayList<Boolean> isDirectory = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView, so the inflated layout already uses the
        // chosen language's strings.
        String lang = getIntent().getStringExtra("lang");
        if (!TextUtils.isEmpty(lang)) {
            Common.setDefaultLanguage(this, lang);
        }
        setContentView(getLayoutId());

        fileManager = new FileManager(this);
        // The top folder is the floor for the up button and the first folder listed.
        topPath = FileManager.getDefaultPath(this);
        File top = new File(topPath);
        if (!top.exists()) {
            top.mkdirs();
        }

        pathView = (TextView) findViewById(R.id.picker_path);
        upButton = (Button) findViewById(R.id.picker_up_btn);
        ListView list = (ListView) findViewById(R.id.picker_list);
        // The adapter is backed by the names list itself, so openPath refills that list in place
        // instead of replacing it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a file row does nothing; only folder rows open.
                if (isDirectory.get(position)) {
                    openPath(new File(currentPath, names.get(position)).getAbsolutePath());
                }
            }
        });
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File parent = new File(currentPath).getParentFile();
                // Climbing stops when there is no parent or when the current path is the top path,
                // compared as strings; with top /a/b, current /a/b/c opens /a/b, where the up
                // button is disabled.
                if (parent != null && !currentPath.equals(topPath)) {
                    openPath(parent.getAbsolutePath());
                }
            }
        });
        findViewById(R.id.picker_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        findViewById(R.id.picker_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // The first listing sets currentPath, which the up and OK handlers read.
        openPath(topPath);
    }

    /**
     * Subclasses return a layout with the same view ids found in onCreate, since this is read
     * before those views are looked up.
     */
    protected int getLayoutId() {
        return R.layout.directory_picker;
    }

    /** Whether the files of the current folder are listed beside its subfolders. */
    protected boolean showFiles() {
        return false;
    }

    protected void onOk() {
        Intent intent = new Intent();
        intent.putExtra("ChosenDirectory", currentPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void openPath(String path) {
        currentPath = path;
        pathView.setText(path);
        // The up button is disabled only at the top folder.
        upButton.setEnabled(!path.equals(topPath));

        ArrayList<String> dirs = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        for (FileManager.DirectoryOrFileInfo info : fileManager.getFilesAndDirectoryStructure(path)) {
            if (info.isDirectory()) {
                dirs.add(info.getDirectory());
            } else if (showFiles()) {
                files.add(info.getFileInformation().getFileName());
            }
        }
        Comparator<String> byName = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorting ignores case, so "Alpha", "beta", "Gamma" keep that order.
                return a.compareToIgnoreCase(b);
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(files, byName);

        names.clear();
        isDirectory.clear();
        names.addAll(dirs);
        names.addAll(files);
        for (int i = 0; i < names.size(); i++) {
            // Row i is a folder when i falls inside the first dirs.size() rows; with 2 folders and
            // 1 file this gives true, true, false.
            isDirectory.add(i < dirs.size());
        }
        // The ListView redraws from the refilled lists only after this notification.
        adapter.notifyDataSetChanged();
    }
}
