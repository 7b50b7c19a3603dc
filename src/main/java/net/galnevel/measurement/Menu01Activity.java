/*
 * Drives a leveling-style measurement sheet: a table of 200 rows with eight cells each, whose
 * generated view ids are kept per row in the sheet list so every other method can find a cell by
 * row and column. Taps on some cells open a calculator popup, and long presses open
 * ExcelViewerActivity; either way the new value is written into the cell, and sheetCalc then
 * recomputes the derived columns through getIHValues from row 0 downward. Saving, loading and
 * export all go through FileHelper with the same dataType, and loading first clears the sheet
 * through sheetClear. Two flags, isModify and isEditedData, are set by text watchers and edits and
 * cleared on clear or build; they decide whether saving is allowed and whether leaving asks for
 * confirmation. A separate on-screen keypad calculator replaces the project header area when the
 * calc button toggles it.
 */
package net.galnevel.measurement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.galnevel.measurement.file.FileHelper;
import net.galnevel.measurement.file.FileManagerActivity;
import net.galnevel.measurement.widget.CustomAlertDialogOld;
import net.galnevel.measurement.widget.myLog;

public class Menu01Activity extends CommonActivity implements View.OnClickListener {

    final String TAG = Menu01Activity.class.getSimpleName();

    /**
     * Base context used for dp-to-pixel conversion, dialog button labels and system services in
     * clickVibe; dialogs themselves are built on the activity.
     */
    Context mContext;

    //view
    EditText project_name, project_date, project_enginer;
    TextView filenameView;
    AudioManager am ;
    Vibrator vibrator;
    /**
     * Starts empty in onCreate and changes only through setFilename; saveDataAction passes it to
     * FileHelper as the file name.
     */
    private String currentFileName;
    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the first setProgress call and then reused, so a true call must be followed by a
     * false call before the next true call, or addView gets a view that already has a parent.
     */
    ProgressBar progressBar;
    /**
     * Request code that links openExcelSheet to the matching branch of onActivityResult.
     */
    public static final int EXCEL_DATA_RESULT = 1000;

    //dynamic table class
    private ArrayList<int[]> sheet;

    //edit status
    private boolean isModify = false;

    //sheet data type (file extension index); Menu04Activity sets SHEET_DATA_TYPE_2
    protected int dataType = Constant.SHEET_DATA_TYPE_1;

    /**
     * setUI must run before the permission callback, because checkSharedUri may load a file into
     * rows that setUI builds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu01);

        // The base context is kept rather than the activity itself, so it must not be used to show
        // dialogs.
        mContext = getBaseContext();
        currentFileName = "";
        // The list must exist before setUI, because makeTableRow reads its size to tell the first
        // row apart from the rest and then appends each row's ids.
        sheet = new ArrayList<int[]>();
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        setUI();

        // The orientation is locked to portrait on every API level except 26, where the request is
        // skipped and the device orientation applies.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // checkSharedUri runs only when the storage permission check reports success; on failure,
        // a shared file is not loaded.
        PermissionManager.getInstance(this).buildCallback(new CallMethodObject() {
            @Override
            public Object call() {
                if(isSuccess()) {
                    checkSharedUri();
                }
                return null;
            }
        }).checkPermissionStorage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myLog.d(TAG, "*** onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        myLog.d(TAG, "*** onNewIntent");
    }

    /**
     * Loads a file handed over in the starting intent under "shared_uri"; only the URI's path part
     * is used, so it is treated as a file path and read through resultFilePicker.
     */
    private void checkSharedUri() {
        if(getIntent() != null) {
            Uri mUri = getIntent().getParcelableExtra("shared_uri");
            if( mUri != null) {
                myLog.d(TAG, "*** checkSharedUri: " + mUri.toString());
                resultFilePicker(mUri.getPath());
            }
        }
    }

    /**
     * Builds the whole screen in a fixed order: header layout, 200 rows, numbering, flag reset,
     * button wiring, then the copy from the old folder.
     */
    @SuppressLint("NewApi")
    private void setUI() {
        // Template layout inflated once and never attached; its cells only supply LayoutParams for
        // every generated cell, so all rows share those parameter objects.
        FrameLayout tview = (FrameLayout) ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.menu01_sheet_row, null);

        final Button backBtn = (Button) findViewById(R.id.menu01_back_btn);
        final Button calcBtn = (Button) findViewById(R.id.menu01_calc_btn);
        project_name = (EditText)findViewById(R.id.project_name);
        project_date = (EditText)findViewById(R.id.project_date);
        project_enginer = (EditText)findViewById(R.id.project_enginer);
        filenameView = (TextView) findViewById(R.id.filename);

        backBtn.setOnClickListener(this);
        calcBtn.setOnClickListener(this);

