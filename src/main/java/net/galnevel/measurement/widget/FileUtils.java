package net.galnevel.measurement.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class FileUtils {

    /**
     * The display name of a content URI, else (or when the provider gives none) the URI's last
     * path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        // Only content URIs are queried; any other scheme goes straight to the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                // A failed query is only logged, and the name falls back to the last path segment.
                myLog.e("FileUtils", "getFileName: " + e.getMessage());
            }
        }
        // The result is null when the URI has no path segments either.
        return (name != null) ? name : uri.getLastPathSegment();
    }
}
