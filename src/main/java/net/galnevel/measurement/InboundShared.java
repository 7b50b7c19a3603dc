/*
 * Copies files shared into the app through ACTION_SEND or ACTION_SEND_MULTIPLE into the app's
 * cache directory and reports each copy as a file Uri through an InboundSharedResult callback.
 * catchSharedMedia stores the callback in a field and picks the single or multiple handler by
 * intent action. The single handler falls back to the list handler when EXTRA_STREAM holds no
 * single Uri. Each Uri first goes through checkUri for its size, then through getFilePathForN for
 * the copy. Each success goes to responseResult and each failure to responseError, all on the
 * calling thread, and responseComplete follows once that work is finished.
 */
package net.galnevel.measurement;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import net.galnevel.measurement.widget.myLog;

public class InboundShared {
    private String TAG = InboundShared.class.getSimpleName();
    private Context context;

    //callback
    private InboundSharedResult inboundSharedResult;

    public InboundShared(Context context) {
        this.context = context;
    }

    /**
     * All handling is synchronous, so every responseResult or responseError for this intent
     * arrives before responseComplete. An intent with another action, or with no MIME type, gets
     * only responseComplete.
     */
    public void catchSharedMedia(Intent intent, InboundSharedResult inboundSharedResult) {
        this.inboundSharedResult = inboundSharedResult;

        String action = intent.getAction();
        String type = intent.getType();

        myLog.d(TAG, "*** catchSharedMedia: action:" + action + ", type:" + type);

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            handleSendMedia(intent);

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            handleSendMultipleImages(intent); // Handle multiple images
        }

        // This reads the parameter, which shadows the field just assigned and holds the same
        // reference.
        if(inboundSharedResult != null) inboundSharedResult.responseComplete();
    }

    /**
     * Queries the provider's OpenableColumns for the Uri, logs DISPLAY_NAME and SIZE from the
     * first row, and returns SIZE. Any exception during the query or the reads is logged and
     * swallowed, so a return of 0 means either an empty file or a size that could not be read.
     */
    private long checkUri(Uri Uri) {
        long size = 0;

        try {
            Cursor returnCursor = context.getContentResolver().query(Uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            returnCursor.moveToFirst();

            myLog.d(TAG, "*** catchSharedMedia checkUri name: " + returnCursor.getString(nameIndex));
            myLog.d(TAG, "*** catchSharedMedia checkUri size: " + Long.toString(returnCursor.getLong(sizeIndex)));

            size = returnCursor.getLong(sizeIndex);
            returnCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            myLog.d(TAG, "*** catchSharedMedia checkUri exception: " + e.getLocalizedMessage());
        }

        return size;
    }


    /**
     * Streams the content Uri into a cache file named after the provider's DISPLAY_NAME and
     * returns that path. A query or copy failure throws to the caller, which reports it as an
     * error.
     */
    private String getFilePathForN (Context context, Uri uri) {

        Uri returnUri = uri;
        Cursor returnCursor = context.getContentResolver().query(returnUri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        String name = (returnCursor.getString(nameIndex));
        String size = (Long.toString(returnCursor.getLong(sizeIndex)));
        returnCursor.close();

        // keep only the last path component so the copy stays inside the cache directory
        File file = new File(context.getCacheDir(), new File(name).getName());

        // Try-with-resources closes both streams whether or not the copy finishes.
        // FileOutputStream truncates any cache file that already has this name.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            int read = 0;
            int maxBufferSize = 1 * 1024 * 1024;
            int bytesAvailable = inputStream.available();

            // The buffer is sized from available(), capped at 1 MiB, and falls back to the full 1
            // MiB when available() reports 0. For example, available() = 4096 gives a 4096-byte
            // buffer, and the loop below still reads until -1, so larger content is copied in
            // several passes.
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            if (bufferSize <= 0) bufferSize = maxBufferSize;

            final byte[] buffers = new byte[bufferSize];
            while ((read = inputStream.read(buffers)) != -1) {
                outputStream.write(buffers, 0, read);
            }

            myLog.e(TAG, "*** catchSharedMedia Path " + file.getPath());
            myLog.e(TAG, "*** catchSharedMedia Size " + file.length());

        } catch (Exception e) {
            myLog.e(TAG, e.getMessage());
            throw new RuntimeException(e);
        }

        return file.getPath();
    }

    /**
     * Handles one EXTRA_STREAM Uri and reports exactly one result or error for it. The size from
     * checkUri is used only in the log line.
     */
    private void handleSendMedia(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            try {
                long filesize = checkUri(imageUri);
                String filepath = getFilePathForN(context, imageUri);
                Uri newUri = Uri.fromFile(new File(filepath));

                myLog.d(TAG, "*** catchSharedMedia: newUri:" + newUri);
                myLog.d(TAG, "*** catchSharedMedia: filepath: " + filepath + " , filesize:" +filesize);

                if(newUri != null) {
                    if(inboundSharedResult != null) inboundSharedResult.responseResult(newUri);
                } else {
                    if(inboundSharedResult != null) inboundSharedResult.responseError("CAN NOT READ SHARED FILE!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(inboundSharedResult != null) inboundSharedResult.responseError(e.getMessage());
            }
        } else {
            handleSendMultipleImages(intent); // No single stream, try the stream list
        }
    }

    /**
     * Each non-null Uri in the list is copied on its own. A failure reports an error and the loop
     * goes on to the next entry, so the callback can get a mix of results and errors, one per Uri.
     * Null entries are skipped with no report.
     */
    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri imageUri : imageUris) {
                if(imageUri != null) {
                    try {
                        checkUri(imageUri);
                        String filepath = getFilePathForN(context, imageUri);
                        Uri newUri = Uri.fromFile(new File(filepath));

                        if(newUri != null) {
                            if(inboundSharedResult != null) inboundSharedResult.responseResult(newUri);
                        } else {
                            if(inboundSharedResult != null) inboundSharedResult.responseError("CAN NOT READ SHARED FILE!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(inboundSharedResult != null) inboundSharedResult.responseError(e.getMessage());
                    }
                }
            }
        } else {
            // Reached both for a multiple share with no Uri list and for a single share whose
            // stream was missing, so either case ends in this one error.
            if(inboundSharedResult != null) inboundSharedResult.responseError("공유된 파일을 찾을 수 없습니다.");
        }
    }
}
