/*
 * Stand-in written for this project, not the library's own code. The outside library
 * com.developer.filepicker is not served by any registry here; this is a small working file
 * dialog with only the members the app calls (CommonActivity.openFilePicker,
 * ExcelViewerActivity.filePickerDialog).
 */
package com.developer.filepicker.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lists the folders and files of one folder at a time, from properties.offset when it lies under
 * properties.root, else from root (error_dir when root is missing). ".." goes up, never above
 * the starting top folder. Tapping a folder enters it, tapping a file chooses it; the positive
 * button hands the chosen path to the listener and closes, the negative button closes.
 * Views carry framework ids: android.R.id.title, android.R.id.list, android.R.id.button1
 * (positive) and android.R.id.button2 (negative). Each row is a TextView showing the name.
 */
public class FilePickerDialog extends Dialog {

    private static final String UP = "..";

    private final DialogProperties properties;
    private final TextView titleView;
    private final TextView pathView;
    private final Button positiveBtn;
    private final Button negativeBtn;

    /** Rows shown: a null entry stands for "..". */
    private final ArrayList<File> entries = new ArrayList<>();
    private final ArrayAdapter<File> adapter;

    private File top;
    private File current;
    private File selected;
    private DialogSelectionListener listener;

    public FilePickerDialog(Context context, DialogProperties properties) {
        super(context);
        this.properties = properties;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        layout.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pathView = new TextView(context);
        pathView.setTextColor(Color.DKGRAY);
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(pathView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        adapter = new ArrayAdapter<File>(context, 0, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = convertView instanceof TextView
                        ? (TextView) convertView : new TextView(getContext());
                File f = getItem(position);
                row.setText(f == null ? UP : f.getName());
                row.setTextColor(Color.BLACK);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setPadding(dp(8), dp(10), dp(8), dp(10));
                // folders are bold; the chosen file is highlighted
                row.setTypeface(f == null || f.isDirectory() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                row.setBackgroundColor(f != null && f.equals(selected) ? 0xFFBBDEFB : Color.TRANSPARENT);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File f = entries.get(position);
                if (f == null) {
                    open(current.getParentFile());
                } else if (f.isDirectory()) {
                    open(f);
                } else {
                    selected = f;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(320)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeBtn = new Button(context);
        negativeBtn.setId(android.R.id.button2);
        negativeBtn.setText(android.R.string.cancel);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        positiveBtn = new Button(context);
        positiveBtn.setId(android.R.id.button1);
        positiveBtn.setText(android.R.string.ok);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] paths = selected == null
                        ? new String[0] : new String[]{selected.getAbsolutePath()};
                if (listener != null) {
                    listener.onSelectedFilePaths(paths);
                }
                dismiss();
            }
        });
        buttons.addView(negativeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout);

        // root when it is a folder, else error_dir; offset when it lies under that top folder
        top = properties.root;
        if (top == null || !top.isDirectory()) {
            top = properties.error_dir;
        }
        if (top != null) {
            top = top.getAbsoluteFile();
        }
        File start = top;
        if (properties.offset != null && properties.offset.isDirectory() && isUnderTop(properties.offset)) {
            start = properties.offset.getAbsoluteFile();
        }
        open(start);
    }

    public FilePickerDialog(Activity activity, Context context, DialogProperties properties) {
        this(context, properties);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setPositiveBtnName(CharSequence name) {
        positiveBtn.setText(name);
    }

    public void setNegativeBtnName(CharSequence name) {
        negativeBtn.setText(name);
    }

    public void setDialogSelectionListener(DialogSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean isUnderTop(File f) {
        if (top == null) {
            return false;
        }
        String t = top.getAbsolutePath();
        String p = f.getAbsolutePath();
        return p.equals(t) || p.startsWith(t.endsWith(File.separator) ? t : t + File.separator);
    }

    private void open(File dir) {
        current = dir;
        selected = null;
        entries.clear();
        pathView.setText(dir == null ? "" : dir.getAbsolutePath());
        if (dir != null) {
            if (!dir.equals(top) && dir.getParentFile() != null && isUnderTop(dir.getParentFile())) {
                entries.add(null);
            }
            ArrayList<File> dirs = new ArrayList<>();
            ArrayList<File> files = new ArrayList<>();
            File[] list = dir.listFiles();
            if (list != null) {
                for (File f : list) {
                    if (!properties.show_hidden_files && f.getName().startsWith(".")) {
                        continue;
                    }
                    if (f.isDirectory()) {
                        dirs.add(f);
                    } else if (f.isFile() && hasExtension(f.getName())) {
                        files.add(f);
                    }
                }
            }
            Comparator<File> byName = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
            Collections.sort(dirs, byName);
            Collections.sort(files, byName);
            entries.addAll(dirs);
            entries.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /** Extensions match with or without their dot, in any case; none given lets every file pass. */
    private boolean hasExtension(String name) {
        if (properties.extensions == null || properties.extensions.length == 0) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : properties.extensions) {
            if (e != null && ext.equals(e.replaceFirst("^\\.", "").toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
