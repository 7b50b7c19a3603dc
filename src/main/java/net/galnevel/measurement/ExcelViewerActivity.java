/*
 * Lets the user pick a spreadsheet, draws the first sheet of the workbook as a grid of buttons,
 * and hands the text of a tapped cell back to the caller. onCreate either reopens the path
 * remembered in Constant.choosedExcelFile or starts picking: after the storage check, Android 8.0
 * and above use the system document picker and older versions use a path-based file dialog. Both
 * routes end in openXLS or openXLSX, which fill the TableLayout row by row through getSheetRow and
 * getCellAsString. A failed or wrong-type open clears the remembered path, and lastColumnCount
 * carries a row width from one row to the next. Progress and per-cell text are appended to the
 * output EditText.
 */
package net.galnevel.measurement;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.filepicker.controller.DialogSelectionListener;
import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.galnevel.measurement.widget.FileUtils;
import net.galnevel.measurement.widget.myLog;

import org.apache.poi.POIXMLException;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Started for a result: the caller passes "target" and "view_id" extras, and a tapped cell ends
 * the activity with RESULT_OK carrying those two values plus "value".
 */
public class ExcelViewerActivity extends AppCompatActivity {

    private String TAG = ExcelViewerActivity.class.getSimpleName();

    /**
     * Receives the document chosen in filePickerNew; on RESULT_OK with data it logs the URI and
     * display name, then opens the URI. A cancel only logs.
     */
    ActivityResultLauncher<Intent> chooseFileResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        Uri uri = result.getData().getData();
                        myLog.e(TAG, "*** chooseFileResult uri: " + uri.toString());
                        String name = FileUtils.getFileName(this, uri);
                        myLog.e(TAG, "*** chooseFileResult name: " + name);
                        openExcelFile(uri);
                    }
                } else {
                    myLog.e(TAG, "*** chooseFileResult canceled!");
                }
            });

    /**
     * Result handler for openFilePickerNew; unlike chooseFileResult it checks both the returned
     * Intent and its URI for null before opening.
     */
    ActivityResultLauncher<Intent> openFileResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            myLog.e(TAG, "*** openFileResult uri: " + uri.toString());
                            String name = FileUtils.getFileName(this, uri);
                            myLog.e(TAG, "*** openFileResult name: " + name);
                            openExcelFile(uri);
                        }
                    } else {
                        myLog.e(TAG, "*** openFileResult data is null!");
                    }
                } else {
                    myLog.e(TAG, "*** openFileResult canceled!");
                }
            });

    /**
     * Runs when the user comes back from the all-files access settings screen and shows the path
     * dialog whatever the result code is.
     */
    ActivityResultLauncher<Intent> checkPermissionResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                filePickerDialog();
            });

    /**
     * Log area; printlnToUser appends to it and trims it.
     */
    EditText output;
    /**
     * Value of the "target" extra, -1 when absent, sent back unchanged by setResultData.
     */
    private int target;
    /**
     * Value of the "view_id" extra, 0 when absent, also sent back unchanged.
     */
    private int targetViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the dimming of the background
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // FLAG_DIM_BEHIND with dimAmount 0.7 darkens whatever is behind this window by 70%.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        setContentView(R.layout.excel_viewer);

        // Extras are read once here, so the defaults -1 and 0 are what the caller gets back if it
        // omitted them.
        target = getIntent() != null ? getIntent().getIntExtra("target", -1) : -1;
        targetViewId = getIntent() != null ? getIntent().getIntExtra("view_id", 0) : 0;

        output = findViewById(R.id.textOut);

        View read_xlsx_btn = findViewById(R.id.read_xlsx);
        read_xlsx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePicker();
            }
        });

        // A path kept from an earlier selection skips the picker; TextUtils.isEmpty also treats
        // null as empty. Because failed opens clear the path, a bad file sends the next launch
        // back to the picker.
        if (TextUtils.isEmpty(Constant.choosedExcelFile)) {
            filePicker();
        } else {
            openExcelFile(Constant.choosedExcelFile);
        }

    }

    /**
     * On Android 11 and above this returns true only if all-files access is already granted;
     * otherwise it opens the settings screen and returns false, leaving checkPermissionResult to
     * show the dialog later. Below Android 11 it always returns true.
     */
    private boolean permissionFilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // permission has been granted;
                return true;
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                checkPermissionResult.launch(intent);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Asks PermissionManager for storage permission; only when the callback's isSuccess() is true
     * does it choose a picker by API level. When permission is refused nothing is shown.
     */
    private void filePicker() {
        PermissionManager.getInstance(this).buildCallback(new CallMethodObject() {
            @Override
            public Object call() {
                if (isSuccess()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        filePickerNew();
                    } else {
                        filePickerDialog();
                    }
                }
                return null;
            }
        }).checkPermissionStorage();
    }

    /**
     * Opens the system document picker for five MIME types; the chosen document comes back through
     * chooseFileResult.
     */
    private void filePickerNew() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String[] mimetypes = {"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain",
                "application/pdf",
                "application/zip"};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use the base type "*/*" and narrow the choice with EXTRA_MIME_TYPES.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        } else {
            String mimeTypes = "";
            for (int i = 0; i < mimetypes.length; i++) {
                mimeTypes += mimetypes[i] + "|";
            }
            intent.setType(mimeTypes.substring(0, mimeTypes.length() - 1));
        }

        // The picker is wrapped in a chooser with a fixed title string before it is launched.
        intent = Intent.createChooser(intent, "파일을 선택하세요");
        chooseFileResult.launch(intent);
    }

    /**
     * Same picker as filePickerNew, but limited to openable documents and starting at desUri.
     * Before launching, it asks the resolver to persist the read and write grant bits found in
     * this intent's flags for desUri.
     */
    private void openFilePickerNew(Uri desUri) {
        // select excel file
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimetypes = {"application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain",
                "application/pdf",
                "application/zip"};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Use the base type "*/*" and narrow the choice with EXTRA_MIME_TYPES.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        } else {
            String mimeTypes = "";
            for (int i = 0; i < mimetypes.length; i++) {
                mimeTypes += mimetypes[i] + "|";
            }
            intent.setType(mimeTypes.substring(0, mimeTypes.length() - 1));
        }

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, desUri);
        final int takeFlags = intent.getFlags()
                & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ContentResolver resolver = getContentResolver();
        resolver.takePersistableUriPermission(desUri, takeFlags);

        openFileResult.launch(intent);
    }


    /**
     * Opens the URI read-only, decodes the descriptor into a Bitmap and closes the descriptor.
     * BitmapFactory returns null when the content cannot be decoded.
     */
    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return bitmap;
    }

    /**
     * Queries the MediaStore Files table on the external volume for six columns, newest first by
     * DATE_MODIFIED. Android 10 and above use the VOLUME_EXTERNAL constant and older versions the
     * literal "external". The caller must close the returned cursor, which may be null.
     */
    private Cursor getAllMediaFilesCursor() {
        final String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE
        };

        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }

        // query returns a cursor to access output rows from the database.
        return getContentResolver().query(contentUri, projection, null, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }

    /**
     * Writes one log line per row of the MediaStore query. Each row's id is turned into an item
     * URI, and its modified time is converted for Common.getDate.
     */
    private void sharedStorageList() {
        Cursor cursor = getAllMediaFilesCursor();

        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int dateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int mimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);

            do {
                // Use an ID column from the projection to get
                // a URI representing the media item itself.
                long id = cursor.getLong(idIndex);
                String data = cursor.getString(dataIndex);
                String displayName = cursor.getString(displayNameIndex);
                long dateModified = cursor.getLong(dateModifiedIndex);
                String mimeType = cursor.getString(mimeTypeIndex);
                long size = cursor.getLong(sizeIndex);

                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // appendId adds the numeric id as the last path segment of the Files content URI,
                // giving a URI for that single item.
                Uri shareUri = ContentUris.appendId(contentUri.buildUpon(), id).build();

                // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to get milliseconds; 60
                // becomes 60000.
                String fileDisplayInfo = String.format(Locale.getDefault(),
                        "%s, %s, %s, %d, %s, %s", shareUri, data, displayName, size,
                        Common.getDate(dateModified * 1000), mimeType);

                myLog.e(TAG, "*** media: " + fileDisplayInfo);
            } while (cursor.moveToNext());
            cursor.close();
        } else {
            myLog.e(TAG, "*** CURSOR IS NULL!");
            // A cursor that exists but has no rows is still closed here.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Column 0 of each row is read as a path and column 1 as a long, so the projection must list a
     * path column first and a numeric column second; only the paths go into the list. No selection
     * arguments or sort order are passed. A null cursor yields an empty list.
     */
    public List<String> queryFilesFromDevice(Uri mediaType, String[] projection, String selections) {
        List<String> list = new ArrayList<>();
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(mediaType, projection, selections, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(0);
                long mediaId = cursor.getLong(1);
                list.add(filePath);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Path-based picker for one file under Common.getStoragePublicPath, limited to five extensions
     * and hiding hidden files. The chosen path is stored in Constant.choosedExcelFile before
     * opening, so a working file is reopened directly the next time the activity starts.
     */
    private void filePickerDialog() {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Common.getStoragePublicPath(getApplicationContext());
        properties.error_dir = new File("/sdcard");
        properties.offset = new File("/sdcard");
        properties.extensions = new String[]{".xls", ".xlsx", ".csv", ".ms1", ".ms2"};
        properties.show_hidden_files = false;

        FilePickerDialog dialog = new FilePickerDialog(this, this, properties);
        dialog.setTitle(getResources().getString(R.string.choose_file_title));
        dialog.setNegativeBtnName(getResources().getString(R.string.btn_cancel));
        dialog.setPositiveBtnName(getResources().getString(R.string.btn_select));

        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                for (String file : files
                     ) {
                    myLog.d(TAG, "*** file: " + file);
                }

                // Only the first path is used, which fits SINGLE_MODE.
                if (files != null && files.length > 0) {
                    Constant.choosedExcelFile = files[0];
                    openExcelFile(files[0]);
                }
            }
        });

        dialog.show();

        // The MediaStore listing is logged as soon as the dialog is shown, without waiting for a
        // selection.
        sharedStorageList();
    }

    /**
     * Reads a document through the ContentResolver. Constant.choosedExcelFile is neither set nor
     * cleared here, so a file picked this way is not remembered for the next launch.
     */
    private void openExcelFile(Uri uri) {
        Uri targetUri = uri;
        try {
            InputStream file= this.getContentResolver().openInputStream(targetUri);
            if (file != null) {
                myLog.e(TAG, "*** filename: " + targetUri.getLastPathSegment());
                // The reader is chosen by the document's name: .xls is read as XLS, anything else
                // as XLSX, so a picked text or PDF file ends up in the XLSX error handling.
                String name = FileUtils.getFileName(this, targetUri);
                if (name != null && name.toLowerCase().endsWith(".xls")) {
                    openXLS(file);
                } else {
                    openXLSX(file);
                }
                // openXLS and openXLSX catch their own exceptions, so the stream is still closed
                // after a file that fails to parse.
                file.close();
            }
        } catch (Exception e) {
            // A document that cannot be opened is logged, as a chosen path that fails is.
            myLog.e(TAG, "*** Exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Opens a path from the dialog or the remembered path, choosing the reader by extension. A
     * wrong type, a missing file or any other failure clears Constant.choosedExcelFile. A name
     * with no dot gives lastIndexOf -1, so substring starts at 0, the whole name is taken as the
     * type and the default branch runs.
     */
    private void openExcelFile(String filepath) {
        File myFile = new File(filepath);
        try {
            String filename=myFile.getName();
            // Everything after the last dot is taken as the extension, in any case, so "DATA.XLSX"
            // opens as XLSX.
            String filetype=filename.substring(filename.lastIndexOf(".") + 1, filename.length());
            switch (filetype.toLowerCase()) {
                case "xlsx":
                    // try-with-resources closes each FileInputStream after its parse.
                    try (InputStream in = new FileInputStream(myFile)) { openXLSX(in); }
                    break;
                case "xls":
                    try (InputStream in = new FileInputStream(myFile)) { openXLS(in); }
                    break;
                default:
                    myLog.e(TAG, "*** No XLS file chosen");
                    Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_filetype), Toast.LENGTH_SHORT).show();
                    Constant.choosedExcelFile = "";
                    break;
            }
        } catch (FileNotFoundException e) {
            myLog.e(TAG, "*** FileNotFoundException: " + e.getMessage());
            e.printStackTrace();
            Constant.choosedExcelFile = "";
        } catch (Exception e) {
            myLog.e(TAG, "*** Exception: " + e.getMessage());
            e.printStackTrace();
            Constant.choosedExcelFile = "";
        }
    }

    /**
     * Pairs each constant with an extension without the dot. setValue changes the value on the
     * shared enum constant, so everyone who reads it afterwards sees the change.
     */
    enum FileType {

        PDF("pdf"), WORD("doc"), PPT("ppt"), EXCEL("xls"), MS1("ms1"), MS2("ms2");

        private String value;

        FileType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


    /**
     * Cell count of the last row that reported one. getSheetRow uses it to pad a row that fails,
     * such as a missing row, with that many empty cells so the columns stay aligned. Only
     * getSheetRow assigns it, so its value carries over from one sheet to the next.
     */
    private int lastColumnCount = 0;
    /**
     * Read the first sheet of an XLSX stream into the table
     * XSSF = XML Spread Sheet Format
     *
     * @param myInput
     */
    public void openXLSX(InputStream myInput) {
        myLog.e(TAG, "*** openXLSX");
        this.printlnToUser("reading XLSX file from resources");
        Row row;
        try {
            // open workbook
            XSSFWorkbook myWorkBook = new XSSFWorkbook (myInput);
            // select first sheet
            XSSFSheet mySheet = myWorkBook.getSheetAt(0);
            // getLastRowNum is zero-based, so a last row index of 9 gives 10 rows to draw.
            int nRowTotal = mySheet.getLastRowNum() + 1;
            // The evaluator is built from this workbook so getCellAsString shows the computed
            // results of formula cells rather than the formula text.
            XSSFFormulaEvaluator evaluator = myWorkBook.getCreationHelper().createFormulaEvaluator();
            TableLayout table = findViewById(R.id.excel_viewer_table);
            table.setBackgroundResource(R.drawable.box_top_left_gray_bg);
            // The previous grid is removed first, so opening another file replaces the table
            // instead of adding to it.
            table.removeAllViews();
            // Rows are fetched by index up to the last row; empty rows in between come back null
            // and are drawn as empty cells.
            for (int nRow=0; nRow<nRowTotal; nRow++) {
                row = mySheet.getRow(nRow);
                TableRow tr = getSheetRow(row, nRow, evaluator);
                // add row to table layout
                table.addView(tr);
            }
            table.invalidate();
        } catch(POIXMLException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_filetype), Toast.LENGTH_SHORT).show();
            Constant.choosedExcelFile = "";
        }
        catch (Exception e) {e.printStackTrace(); printlnToUser(e.toString());
            Constant.choosedExcelFile = "";
        }
    }

    /**
     * HSSF counterpart of openXLSX with the same steps: first sheet only, a fresh evaluator, and a
     * cleared table filled row by row.
     */
    public void openXLS(InputStream myInput) {
        myLog.e(TAG, "*** openXLS");
        this.printlnToUser("reading XLS file from resources");
        Row row;
        try {
            // open workbook
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myInput);
            // select first sheet
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
            int nRowTotal = mySheet.getLastRowNum() + 1;
            HSSFFormulaEvaluator evaluator = myWorkBook.getCreationHelper().createFormulaEvaluator();
            TableLayout table = (TableLayout) findViewById(R.id.excel_viewer_table);
            table.setBackgroundResource(R.drawable.box_top_left_gray_bg);
            table.removeAllViews();
            for (int nRow=0; nRow<nRowTotal; nRow++) {
                row = mySheet.getRow(nRow);
                TableRow tr = getSheetRow(row, nRow, evaluator);
                // add row to table layout
                table.addView(tr);
            }
            table.invalidate();
        } catch(POIXMLException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_filetype), Toast.LENGTH_SHORT).show();
            Constant.choosedExcelFile = "";
        }
        catch (Exception e) {e.printStackTrace(); printlnToUser(e.toString());
            Constant.choosedExcelFile = "";
        }
    }

    /**
     * Builds one TableRow with a Button for each cell; tapping a button returns its text through
     * setResultData. A null row makes getLastCellNum throw, and the catch fills the row with
     * lastColumnCount empty buttons; a previous row of 5 cells gives 5 blanks. POI reports -1 for
     * a row without cells, so no buttons are added and lastColumnCount becomes -1.
     */
    private TableRow getSheetRow(Row row, int rownum, FormulaEvaluator evaluator) {
        TableRow tr = new TableRow(this);
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT);
        tr.setLayoutParams(params);
        // c is declared outside the try so the catch can continue padding from the column where
        // the failure happened.
        int c = 0;
        try {
            // Cells are read by index from 0 up to the row's last used column; blank slots in
            // between come back as empty strings.
            int nCol = row.getLastCellNum();
            lastColumnCount = nCol;
            for (; c < nCol; c++) {
                // get data and print out
                String value = getCellAsString(row, c, evaluator);
                // Every cell is also logged as "r:<row>; c:<column>; v:<value>" in the output
                // area.
                printlnToUser("r:" + rownum + "; c:" + c + "; v:" + value);
                Button textView = new Button(this);
                // The width of 250 is in pixels, so each column has the same fixed width whatever
                // its content.
                TableRow.LayoutParams param = new TableRow.LayoutParams(
                        250,
                        TableRow.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);
                textView.setText(value);
                textView.setTextColor(getResources().getColor(R.color.DarkGrey));
                textView.setTextSize(14);
                textView.setPadding(15, 15, 15, 15);
                textView.setBackgroundResource(R.drawable.selector_btn_white_right_bottom);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Button tv = (Button) v;
                            String val = tv.getText().toString();
                            // Tapping a cell finishes the activity with that text; a real empty
                            // cell returns "". Padding buttons get no listener and cannot be
                            // chosen.
                            setResultData(val);
                        } catch (Exception e) {
                            // no need to show error just ignore this cell
                            e.printStackTrace();
                        }
                    }
                });
                tr.addView(textView);
            }
        } catch (Exception e) {
            // no need to show error
            e.printStackTrace();

            // fill the remaining columns with empty cells
            int nCol = lastColumnCount;
            for (; c < nCol; c++) {
                Button textView = new Button(this);
                TableRow.LayoutParams param = new TableRow.LayoutParams(
                        250,
                        TableRow.LayoutParams.WRAP_CONTENT);

                textView.setLayoutParams(param);
                textView.setText("");
                textView.setTextColor(getResources().getColor(R.color.DarkGrey));
                textView.setTextSize(14);
                textView.setPadding(15, 15, 15, 15);
                textView.setBackgroundResource(R.drawable.selector_btn_white_right_bottom);
                // add empty cell
                tr.addView(textView);
            }
        }

        return tr;
    }

    /**
     * Write sample rows into a copy of the xlsx template and share it
     *
     * @param view
     */
    public void onWriteClick(View view) {
        // Loads the raw template, writes 0 to 9 into the first cell of rows 0 to 9 of its first
        // sheet, saves it as filetoshare.xlsx in the cache directory and offers it to other apps.
        // Any failure is printed to the log area.
        printlnToUser("writing xlsx file");
        // open input stream for reading existing xlsx template file
        InputStream inputStream = getResources().openRawResource(R.raw.template);
        try {
            // Get the workbook instance for XLSX file
            XSSFWorkbook workbook = new XSSFWorkbook(inputStream);

            // get first sheet from template file
            XSSFSheet sheet = workbook.getSheetAt(0);

            // modify sheet (add some rows)
            for (int i = 0; i < 10; i++) {
                sheet.createRow(i).createCell(0).setCellValue(i);
            }

            printlnToUser("writing file " + "filetoshare.xlsx");
            //resulting filepath
            File cacheFile = new File(getCacheDir(), "filetoshare.xlsx");
            FileOutputStream fos = new FileOutputStream(cacheFile.getAbsolutePath());

            // And write workbook to resulting file
            workbook.write(fos);
            // The stream is flushed and closed before sharing so the receiving app reads a
            // complete file.
            fos.flush();
            fos.close();

            printlnToUser("sharing file...");
            // share file with other application
            share("filetoshare.xlsx", getApplicationContext());

        } catch(Exception e){
            e.printStackTrace();
            printlnToUser(e.toString());
        }
    }

    /**
     * Get cell value as string
     *
     * @param row
     * @param c
     * @param formulaEvaluator
     * @return
     */
    protected String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        // Converts one cell to display text: booleans become "true" or "false", date-formatted
        // numbers become yyyy-MM-dd, other numbers use the double text (3 shows as "3.0"), and
        // strings are kept. Other result types stay "". A null or blank cell makes evaluate return
        // null, so getCellType throws NullPointerException; the catch logs it and "" is returned.
        String value = "";
        try {
            Cell cell = row.getCell(c);
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = ""+cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // The date check looks at the cell's format, not at the evaluated value, so a
                    // formula whose cell has a date format is shown as a date too.
                    if(HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {
                        value = ""+numericValue;
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = ""+cellValue.getStringValue();
                    break;
                default:
            }
        } catch (NullPointerException e) {
            /* proper error handling should be here */
            printlnToUser(e.toString());
        }
        return value;
    }

    /**
     * Write line to output
     *
     * @param line
     */
    private void printlnToUser(String line) {
        // Keeps the log bounded: once it passes 8000 characters the first 5000 are dropped, so
        // 8100 characters shrink to the last 3100 before the new line is added. setSelection puts
        // the cursor at the end of what is left.
        if(output.length() > 8000){
            CharSequence text = output.getText();
            CharSequence cutText = text.subSequence(5000, text.length() );
            output.setText(cutText);
            output.setSelection( cutText.length() );
        }
        output.append(line + "\n");
    }

    /**
     * Share app cache file with other applications i.e. Google drive, email, etc
     *
     * @param fileName
     * @param context
     */
    public void share(String fileName, Context context) {
        Uri fileUri = Uri.parse("content://" + getPackageName() + "/" + fileName);
        printlnToUser("sending " + fileUri.toString() + " ...");
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // for universal, make sure you specify the general type for the Intent and not a specific app
        sharingIntent.setType("application/octet-stream");

        startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.send_to)));
    }

    /**
     * Returns the tapped text together with the original target and view_id, so the caller can
     * tell where the value belongs, and closes the viewer. Constant.choosedExcelFile is left as it
     * is, so the same file opens directly next time.
     */
    private void setResultData(String data) {
        Intent intent = new Intent();
        intent.putExtra("target", target);
        intent.putExtra("view_id", targetViewId);
        intent.putExtra("value", data);
        setResult(RESULT_OK, intent);
        finish();
    }
}
