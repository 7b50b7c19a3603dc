/*
 * Serves files read-only to other apps through content URIs. getFile turns a URI into either the
 * file at the URI's path or a cache-folder file named by its last segment. openFile, query and
 * getType each go through getFile, so the descriptor, the name and size row and the MIME type all
 * describe the same file. Writes are refused: insert returns null, and update and delete report
 * zero rows.
 */
package net.galnevel.measurement.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Read-only access to the app's files for apps it grants a URI to. Two URI forms:
 * content://net.galnevel.measurement/filetoshare.xlsx (a file of that name in the cache folder)
 * and content://net.galnevel.measurement/absolute/path/of/a/file (that file).
 */
public class ShareFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // There is nothing to set up, and returning true tells the system the provider loaded.
        return true;
    }

    /** The file at the URI's path when it exists, else the cache file named by its last segment. */
    private File getFile(Uri uri) {
        File file = new File(uri.getPath());
        if (file.isFile()) return file;
        return new File(getContext().getCacheDir(), uri.getLastPathSegment());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored, so every descriptor is read-only. A file that does not
        // exist makes open throw FileNotFoundException.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        // A caller that passes no projection gets both openable columns, in the order name then
        // size.
        String[] columns = (projection != null) ? projection : new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Requested columns other than these two stay null in the row. A missing file reports
            // size 0, because File.length returns 0 for it.
            if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) values[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(columns[i])) values[i] = file.length();
        }
        // The cursor holds exactly one row; the 1 is only the initial capacity.
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Lower-casing lets "DATA.XLSX" match as well. The .ms1 and .ms2 files are served as CSV
        // text, and any other extension falls back to a generic binary type.
        String name = getFile(uri).getName().toLowerCase();
        if (name.endsWith(".xlsx")) return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        if (name.endsWith(".csv") || name.endsWith(".ms1") || name.endsWith(".ms2")) return "text/csv";
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