        // Shown on phones only (setSheetHeader hides it on tablets); when checked, it turns green
        // and switches header and rows to the reduced extra column set.
        final ToggleButton sheet_extra_btn = (ToggleButton) findViewById(R.id.sheet_extra_btn);
        sheet_extra_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sheet_extra_btn.isChecked()) {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg_green));
                } else {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_new_pink));
                }

                toggleSheetFields(sheet_extra_btn.isChecked());
            }
        });

        //set sheet header title
        setSheetHeader(false);

        //build sheet
        TableLayout _table_set = (TableLayout) findViewById(R.id.project_table);
        TableRow newRow;

        // The spinner is added and removed within this same method on the UI thread, around the
        // row-building loop.
        setProgress(true);
        // Each pass adds a row and a 1 dp divider, so the table holds 400 children; code that
        // walks the table must skip the dividers, as toggleSheetFields does with its TableRow
        // check.
        for (int i = 0; i < 200; i++) {
            myLog.d(TAG, "*** build row :" + i);

            // build row
            newRow = makeTableRow(tview);
            _table_set.addView(newRow);

            // add line
            TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, (int) Common.convertDpToPixel(mContext, 1));
            // The divider is an ImageView and not a TableRow, which is how later loops tell it
            // apart from data rows.
            ImageView line = new ImageView(this);
            line.setImageResource(R.drawable.listline);
            line.setLayoutParams(params);
            _table_set.addView(line);
        }

        // numbering by first sheet
        Numbering.getInstance(this, _table_set).build(0);
        // the numbers just written by the cells' watchers are no edit of the user
        isModify = false;
        isEditedData = false;
        // Set after the flags are cleared; project_date has no text watcher, so this does not mark
        // the sheet as modified.
        project_date.setText(Common.getDate("yyyy-MM-dd HH:mm"));

        final Button newBtn = (Button) findViewById(R.id.menu01_new_btn);
        final Button saveBtn = (Button) findViewById(R.id.menu01_save_btn);
        final Button readBtn = (Button) findViewById(R.id.menu01_open_btn);
        final Button easyBtn = (Button) findViewById(R.id.menu01_del_btn);
        final Button excelBtn = (Button) findViewById(R.id.menu01_excel_btn);
        final Button filepickerBtn = (Button) findViewById(R.id.menu06_file_btn);

        newBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        easyBtn.setOnClickListener(this);
        excelBtn.setOnClickListener(this);
        filepickerBtn.setOnClickListener(this);

        //set sheet editor change event
        TextWatcher myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                isModify = true;
            }
        };
        // Only project_name gets this watcher, and it sets isModify alone: editing the title
        // allows saving but does not trigger the exit confirmation that isEditedData controls.
        project_name.addTextChangedListener(myTextWatcher);

        // Enter, Done or Search without Shift hides the keyboard and consumes the event;
        // Shift+Enter falls through to the default handling, and a comma key event is reported as
        // handled.
        TextView.OnEditorActionListener enterListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_SEARCH ||
                            (event.getAction() == KeyEvent.ACTION_DOWN &&
                                    (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        if(!event.isShiftPressed()) {
                            hideKeyboard(v);
                            return true;
                        }
                    } else if(event.getKeyCode() == KeyEvent.KEYCODE_COMMA) {
                        return true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };


        // Only the engineer field gets this listener; the name and date fields move focus through
        // the next-focus ids below.
        project_enginer.setOnEditorActionListener(enterListener);
        // Focus chain from project name to date to engineer when the user moves forward from the
        // keyboard.
        project_name.setNextFocusDownId(R.id.project_date);
        project_date.setNextFocusDownId(R.id.project_enginer);


        // Removes the spinner added before the loop; see the progressBar field for the pairing
        // rule.
        setProgress(false);
        // The argument dataType matches the file type passed to FileHelper elsewhere in this activity.
        copyFromOldFolder(dataType);

    }

    /**
     * Returns the view's own LayoutParams object, not a copy, cast to TableRow.LayoutParams; any
     * view that is not a TextView yields null, and the callers then dereference it.
     */
    private TableRow.LayoutParams myGetParams(View view) {
        if( view instanceof EditText) {
            return (TableRow.LayoutParams) ((EditText) view).getLayoutParams();
        } else if( view instanceof TextView) {
            return (TableRow.LayoutParams) ((TextView) view).getLayoutParams();
        }
        return null;
    }

    /**
     * Adjusts the fixed header row to match the columns that toggleSheetFields shows in the data
     * rows; the visibility rules here and there must change together.
     */
    private void setSheetHeader(boolean isExtra) {
        TableRow trow = (TableRow) findViewById(R.id.tableRow1);
        // Tablets show all eight header cells over a weight sum of 8 and hide the extra toggle,
        // since there is nothing to switch.
        if(Common.isTablet(this)) {
            trow.setWeightSum(8f);

            findViewById(R.id.menu01_cp).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_ft).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_bh).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_mh).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_gh).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_etc).setVisibility(View.VISIBLE);

            // On tablets, the last two header cells get weight 1 so that they share the width
            // equally with the other six.
            TextView[] exCells = { (TextView) findViewById(R.id.menu01_plain), (TextView) findViewById(R.id.menu01_updown) };
            TableRow.LayoutParams params = null;

            for(TextView cell : exCells) {
                params = myGetParams(cell);
                params.weight = 1f;
                cell.setLayoutParams(params);
            }
            findViewById(R.id.menu01_plain).setVisibility(View.VISIBLE);
            findViewById(R.id.menu01_updown).setVisibility(View.VISIBLE);
            findViewById(R.id.sheet_extra_btn).setVisibility(View.GONE);

        } else {
            // Phones use a weight sum of 6; extra mode shows four header cells (cp, gh, plain,
            // updown), matching the four row cells at indices 0, 4, 6 and 7, and normal mode shows
            // the first six.
            trow.setWeightSum(6f);

            if(isExtra) {
                findViewById(R.id.menu01_cp).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_ft).setVisibility(View.GONE);
                findViewById(R.id.menu01_bh).setVisibility(View.GONE);
                findViewById(R.id.menu01_mh).setVisibility(View.GONE);
                findViewById(R.id.menu01_gh).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_etc).setVisibility(View.GONE);

                findViewById(R.id.menu01_plain).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_updown).setVisibility(View.VISIBLE);
            } else {

                findViewById(R.id.menu01_cp).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_ft).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_bh).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_mh).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_gh).setVisibility(View.VISIBLE);
                findViewById(R.id.menu01_etc).setVisibility(View.VISIBLE);

                findViewById(R.id.menu01_plain).setVisibility(View.GONE);
                findViewById(R.id.menu01_updown).setVisibility(View.GONE);
            }


        }
    }

    /**
     * Applies the column visibility to every data row after updating the header; it runs only from
     * the extra toggle's click, so rows built later keep the visibility that makeTableRow gives
     * them.
     */
    private void toggleSheetFields(boolean isExtra) {
        // set header layout
        setSheetHeader(isExtra);

        TableLayout table = (TableLayout) findViewById(R.id.project_table);
        // Table children alternate between rows and divider ImageViews; the instanceof check makes
        // the dividers keep their visibility.
        for( int i= 0; i < table.getChildCount(); i++) {
            if( table.getChildAt(i) instanceof TableRow) {
                TableRow trow = (TableRow) table.getChildAt(i);
                for(int c=0; c < trow.getChildCount(); c++) {
                    int _c;
                    // Folds child indices of 8 and above back to a column number; with the eight
                    // cells per row that makeTableRow adds, c already equals _c.
                    if(c >= 8) {
                        _c = c % 8;
                    } else {
                        _c = c;
                    }
                    if(Common.isTablet(this)) {
                        trow.getChildAt(c).setVisibility(View.VISIBLE);
                    } else {
                        if (isExtra) {
                            // Extra mode on a phone: column 0 and columns 4, 6 and 7 stay visible,
                            // the rest are GONE; for example, a row's child 5 is hidden and child
                            // 6 is shown.
                            if (_c == 0 || _c == 4 || _c == 6 || _c == 7) {
                                trow.getChildAt(c).setVisibility(View.VISIBLE);
                            } else {
                                trow.getChildAt(c).setVisibility(View.GONE);
                            }
                        } else {
                            // Normal mode on a phone shows columns 0 to 5 and hides the last two,
                            // as makeTableRow does for new rows.
                            if (_c < 6) {
                                trow.getChildAt(c).setVisibility(View.VISIBLE);
                            } else {
                                trow.getChildAt(c).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by all instances and threads; starts at 1 so that no generated id is 0, which
     * onActivityResult treats as "no view".
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Returns the current counter and advances it: with the counter at 5, it returns 5 and stores
     * 6; with the counter at 0x00FFFFFF, it returns 0x00FFFFFF and stores 1.
     */
    public static int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread changed the counter between the get and the swap, compareAndSet
            // fails and the loop retries with the new value, so no id is returned twice before
            // rollover.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Styles a new cell from the matching template cell and returns the same view; id is the
     * column tag, from 11 to 18, and decides the text styling.
     */
    private View setStyle(View view, View template, int gravity, int id) {

        // The template's params object is reused for every row of that column, so the tablet
        // changes to weight and width apply to that shared instance.
        TableRow.LayoutParams params = myGetParams(template);
        if(Common.isTablet(this)) {
            params.weight = 1f;
            params.width = 0;
        }

        // A fresh unique id lets findViewById locate this exact cell through the sheet arrays,
        // while the tag keeps the column number that the id no longer carries.
        view.setId(generateViewId());
        view.setTag(id);
        view.setBackgroundResource(R.color.White);

        view.setPadding(0, 0, (int) Common.convertDpToPixel(mContext, 2), 0);

        // Tags 11 to 17 get dark grey 14 sp text; tag 18 is formatted as a signed difference.
        switch(id) {
            case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                TextView tview = (TextView) view;
                tview.setTextColor(getResources().getColor(R.color.DarkGrey));
                tview.setTextSize(14);
                break;
            // Formats the difference cell: a positive value such as 0.05 becomes "+" followed by
            // the toFixed result in blue, a negative one gets "-" in red, and zero or empty text
            // is cleared; a freshly made cell is empty, so this branch clears it.
            case 18:
                TextView updown = (TextView) view;
                String ud_text = updown.getText().toString();

                double ud_calculate = 0;
                if( !TextUtils.isEmpty(ud_text)) {
                    ud_calculate = Common.eval(ud_text);
                }

                if(ud_calculate > 0) {
                    updown.setText("+" + Common.toFixed(Math.abs(ud_calculate), 4));
                    updown.setTextColor(getResources().getColor(R.color.sheet_blue));
                } else if( ud_calculate < 0) {
                    updown.setText("-" + Common.toFixed(Math.abs(ud_calculate), 4));
                    updown.setTextColor(getResources().getColor(R.color.sheet_red));
                } else {
                    updown.setText("");
                }
                updown.setTextSize(16);
                break;
        }

        // Vertical centering is always added to the horizontal gravity passed in.
        if( view instanceof EditText) {
            ((EditText) view).setGravity(gravity | Gravity.CENTER_VERTICAL);
        } else if( view instanceof TextView) {
            ((TextView) view).setGravity(gravity | Gravity.CENTER_VERTICAL);
        }
        view.setSoundEffectsEnabled(true);
        view.setLayoutParams(params);

        return view;
    }

    /**
     * Sends the tapped cell's generated id to the viewer; onActivityResult gets it back as
     * "view_id" to know which cell receives the picked value.
     */
    private void openExcelSheet(View view) {
        Intent intent = new Intent(this, ExcelViewerActivity.class);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int viewId = view.getId();
        intent.putExtra("view_id", viewId);

        startActivityForResult(intent, EXCEL_DATA_RESULT);
    }

    /**
     * Shared by the cells that accept a value from a spreadsheet; it consumes the long press so no
     * click follows.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            openExcelSheet(view);
            return true;
        }
    };

    /**
     * Builds one row of eight cells; it runs before the row's ids are appended, so sheet.size() is
     * 0 only while the first row is being built, and several listeners and colors depend on that.
     */
    private TableRow makeTableRow(FrameLayout tview) {
        final TableRow newRow = new TableRow(this);

        // set margin row with item by layout
        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) tview.findViewById(R.id.row)
                .getLayoutParams();
        // mParams is the template row's own params object, so every row shares it and gets the
        // same 1 dp top margin.
        mParams.topMargin = (int) Common.convertDpToPixel(mContext, 1);

        newRow.setLayoutParams(mParams);

        // set column
        newRow.setGravity(Gravity.CENTER);

        // Columns 0 and 5 are EditText cells typed directly; the other six are TextViews filled by
        // the calculator, the spreadsheet viewer or getIHValues.
        EditText d11 = (EditText) setStyle(new EditText(this),  tview.findViewById(R.id.d11), Gravity.CENTER_HORIZONTAL, 11);
        TextView d12 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d12), Gravity.RIGHT, 12);
        TextView d13 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d13), Gravity.RIGHT, 13);
        final TextView d14 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d14), Gravity.RIGHT, 14);
        final TextView d15 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d15), Gravity.RIGHT, 15);

        final EditText d16 = (EditText) setStyle(new EditText(this), tview.findViewById(R.id.d16), Gravity.RIGHT, 16);
        final TextView d17 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d17), Gravity.RIGHT, 17);
        final TextView d18 = (TextView) setStyle(new TextView(this), tview.findViewById(R.id.d18), Gravity.CENTER_HORIZONTAL, 18);

        // Tablets show all eight cells; phones start with columns 6 and 7 hidden, which matches
        // the header in normal mode.
        if(Common.isTablet(this)) {
            newRow.setWeightSum(8f);
            d17.setVisibility(View.VISIBLE);
            d18.setVisibility(View.VISIBLE);
        } else {
            newRow.setWeightSum(6f);
            d17.setVisibility(View.GONE);
            d18.setVisibility(View.GONE);
        }

        // Column 4 is selectable only in rows after the first, and column 3 in every row.
        d14.setTextIsSelectable(true);
        if(sheet.size() > 0) {
            d15.setTextIsSelectable(true);
        }

        // set click event
        d12.setOnClickListener(this);
        // In the first row, column 2 gets neither a click nor a long-click listener.
        if(sheet.size() > 0) {
            d13.setOnClickListener(this);
        }
        d14.setOnClickListener(this);
        d15.setOnClickListener(this);

        d17.setOnClickListener(this);

        // set long click event
        d12.setOnLongClickListener(longClickListener);
        if(sheet.size() > 0) {
            d13.setOnLongClickListener(longClickListener);
        }
        d14.setOnLongClickListener(longClickListener);
        // Only the first row lets column 4 take a value from the spreadsheet viewer; in later
        // rows, getIHValues writes that column.
        if(sheet.size() == 0) {
            d15.setOnLongClickListener(longClickListener);
        }
        d17.setOnLongClickListener(longClickListener);

        //set change event
        TextWatcher myTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                isModify = true;
                isEditedData = true;
            }
        };
        // Typing in either EditText marks the sheet both savable and edited, so leaving will ask
        // for confirmation.
        d11.addTextChangedListener(myTextWatcher);
        d16.addTextChangedListener(myTextWatcher);

        // Enter without Shift renumbers the whole table from row 0 after hiding the keyboard, so
        // edits to column 0 are followed by a full renumber.
        d11.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event (an IME action key) does what Enter does.
                if (event == null || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if(event == null || !event.isShiftPressed()) {
                        hideKeyboard(v);
                        // numbering by first sheet
                        Numbering.getInstance(Menu01Activity.this, (TableLayout) findViewById(R.id.project_table)).build(0);
                        return true;
                    } else {
                        return false;
                    }
                } else if(event.getKeyCode() == KeyEvent.KEYCODE_COMMA) {
                    return true;
                }
                return false;
            }
        });
        // Same key handling as column 0 but without renumbering.
        d16.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if(event == null || !event.isShiftPressed()) {
                        hideKeyboard(v);
                        return true;
                    } else {
                        return false;
                    }

                } else if(event.getKeyCode() == KeyEvent.KEYCODE_COMMA) {
                    return true;
                }
                return false;
            }
        });

        d16.setGravity(Gravity.CENTER);

        // Disabled-looking cells are the computed ones: columns 2 and 3 in the first row, and
        // columns 3 and 4 in later rows.
        if(sheet.size() == 0) {
            d13.setBackgroundResource(R.color.orange_disable_color);
            d14.setBackgroundResource(R.color.orange_disable_color);
        } else if(sheet.size() > 0) {
            d14.setBackgroundResource(R.color.orange_disable_color);
            d15.setBackgroundResource(R.color.orange_disable_color);
        }

        // add column
        newRow.addView(d11);
        newRow.addView(d12);
        newRow.addView(d13);
        newRow.addView(d14);
        newRow.addView(d15);
        newRow.addView(d16);
        newRow.addView(d17);
        newRow.addView(d18);

        // The array order is the column index that every other method uses (index 1 to 4 read by
        // getIHValues, 3 and 4 skipped by onClick, index 7 recolored on load), so the order of
        // addView and of this array must stay the same.
        int[] UIs = {
                d11.getId(),
                d12.getId(),
                d13.getId(),
                d14.getId(),
                d15.getId(),
                d16.getId(),
                d17.getId(),
                d18.getId()
        };

        // add UI array
        sheet.add(UIs);

        // refresh
        newRow.invalidate();

        return newRow;
    }

    // calculator start

    private void openCalcWindow(final View view) {
        // Shows the popup calculator for a sheet cell, starting from the cell's current text if
        // there is any.
        String oldValue = "";
        if(view instanceof TextView) {
            oldValue = ((TextView) view).getText().toString();
        }

        CalcPopup calcPopup = new CalcPopup(this);
        // Only message what 0 carries a result (a String in obj); it replaces the cell text, marks
        // the data edited and recomputes the whole sheet.
        calcPopup.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if(msg.what == 0) {
                    String result = (String) msg.obj;

                    if (view instanceof TextView) {
                        ((TextView) view).setText(result);
                        isEditedData = true;
                    } else if( view instanceof EditText) {
                        ((EditText) view).setText(result);
                        isEditedData = true;
                    }

                    // Recomputation runs after the text is set, because getIHValues reads the
                    // cells' current text.
                    sheetCalc(view);
                }
            }
        });

        // An empty cell opens the popup with no preset value.
        if(!TextUtils.isEmpty(oldValue)) {
            calcPopup.setOldValue(oldValue);
        }

        calcPopup.show();
    }

    /**
     * Walks the rows from the top, keeping a running value in current; it returns a 2 by (rows +
     * 1) array where row 0 holds each row's ihVal and row 1 holds current, and it also writes
     * columns 3, 4 and 7 back into the sheet.
     */
    private double[][] getIHValues() {
        double current = 0.0;

        // The arrays are one longer than the row count; only the first tagCount entries are
        // filled, the rest stay 0.0.
        double[][] IHValues = new double[2][sheet.size() + 1];
        double backsight= 0.0, foresight = 0.0, added_level = 0.0, added_minus = 0.0;

        int tagCount = 0;
        // Stops at the first row whose columns 1 to 4 are all empty; since columns 3 and 4 are
        // written here, a row filled on an earlier pass still counts as non-empty.
        for (int i =0; i < sheet.size(); i++) {
            int[] ids = sheet.get(i);
            View _backsight = findViewById(ids[1]);
            View _foresight = findViewById(ids[2]);
            View _added_level = findViewById(ids[3]);
            View _added_minus = findViewById(ids[4]);
            View _diffrent = findViewById(ids[6]);
            View _updown = findViewById(ids[7]);

            String sBacksight = ((TextView) _backsight).getText().toString();
            String sForesight = ((TextView) _foresight).getText().toString();
            String sAdded_level = ((TextView) _added_level).getText().toString();
            String sAdded_minus = ((TextView) _added_minus).getText().toString();
            String sDiffrent = ((TextView) _diffrent).getText().toString();

            // 빈 데이터는 처리하지 않는다.
            if (!TextUtils.isEmpty(sBacksight) ||
                    !TextUtils.isEmpty(sForesight) ||
                    !TextUtils.isEmpty(sAdded_level) ||
                    !TextUtils.isEmpty(sAdded_minus)
                    ) {

                // Values are reset for each row, so an empty cell counts as 0 and does not carry
                // over from the row above.
                backsight = 0.0;
                foresight = 0.0;
                added_level = 0.0;
                added_minus = 0.0;

                if (!TextUtils.isEmpty(sBacksight)) backsight = Double.parseDouble(sBacksight);
                if (!TextUtils.isEmpty(sForesight)) foresight = Double.parseDouble(sForesight);
                if (!TextUtils.isEmpty(sAdded_minus)) added_minus = Double.parseDouble(sAdded_minus);
                // added_level is taken from column 6, not column 3; column 3 is only written by
                // this method.
                if (!TextUtils.isEmpty(sDiffrent)) added_level = Double.parseDouble(sDiffrent);

                double ihVal = 0, fhVal = 0;
                // First row with a value in column 1: current = column 1 + column 4, so 1.5 and
                // 100.0 give 101.5, while ihVal stays 0. If the first row has no value in column
                // 1, current stays 0.
                if (i == 0  && (!TextUtils.isEmpty(sBacksight))) {
                    current = backsight + added_minus;
                } else if (i > 0) {

                    // Later rows: ihVal = current - column 2, and with a value in column 1,
                    // current becomes ihVal + column 1. From 101.5 with 1.2 and 0.8, ihVal is
                    // 100.3 and current 101.1; without column 1, current keeps 101.5.
                    if (!TextUtils.isEmpty(sForesight)) ihVal = current - foresight;
                    if (!TextUtils.isEmpty(sBacksight)) {
                        fhVal = ihVal + backsight;
                        current = fhVal;
                    }
                }

                // Results are stored at tagCount, which equals i here, because the loop breaks at
                // the first empty row instead of skipping it.
                IHValues[0][tagCount] = ihVal;
                IHValues[1][tagCount] = current;

                // Column 3 shows the new current only when column 1 has a value; otherwise it is
                // cleared.
                if( _added_level instanceof  TextView) {
                    if (!TextUtils.isEmpty(sBacksight)) {
                        ((TextView) _added_level).setText(String.valueOf(Common.toFixed(current, 4)));
                    } else {
                        ((TextView) _added_level).setText("");
                    }
                }

                // Column 4 in the first row is user input, so only later rows get ihVal written
                // into it.
                if (i != 0) {
                    if( _added_minus instanceof TextView) {
                        ((TextView) _added_minus).setText(String.valueOf(Common.toFixed(ihVal, 4)));
                        // Column 7 shows column 6 minus the rounded ihVal: 100.35 against 100.3
                        // gives a positive difference, shown in blue with a "+" sign; a negative
                        // one is red with "-", and exactly zero clears the cell.
                        double difrent = added_level - Common.toFixed(ihVal, 4);

                        String updown = "";

                        if (difrent > 0) {
                            updown = "+" + Common.toFixed(Math.abs(difrent), 4);

                            ((TextView) _updown).setText(updown);
                            ((TextView) _updown).setTextColor(getResources().getColor(R.color.sheet_blue));
                        } else if (difrent < 0) {
                            updown = "-" + Common.toFixed(Math.abs(difrent), 4);

                            ((TextView) _updown).setText(updown);
                            ((TextView) _updown).setTextColor(getResources().getColor(R.color.sheet_red));
                        } else {
                            ((TextView) _updown).setText("");
                        }

                        ((TextView) _updown).setTextSize(16);
                        _updown.invalidate();
                        myLog.d(TAG, "*** updown: " + updown);
                    } else {
                        ((TextView) _added_minus).setText("");
                    }

                }

                tagCount++;
            } else {
                // A fully empty row ends the pass, so rows below a gap are neither computed nor
                // updated.
                break;
            }
        }
        return IHValues;
    }

    /**
     * Recomputes the whole sheet from the top, whichever cell v is, and then searches the sheet
     * arrays for the row that holds v.
     */
    private void sheetCalc(View v) {
        if( sheet == null || sheet.size() <= 0) return;

        // The returned array is not read here; the effect is the text getIHValues writes into
        // columns 3, 4 and 7.
        double[][] IHValues = getIHValues();

        int sheet_index = -1;
        try {
            for (int i = 0; i < sheet.size(); i++) {
                for (int id : sheet.get(i)) {
                    if (v.getId() == id) {
                        sheet_index = i;
                        break;
                    }
                }
                if (sheet_index >= 0) return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // calculator end

    @Override
    public void onClick(View v) {

        // Decides whether v is a calculator-editable sheet cell by comparing its id against every
        // row's id array.
        boolean isInSheet = false;
        if( sheet != null && sheet.size() > 0) {
            for (int i = 0; i < sheet.size(); i++) {
                int[] ids = sheet.get(i);
                for (int c = 0; c < ids.length; c++) {
                    // Column 3 never counts, and column 4 counts only in the first row, matching
                    // the cells that getIHValues fills in.
                    if (c != 3 && !(c == 4 && i > 0)) {
                        if (v.getId() == ids[c]) {
                            isInSheet = true;
                            break;
                        }
                    }
                }

                if(isInSheet) {
                    break;
                }
            }
        }

        // 시트의 특정 필드를 클릭한 경우 키패드를 감춘다.
        if(isInSheet) {
            // The keyboard is hidden before the popup opens, so it does not cover the calculator.
            hideKeyboard(v);
            openCalcWindow(v);

            //데이터 변경처리
            isModify = true;
        }

        // Toolbar buttons are dispatched by their layout ids; sheet cells have generated ids and
        // are handled above.
        switch (v.getId()) {

            case R.id.d11:
            case R.id.d16:
                isModify = true;
                break;

            case R.id.menu01_calc_btn:
                toggleCalcLayout(true);
                break;
            case R.id.menu01_back_btn:
                myFinish();
                break;
            case R.id.menu01_new_btn:
                makeNewFile();
                break;

            // saveData checks isModify itself, so an unmodified sheet shows a message instead of a
            // save dialog.
            case R.id.menu01_save_btn:
                saveData(isModify);
                break;

            case R.id.menu01_open_btn:
                // The file list hands the chosen name back through the Messenger; that file is
                // loaded from the base folder the list shows.
                Intent fileListIntent = new Intent(this, FileManagerActivity.class);
                fileListIntent.putExtra("dataType", dataType);
                fileListIntent.putExtra("messenger", new Messenger(new Handler(message -> {
                    if (message.obj != null) {
                        resultFilePicker(new File(new FileHelper(this, dataType, null).getBaseDirectory(), (String) message.obj).getAbsolutePath());
                    }
                    return true;
                })));
                startActivity(fileListIntent);
                break;

            case R.id.menu01_del_btn:

                break;

            // With unsaved changes, the user chooses between exporting the current sheet and
            // picking a file; otherwise the picker opens directly, offering both the type-0
            // extension and this activity's data type.
            case R.id.menu01_excel_btn:
                if(isModify) {
                    chooseExportExcel();
                } else {
                    // RESULT_OPEN_FILEPICKER_TYPE tells whether the picker finished an export
                    // request or a sheet-open request, so one callback serves both.
                    openFilePicker(REQUEST_OPEN_TOEXCEL, new String[]{Constant.getOnlyExt(0), Constant.getOnlyExt(dataType)}, new CallMethodObject() {
                        @Override
                        public Object call() {
                            if (isSuccess()) {
                                String filepath = (String) getValue();
                                if (RESULT_OPEN_FILEPICKER_TYPE == REQUEST_OPEN_TOEXCEL) {
                                    resultFilePickerToExcel(filepath);
                                } else {
                                    resultFilePicker(filepath);
                                }
                            }
                            return null;
                        }
                    });
                }
                break;

            // Opens a file of this activity's data type into the sheet; the callback still checks
            // the request type like the export path does.
            case R.id.menu06_file_btn:
                openFilePicker(REQUEST_OPEN_TOSHEET, new String[]{Constant.getOnlyExt(dataType)}, new CallMethodObject() {
                    @Override
                    public Object call() {
                        if(isSuccess()) {
                            String filepath = (String) getValue();
                            if(RESULT_OPEN_FILEPICKER_TYPE == REQUEST_OPEN_TOEXCEL) {
                                resultFilePickerToExcel(filepath);
                            } else {
                                resultFilePicker(filepath);
                            }
                        }
                        return null;
                    }
                });
                break;
        }
    }
    /**
     * true toggles between the project header and the keypad calculator, rebuilding the keypad
     * each time it is shown; false always returns to the header.
     */
    private void toggleCalcLayout(boolean isPressed) {
        RelativeLayout _calc_dialog = (RelativeLayout) findViewById(R.id.calc_box);
        LinearLayout _project_set = (LinearLayout) findViewById(R.id.project_set);

        if(isPressed) {
            if(_project_set.getVisibility() == View.GONE) {
                _project_set.setVisibility(View.VISIBLE);
                _calc_dialog.setVisibility(View.GONE);
            } else {
                _project_set.setVisibility(View.GONE);
                _calc_dialog.setVisibility(View.VISIBLE);

                // Called on every show, so the display text and memory are reset each time the
                // keypad opens.
                setCalcUI();
            }
        } else {
            _project_set.setVisibility(View.VISIBLE);
            _calc_dialog.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves at once when nothing was edited; otherwise it finishes only if the dialog sends
     * ALERTDIALOG_RESULT_YES.
     */
    private void myFinish() {
        if (isEditedData) {
            alert(getResources().getString(R.string.question_editsheet_exit), false, new Handler(message -> {
                if (message.what == Constant.ALERTDIALOG_RESULT_YES) {
                    finish();
                }
                return true;
            }));
        } else {
            finish();
        }
    }

    /**
     * With a handler, the dialog offers Cancel, which only dismisses, and Yes, which sends
     * ALERTDIALOG_RESULT_YES; without one, it shows a single OK. isFinish makes the confirming
     * button also call myFinish afterwards.
     */
    private void alert(String message, final boolean isFinish, final Handler handler) {
        final CustomAlertDialogOld myDialog = new CustomAlertDialogOld(this);
        myDialog.setMessage(message);
        if(handler != null) {
            // Cancel sits on the positive button and Yes on the negative one; callers listen only
            // for the Yes message.
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
            myDialog.setNegativeButton(mContext.getResources().getString(R.string.btn_yes),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            // Callers such as sheetClear react to any message from this handler,
                            // so only the Yes button may send one.
                            handler.sendEmptyMessage(Constant.ALERTDIALOG_RESULT_YES);
                            if(isFinish) myFinish();
                        }
                    });
        } else {
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();

                            if(isFinish) myFinish();
                        }
                    });
        }

        myDialog.show();
    }

    /**
     * Three-way dialog: the neutral "sheet" button sends result_code[0] and the negative "file"
     * button sends result_code[1]; Cancel sends nothing.
     */
    private void chooseAlert(String message, final Handler handler, final int[] result_code) {
        final CustomAlertDialogOld myDialog = new CustomAlertDialogOld(this);
        myDialog.setMessage(message);
        if(handler != null) {
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
            // result_code must hold at least two codes; chooseExportExcel passes {0, 1}.
            myDialog.setNeutralButton(mContext.getResources().getString(R.string.btn_sheet),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            handler.sendEmptyMessage(result_code[0]);
                        }
                    });
            myDialog.setNegativeButton(mContext.getResources().getString(R.string.btn_file),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            handler.sendEmptyMessage(result_code[1]);
                        }
                    });
        } else {
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
        }
        myDialog.show();
    }

    /**
     * Keeps the label and currentFileName in step; the view may be null, the field is always set.
     */
    private void setFilename(String name) {
        if(filenameView != null) {
            filenameView.setText(name);
        }
        currentFileName = name;
    }

    /**
     * Empties every cell, resets the header fields to a blank name, the current time and a blank
     * engineer, and clears both edit flags.
     */
    private void clearSheetData() {
        if(sheet != null && sheet.size() > 0) {
            for (int[] ids : this.sheet) {
                for (int id : ids) {
                    final View view = findViewById(id);
                    if (view instanceof EditText) {
                        ((EditText) view).setText("");
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText("");
                    }
                }
            }
        }

        if(project_name != null) project_name.setText("");
        if(project_date != null) project_date.setText(Common.getDate("yyyy-MM-dd HH:mm"));
        if(project_enginer != null) project_enginer.setText("");

        // The flags are cleared after the fields are emptied, because setting text on the watched
        // EditTexts sets them back to true.
        isModify = false;
        isEditedData = false;
    }

    /**
     * Asks for confirmation only when isModify is set; once cleared, it sends message 0 to the
     * handler so callers can continue, and if the user cancels, nothing is sent.
     */
    private void sheetClear(final Handler handler) {
        if( isModify ) {
            // This handler clears on any message it receives, which relies on alert sending only
            // the Yes message.
            alert(getResources().getString(R.string.sheet_clear_message), false, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    clearSheetData();
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        } else {

            clearSheetData();
            if(handler != null) {
                handler.sendEmptyMessage(0);
            }

        }
    }

    /**
     * A new file is just a cleared sheet; currentFileName is left unchanged.
     */
    private void makeNewFile() {
        sheetClear(null);
    }

    /**
     * Save-dialog result: a non-empty name becomes the current file name before the data is
     * written to the chosen path.
     */
    @Override
    public void resultSaveFile(String path, String name) {
        super.resultSaveFile(path, name);
        myLog.d(TAG, "*** resultSaveFile: " + path + ", name=" + name);

        if(!TextUtils.isEmpty(name)) {
            setFilename(name);
        }
        saveDataAction(path);
    }

    /**
     * isNew is not read; the isModify check alone decides whether saving proceeds.
     */
    private void saveData(boolean isNew) {
        if(!isModify) {
            alert(getResources().getString(R.string.sheet_not_modify), false, null);
            return;
        }

        String title = "";
        if( project_name != null && !TextUtils.isEmpty( project_name.getText())) {
            title = project_name.getText().toString();
        }

        // The project title is offered as the default file name; the chosen location comes back
        // through resultSaveFile.
        saveFilePicker(title);
    }

    /**
     * Writes the header texts and every row's cell values through FileHelper, which receives the
     * id arrays and resolves the cells itself.
     */
    private void saveDataAction(String savePath) {
        String project = "";
        if(project_name != null) {
            project = project_name.getText().toString();
        }
        String rdate = "";
        if(project_date != null) {
            rdate = project_date.getText().toString();
        }
        String engineer = "";
        if(project_enginer != null) {
            engineer = project_enginer.getText().toString();
        }

        FileHelper fh = new FileHelper(Menu01Activity.this, dataType, null);
        fh.setSheetDescription(project, rdate, engineer);
        // With an empty path, FileHelper decides the location from currentFileName alone.
        if (!TextUtils.isEmpty(savePath)) {
            fh.saveFileData(Menu01Activity.this, sheet, savePath, currentFileName);
        } else {
            fh.saveFileData(Menu01Activity.this, sheet, currentFileName);
        }
    }

    /**
     * Loading first goes through sheetClear, so unsaved changes prompt before the file replaces
     * them, and nothing loads if the user cancels.
     */
    private void setLoadedDataToSheet(final ArrayList<String> rows, final String project, final String rdate, final String engineer) {

        sheetClear(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // All double quotes are stripped from the three header values before they are
                // shown.
                if(msg.what == 0) {
                    //헤더정보 설정 :제목, 일시, 담당자
                    if (project_name != null && !TextUtils.isEmpty(project))
                        project_name.setText(project.replaceAll("\"", ""));
                    if (project_date != null && !TextUtils.isEmpty(rdate))
                        project_date.setText(rdate.replaceAll("\"", ""));
                    if (project_enginer != null && !TextUtils.isEmpty(engineer))
                        project_enginer.setText(engineer.replaceAll("\"", ""));

                    //시트 데이터 처리
                    ArrayList<String[]> _rows = new ArrayList<>();
                    // Empty lines are dropped, so later file rows move up; split drops trailing
                    // empty fields, so "A,1.5,,,,,," yields only two values and the other six
                    // cells of that row stay cleared.
                    for (String row : rows) {
                        if (!TextUtils.isEmpty(row)) _rows.add(row.split(","));
                    }

                    if (_rows.size() > 0) {
                        int rowCount = 0;
                        // Rows beyond the 200 sheet rows are ignored, and sheet rows beyond the
                        // file's rows stay empty.
                        for (int[] ids : sheet) {
                            String[] cols = null;
                            if (_rows.size() > rowCount) {
                                cols = _rows.get(rowCount++);
                            }

                            if (cols != null) {
                                int colCount = 0;
                                View view = null;
                                for (int id : ids) {
                                    // Values are assigned by position, so column n of the file
                                    // lands in cell n of the row.
                                    if (cols.length > colCount) {
                                        view = findViewById(id);
                                        if (view instanceof EditText) {
                                            ((EditText) view).setText(cols[colCount++]);
                                        } else if (view instanceof TextView) {
                                            ((TextView) view).setText(cols[colCount++]);
                                        }

                                        // colCount reaches 8 only after the eighth value is
                                        // written, so this recolors the difference cell: positive
                                        // text turns blue, negative red, zero or empty is cleared.
                                        if (colCount == 8) {
                                            TextView updown = (TextView) view;
                                            String ud_text = updown.getText().toString();

                                            double ud_calculate = 0;
                                            if (!TextUtils.isEmpty(ud_text)) {
                                                ud_calculate = Common.eval(ud_text);
                                            }

                                            if (ud_calculate > 0) {
                                                updown.setTextColor(getResources().getColor(R.color.sheet_blue));
                                            } else if (ud_calculate < 0) {
                                                updown.setTextColor(getResources().getColor(R.color.sheet_red));
                                            } else {
                                                updown.setText("");
                                            }
                                            updown.setTextSize(16);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Loads the file at this path through FileHelper and puts it into the sheet; the loaded sheet
     * is marked edited, because filling columns 0 and 5 fires their watchers.
     */
    @Override
    public void resultFilePicker(String file) {
        super.resultFilePicker(file);

        FileHelper fh = new FileHelper(this, dataType, null);
        FileHelper.SheetData sheetData = fh.loadFileData(file);
        setLoadedDataToSheet(sheetData.getData(), sheetData.getProject(), sheetData.getRdate(), sheetData.getEngineer());
    }

    /**
     * Hands the file to an external viewer through a content URI with the spreadsheet MIME type;
     * the read grant is added from API 24 on.
     */
    @Override
    public void resultFilePickerToExcel(String file) {
        super.resultFilePickerToExcel(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Uri mUri = Common.getUriToCSV(this, file);
        if(mUri != null) {
            myLog.e(TAG, "*** resultFilePickerToExcel: " + mUri.toString());

            intent.setDataAndType(mUri, "application/vnd.ms-excel");
            // Checks that some app can handle the intent before starting it, so a missing viewer
            // shows a message instead of failing.
            if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
                startActivity(intent);
            } else {
                alert(getResources().getString(R.string.filemanager_cantopen), false, null);
            }
        } else {
            Toast.makeText(this, "Can not open file!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Export choice for an edited sheet: 0 writes the current sheet and lets excelHandler open the
     * result, 1 lets the user pick an existing file.
     */
    private void chooseExportExcel() {
        chooseAlert(getResources().getString(R.string.choose_export_type), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        // 시트 데이터를 내보낸다.
                        String project = "";
                        if(project_name != null) {
                            project = project_name.getText().toString();
                        }
                        String rdate = "";
                        if(project_date != null) {
                            rdate = project_date.getText().toString();
                        }
                        String engineer = "";
                        if(project_enginer != null) {
                            engineer = project_enginer.getText().toString();
                        }

                        // This FileHelper gets excelHandler, so its result goes on to
                        // resultFilePickerToExcel.
                        FileHelper fh = new FileHelper(Menu01Activity.this, dataType, excelHandler);
                        fh.setSheetDescription(project, rdate, engineer);

                        // The project title becomes the file name, or "unknown" when the title is
                        // empty.
                        String filename = "unknown";
                        if(!TextUtils.isEmpty(project)) filename = project;
                        fh.saveFileData(Menu01Activity.this, sheet, filename);

                        break;

                    case 1:
                        // 파일 데이터를 내보낸다.
                        openFilePicker(REQUEST_OPEN_TOEXCEL, new String[]{Constant.getOnlyExt(0), Constant.getOnlyExt(dataType)}, new CallMethodObject() {
                            @Override
                            public Object call() {
                                if(isSuccess()) {
                                    String filepath = (String) getValue();
                                    if(RESULT_OPEN_FILEPICKER_TYPE == REQUEST_OPEN_TOEXCEL) {
                                        resultFilePickerToExcel(filepath);
                                    } else {
                                        resultFilePicker(filepath);
                                    }
                                }
                                return null;
                            }
                        });
                        break;
                }

            }
        }, new int[] {0, 1});
    }


    private void myExportFile(String excelFileName) {
        FileHelper fh = new FileHelper(Menu01Activity.this, dataType, excelHandler);
        fh.openCSVFile(this);
    }

    /**
     * Receives the exported file name under "result" in the message data and opens it in an
     * external viewer; an empty name shows an error alert instead.
     */
    final Handler excelHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fname = msg.getData().getString("result");
            myLog.d(TAG, "-- excel: " + fname);

            if(!TextUtils.isEmpty(fname)) {
                resultFilePickerToExcel(fname);
            } else {
                alert("File not handle!", false, null);
            }
        }
    };

    /**
     * Works from any view in this window, since only its window token is used.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only the spreadsheet-viewer request is handled; other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case EXCEL_DATA_RESULT:
                if(resultCode == Activity.RESULT_OK && data != null) {
                    int viewId = data.getIntExtra("view_id", 0);
                    String value = data.getStringExtra("value");

                    // Non-numeric values are rejected with a toast, and a missing view_id (0) is
                    // ignored, since generated ids start at 1.
                    if(Common.isNumeric(value)) {
                        if(viewId > 0) {
                            View view = findViewById(viewId);
                            if (view instanceof TextView) {
                                ((TextView) view).setText(value);
                            } else if ( view instanceof EditText) {
                                ((EditText) view).setText(value);
                            }

                            // The picked value counts as input, so the whole sheet is recomputed
                            // as after a calculator entry.
                            sheetCalc(view);
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_data), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Same confirmation rule as myFinish, but it leaves through the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isEditedData) {
            alert(getResources().getString(R.string.question_editsheet_exit), false, new Handler(message -> {
                if (message.what == Constant.ALERTDIALOG_RESULT_YES) {
                    // Runs only after the user confirms with Yes.
                    super.onBackPressed();
                }
                return true;
            }));
        } else {
            super.onBackPressed();
        }
    }

    // 가상 버튼을 눌렀을때 사운드 또는 진동을 처리하는 클래스
    class clickVibe implements Runnable
    {
        /**
         * Key id that decides which sound is played; other ids get the standard click.
         */
        int mKeyCode;
        public clickVibe(int keycode)
        {
            mKeyCode = keycode;
        }
        /**
         * Plays a key-specific sound in normal ringer mode; in silent or vibrate mode it vibrates
         * with vibe_pattern instead, and any error is only printed.
         */
        public void run()
        {
            try{
                AudioManager audio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
                if( audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL )	// 현재 벨소리 모드 확인
                {
                    switch(mKeyCode)
                    {
                        case R.id.calc_back:
                        case R.id.calc_clear:
                            playClickSound(audio, AudioManager.FX_KEYPRESS_DELETE);
                            break;

                        case -4:
                        case R.id.calc_enter:
                        case R.id.calc_equls:
                            playClickSound(audio, AudioManager.FX_KEYPRESS_RETURN);
                            break;

                        case R.id.calc_minus:
                        case R.id.calc_plus:
                        case R.id.calc_dot:
                            playClickSound(audio, AudioManager.FX_KEYPRESS_SPACEBAR);
                            break;

                        default:
                            // 그외 모든 키
                            playClickSound(audio, AudioManager.FX_KEYPRESS_STANDARD);
                            break;
                    }

                }
                else
                {
                    Vibrator vb = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // Pattern {0, 15} means no delay and a 15 ms buzz; repeat index -1 plays it
                    // once.
                    vb.vibrate(vibe_pattern, -1 );				// 패턴 진동
                }
            } catch (Throwable e) {e.printStackTrace();}
        }
    }

    // 각 패턴별 진동 타이머(miliSec)
    // { 대기시간, 진동시간, 대기시간, 진동시간 ...}
    final long[] vibe_pattern = {	0, 15};

    /**
     * Hides the keyboard and consumes the action only for Done; every other action is left to the
     * default handling.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    // 각 버튼별 효과음
    private void playClickSound(final AudioManager am_, final int soundNo) {
        // Posted to the UI thread so that it can be called from the background threads these
        // effect runnables use.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                am_.playSoundEffect(soundNo);
            }
        });
    }

    /**
     * Reads the configured button effect once, when constructed: 0 plays a click at the current
     * system volume, 1 vibrates for 200 ms, and any other value does nothing.
     */
    class playButtonEffect implements Runnable
    {
        int PUSH_EFFECT = 0;
        public playButtonEffect(Context mContext)
        {
            PUSH_EFFECT = Common.getButtonEffect(Menu01Activity.this);
        }

        public void run()
        {
            //function for playing the sound or vibration effect
            switch(PUSH_EFFECT)
            {
                case 0:		//sound effect
                    // Volume is the system stream ratio, so level 5 of a maximum of 7 plays at
                    // about 0.71.
                    am.playSoundEffect(AudioManager.FX_KEY_CLICK, am.getStreamVolume(AudioManager.STREAM_SYSTEM) / (float) am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
                    break;
                case 1:		//vibrate
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200); // Vibrate method for below API Level 26
                    }
                    break;
            }
        }
    }

    /* Calculator Control */
    private void setCalcUI() {
        // Rebuilds the keypad listeners; the display holds a plain expression string that is
        // evaluated by Common.eval only on "=" and "M".
        final TextView calc_result_text = (TextView) findViewById(R.id.calc_result_text);
        final TextView calc_m_text = (TextView) findViewById(R.id.calc_m_text);

        // Memory starts at zero each time the keypad is shown, but the memory label keeps its old
        // text until M or MC updates it.
        memoryValue = 0;
        calc_result_text.setText("");

        View.OnClickListener calcListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each key edits a copy of the display text, which is written back at the end of
                // the click.
                StringBuffer resultValue = new StringBuffer(calc_result_text.getText().toString());
                switch (view.getId()) {
                    case R.id.calc_close:
                        toggleCalcLayout(false);
                        break;

                    case R.id.calc_0:
                        resultValue.append("0");
                        break;
                    case R.id.calc_1:
                        resultValue.append("1");
                        break;
                    case R.id.calc_2:
                        resultValue.append("2");
                        break;
                    case R.id.calc_3:
                        resultValue.append("3");
                        break;
                    case R.id.calc_4:
                        resultValue.append("4");
                        break;
                    case R.id.calc_5:
                        resultValue.append("5");
                        break;
                    case R.id.calc_6:
                        resultValue.append("6");
                        break;
                    case R.id.calc_7:
                        resultValue.append("7");
                        break;
                    case R.id.calc_8:
                        resultValue.append("8");
                        break;
                    case R.id.calc_9:
                        resultValue.append("9");
                        break;
                    case R.id.calc_clear:
                        resultValue.setLength(0);
                        break;
                    case R.id.calc_plus:
                        // An operator is refused right after "+", "-" or "."; on an empty display
                        // it is accepted, so an expression may start with a sign.
                        if (!resultValue.toString().endsWith("+") && !resultValue.toString().endsWith("-") && !resultValue.toString().endsWith(".")) {
                            resultValue.append("+");
                        }
                        break;

                    case R.id.calc_minus:
                        if (!resultValue.toString().endsWith("+") && !resultValue.toString().endsWith("-") && !resultValue.toString().endsWith(".")) {
                            resultValue.append("-");
                        }
                        break;

                    case R.id.calc_back:
                        if (resultValue.length() > 0) resultValue.setLength(resultValue.length() - 1);
                        break;

                    case R.id.calc_dot:
                        // A dot is allowed only if the last number has none and the text does not
                        // end in an operator: "12.5+3" becomes "12.5+3.", while "12.5" is left
                        // unchanged.
                        String[] rt = resultValue.toString().split("[-+]");
                        if (rt != null && rt.length > 0 && !rt[rt.length - 1].contains(".")) {
                            if (!resultValue.toString().endsWith("+") && !resultValue.toString().endsWith("-")) {
                                resultValue.append(".");
                            }
                        }
                        break;

                    case R.id.calc_equls:
                        if(resultValue.length() > 0) {
                            try {
                                // On an evaluation error, the exception is caught before the text
                                // is cleared, so the expression stays on the display.
                                double result = Common.eval(resultValue.toString());
                                resultValue.setLength(0);
                                resultValue.append(Common.toFixed(result, 4));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case R.id.calc_m:
                        // As with the "=" key, an incomplete expression leaves the display and the memory as they are.
                        try {
                            // Stores the evaluated value rounded by toFixed; a failed evaluation
                            // breaks before the label is updated.
                            memoryValue = Common.toFixed(Common.eval(resultValue.toString()), 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        calc_m_text.setText(String.valueOf(memoryValue));
                        break;
                    case R.id.calc_mc:
                        memoryValue = 0;
                        calc_m_text.setText(String.valueOf(memoryValue));
                        break;
                    case R.id.calc_mr:
                        // Recall appends the memory only when it is above zero, so negative or
                        // zero memory is never recalled; with memory 2.5, "10+" becomes "10+2.5"
                        // and "10" becomes "102.5".
                        if(memoryValue > 0) {
                            resultValue.append(memoryValue);
                        }
                        break;
                }

                calc_result_text.setText(resultValue.toString());
            }
        };

        View.OnTouchListener calcListener2 = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)	//Finger Down state
                {
                    // A new thread is started on each touch-down; playButtonEffect only triggers a
                    // short effect, and the click itself is left to the click listener.
                    new Thread(new playButtonEffect(mContext)).start();
                }
                return false;
            }
        };

        // Every key gets both the click handler and the touch handler for the feedback effect; the
        // close key gets only the click handler.
        int[] keypads = { R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4, R.id.calc_5,
                R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9, R.id.calc_0, R.id.calc_clear,
                R.id.calc_plus, R.id.calc_minus, R.id.calc_back, R.id.calc_dot, R.id.calc_equls,
                R.id.calc_m, R.id.calc_mr, R.id.calc_mc
        };

        findViewById(R.id.calc_close).setOnClickListener(calcListener);
        for(int keypad : keypads) {
            findViewById(keypad).setOnClickListener(calcListener);
            findViewById(keypad).setOnTouchListener(calcListener2);
        }
    }

    /**
     * Calculator memory, reset to 0 whenever setCalcUI runs.
     */
    double memoryValue;

    /**
     * Shows or hides a 100 by 100 pixel spinner centered in rootLayout, reusing one ProgressBar.
     */
    public void setProgress(boolean value) {
        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        if(progressBar == null) progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        if(value) {
            rootLayout.addView(progressBar, params);
        } else {
            rootLayout.removeView(progressBar);
        }
    }
}
