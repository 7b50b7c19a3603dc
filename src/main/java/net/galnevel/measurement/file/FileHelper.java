package net.galnevel.measurement.file;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import net.galnevel.measurement.Constant;
import net.galnevel.measurement.db.ResultData;
import net.galnevel.measurement.widget.myLog;

/**
 * Reads and writes sheet files (dataType indexes Constant.FILE_EXTENTION: 0 csv, 1 ms1, 2 ms2).
 * Every file is UTF-8 text in one layout:
 *   line 1: the description, "project","date","engineer"
 *   line 2: the column names, comma-joined
 *   line 3 on: one comma-joined line per row
 * A levelling sheet writes all its rows, empty ones too, so each row keeps its place.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /** Column names of a levelling sheet row, in the order of its 8 cells. */
    private static final String[] SHEET_HEADERS = new String[] { "num", "bs", "fs", "ih", "gh", "remark", "pv", "ud"};

    /**
     * SHEET_HEADERS gives eight names, which match a levelling row only when each row's ids find
     * eight text views.
     */
    private Context context;
    private int dataType;
    private Handler handler;
    private String project = "";
    private String rdate = "";
    private String engineer = "";
    /** Path of the file this helper wrote last, or null. */
    private String lastPath = null;

    /**
     * The handler, when given, gets a Message after each save whose data "result" is the written
     * path (null when writing failed).
     */
    public FileHelper(Context context, int dataType, Handler handler) {
        this.context = context;
        this.dataType = dataType;
        this.handler = handler;
    }

    /** The app's own storage folder, where sheet files are kept and old files are moved. */
    public String getBaseDirectory() {
        // getExternalFilesDir returns null when shared storage is unavailable, and this line then
        // throws NullPointerException.
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /** Sets the description written on the first line of the next file saved. */
    public void setSheetDescription(String project, String rdate, String engineer) {
        // Null parts become "", so the first line never contains the word null.
        this.project = (project == null) ? "" : project;
        this.rdate = (rdate == null) ? "" : rdate;
        this.engineer = (engineer == null) ? "" : engineer;
    }

    /** Writes the sheet as name + extension into the base folder. */
    public String saveFileData(Activity activity, ArrayList<int[]> sheet, String name) {
        return saveFileData(activity, sheet, getBaseDirectory(), name);
    }

    /** Writes the sheet as name + extension into folder, one line per row of cell views. */
    public String saveFileData(Activity activity, ArrayList<int[]> sheet, String folder, String name) {
        StringBuilder rows = new StringBuilder();
        for (int[] ids : sheet) {
            // Every row ends in a newline, including the last. Empty rows still write their
            // commas, so later rows keep their line.
            rows.append(readRow(activity, ids)).append("\n");
        }
        return write(folder, name, SHEET_HEADERS, rows.toString());
    }

    /** Writes old database text (its rows, one per line) under the description and headers. */
    public String saveFileData(String data, String name, String[] headers) {
        String rows = (data == null) ? "" : data;
        // A newline is added to data that lacks one so the file ends the way the sheet writers
        // end.
        if (!rows.isEmpty() && !rows.endsWith("\n")) rows += "\n";
        return write(getBaseDirectory(), name, headers, rows);
    }

    /** Writes the stake-out rows as no,xn,ye lines under the description and headers. */
    public String saveMenu03Data(ArrayList<ResultData> rows, String name, String[] headers) {
        StringBuilder lines = new StringBuilder();
        for (ResultData row : rows) {
            lines.append(row.getNo()).append(",").append(row.getXn()).append(",").append(row.getYe()).append("\n");
        }
        return write(getBaseDirectory(), name, headers, lines.toString());
    }

    /**
     * Hands the file this helper wrote last to the handler, as a save does, so the caller can open
     * it; the result is null when nothing was written.
     */
    public void openCSVFile(Activity activity) {
        sendResult(lastPath);
    }

    /** Reads a file written by this class: its description, then every line after the headers. */
    public SheetData loadFileData(String path) {
        SheetData sheetData = new SheetData();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            // An empty file gives a null first line. The description then stays "", "", "" and
            // data stays empty.
            sheetData.setDescription(in.readLine());
            // The header line is skipped without checking. A file of one or two lines yields no
            // data rows.
            in.readLine(); // column names
            String line;
            while ((line = in.readLine()) != null) {
                sheetData.data.add(line);
            }
        } catch (IOException e) {
            myLog.e(TAG, "loadFileData error: " + e.toString());
        }
        return sheetData;
    }

    private String readRow(Activity activity, int[] ids) {
        ArrayList<String> cells = new ArrayList<>();
        for (int id : ids) {
            View view = activity.findViewById(id);
            // EditText is a TextView too.
            if (view instanceof TextView) cells.add(((TextView) view).getText().toString());
        }
        // Ids that find no view, or a view that is not text, are skipped. Such a row then has
        // fewer cells than headers.
        return TextUtils.join(",", cells);
    }

    private String write(String folder, String name, String[] headers, String rows) {
        String ext = Constant.FILE_EXTENTION[dataType];
        // The extension is appended only when missing: with ".ms1", "a" becomes "a.ms1" and
        // "a.ms1" stays "a.ms1".
        File file = new File(folder, name.endsWith(ext) ? name : name + ext);
        String path = null;
        // An existing file of that name is truncated and rewritten.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // The quoting matches what SheetData.setDescription strips and splits.
            out.write("\"" + project + "\",\"" + rdate + "\",\"" + engineer + "\"\n");
            out.write(TextUtils.join(",", headers) + "\n");
            out.write(rows);
            // lastPath changes only when all three parts were written, so a failed save keeps the
            // previous path.
            path = file.getAbsolutePath();
            lastPath = path;
            myLog.d(TAG, "saved: " + path);
        } catch (IOException e) {
            myLog.e(TAG, "save error: " + e.toString());
        }
        // The handler is told on failure too, with a null result.
        sendResult(path);
        return path;
    }

    private void sendResult(String path) {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("result", path);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /** What loadFileData read: the description and the row lines. */
    public static class SheetData {
        private String project = "";
        private String rdate = "";
        private String engineer = "";
        private ArrayList<String> data = new ArrayList<>();

        /** Splits a "project","date","engineer" line; its outer quotes are dropped. */
        private void setDescription(String line) {
            if (line == null) return;
            // Example: "A","B","C" gives A, B, C. The limit -1 keeps a trailing empty part, so
            // "A","" gives an empty rdate.
            String[] values = line.replaceAll("^\"|\"$", "").split("\",\"", -1);
            // split always returns at least one element, so values[0] exists even for an empty
            // line.
            project = values[0];
            if (values.length > 1) rdate = values[1];
            if (values.length > 2) engineer = values[2];
        }

        public String getProject() {
            return project;
        }

        public String getRdate() {
            return rdate;
        }

        public String getEngineer() {
            return engineer;
        }

        public ArrayList<String> getData() {
            return data;
        }
    }
}
