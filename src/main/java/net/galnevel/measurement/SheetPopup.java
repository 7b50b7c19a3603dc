/*
 * Shows a dimmed popup window in one of two modes, chosen in onCreate through checkType. When the
 * launching intent carries a Menu03Data, the popup computes a table of coordinate rows: the start
 * point, then evenly spaced points along a line, a circular arc or a clothoid, then an end point.
 * In that mode it offers save, file export through FileHelper, and close. Otherwise it lists the
 * saved sheets of the intent's dtype from the SheetDataHelper database. In sheet mode every row
 * passes through addViewRow, which adds the row to the screen and also to resultDataArrayList, the
 * list that saveExcelFile writes. In list mode a tap hands the chosen sheet back to the caller
 * through setResult, and a long press asks before deleting the sheet and rebuilding the list.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.galnevel.measurement.db.ResultData;
import net.galnevel.measurement.db.SheetData;
import net.galnevel.measurement.db.SheetDataHelper;
import net.galnevel.measurement.file.FileHelper;
import net.galnevel.measurement.widget.JsonUtils;
import net.galnevel.measurement.widget.myLog;

/**
 * Hosts both modes and is its own click listener for the footer buttons of either layout; onClick
 * tells the buttons apart by view id.
 */
public class SheetPopup extends Activity implements View.OnClickListener {
    /**
     * Log tag for the myLog debug lines that trace each computed point.
     */
    private String TAG = SheetPopup.class.getSimpleName();

    /**
     * Base context set in onCreate; addViewRow and getView use it to get the layout inflater for
     * row views.
     */
    private Context mContext;

    /**
     * Input parameters for the sheet. A non-null value selects sheet mode and null selects list
     * mode; it is read in checkType and used by both calculators and by saveData.
     */
    private Menu03Data menu03Data;
    /**
     * Sheet category from the intent extra "dtype", defaulting to MENU03_TYPE_DIRECT. It is saved
     * with each sheet, filters the list, and is passed back as the "action" extra in loadData.
     */
    private int DTYPE;

    /**
     * Axis-order flag from the "type_en" preference. True routes the computation to calculatorEN,
     * and the flag is also passed to Common.toggleTI for the header labels.
     */
    private boolean typeEN = false;

    /**
     * Formats every displayed coordinate with at most four decimals and no trailing zeros. For
     * example, 12.30000 shows as 12.3 and 5.123456 as 5.1235.
     */
    private DecimalFormat df;

    /**
     * Saved sheets shown in list mode; each setListView call clears and refills it.
     */
    private ArrayList<SheetData> sheetDataArrayList;
    /**
     * Every row passed to addViewRow, in display order. saveExcelFile writes this list, so it must
     * stay in step with the rows added to sheet_box.
     */
    private ArrayList<ResultData> resultDataArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getBaseContext();

        // Applies a new set of window attributes that dims whatever lies behind this activity by
        // 0.7, so the window appears as a popup over the previous screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        getWindow().setAttributes(params);

        // Both lists are created before checkType runs, because setListView and addViewRow add to
        // them at once.
        sheetDataArrayList = new ArrayList<SheetData>();
        resultDataArrayList = new ArrayList<ResultData>();

        df = new DecimalFormat("#.####");

        typeEN = Common.getSharedPreferencesBoolean("type_en", this);

        // Picks the mode and sets the content view; nothing above touches views, because no layout
        // exists until this call.
        checkType();
    }

    /**
     * Reads the launch extras and picks the layout. In sheet mode setSheetView must run before
     * setUI, because setUI looks up the name field and buttons inside the layout that setSheetView
     * installs; in the other order those lookups would find nothing.
     */
    private void checkType() {
        if (getIntent() != null) {
            menu03Data = (Menu03Data) getIntent().getSerializableExtra("menu03Data");
            // The dtype is read in both modes: the list uses it as a filter and saveData stores
            // it.
            DTYPE = getIntent().getIntExtra("dtype", Menu03Data.MENU03_TYPE_DIRECT);
        }

        if (menu03Data != null) {
            setSheetView();
            setUI();
        } else {
            setListView();
        }
    }

    /**
     * Wires the sheet-mode controls: keyboard handling for the name field, plus the save, export
     * and close buttons, all of which are handled in onClick.
     */
    private void setUI() {
        EditText sheetName = (EditText) findViewById(R.id.sheet_name);
        setEditTextEvent(sheetName);

        Button cmdSave = (Button) findViewById(R.id.sheet_cmd_save);
        Button cmdExcel = (Button) findViewById(R.id.sheet_cmd_excel);
        Button cmdClose = (Button) findViewById(R.id.sheet_cmd_close);

        cmdSave.setOnClickListener(this);
        cmdExcel.setOnClickListener(this);
        cmdClose.setOnClickListener(this);
    }

    /**
     * Adds a text watcher whose callbacks are empty, and an editor-action listener that finishes
     * input on search, done or an Enter key-down by hiding the soft keyboard and consuming the
     * action.
     */
    private void setEditTextEvent(EditText mEdit) {
        mEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // The IME action ids are tested first, so the key event is read only when
                    // neither id matched. Any exception raised while reading it lands in the
                    // catch, and the action is left unhandled by returning false.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_COMMA) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Installs the sheet layout and fills sheet_box with rows in order: a start row from point 1,
     * the intermediate points from the chosen calculator, then an end row at the coordinates the
     * calculator returns. The row titles depend on the data type; an unknown type keeps the
     * direct-line titles that are set before the switch.
     */
    private void setSheetView() {
        this.setContentView(R.layout.menu03_sheet);
        LinearLayout sheet_box = (LinearLayout) findViewById(R.id.sheet_box);

        if (menu03Data != null) {
            if (!TextUtils.isEmpty(menu03Data.getSheetName())) {
                EditText sheetName = (EditText) findViewById(R.id.sheet_name);
                // Pre-fills the name of a sheet that was loaded from the list, then hides the
                // keyboard so the popup opens showing the table.
                sheetName.setText(menu03Data.getSheetName());
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(sheetName.getWindowToken(), 0);
            }

            double xn1 = menu03Data.getXn1();
            double ye1 = menu03Data.getYe1();

            String sTit = getResources().getString(R.string.func11_sheet_s_tit);
            String eTit = getResources().getString(R.string.func11_sheet_e_tit);
            switch (menu03Data.getDataType()) {
                case Menu03Data.MENU03_TYPE_DIRECT:
                    sTit = getResources().getString(R.string.func11_sheet_s_tit);
                    eTit = getResources().getString(R.string.func11_sheet_e_tit);
                    break;
                case Menu03Data.MENU03_TYPE_CURVE_RIGHT:
                    sTit = getResources().getString(R.string.func12_sheet_s_tit);
                    eTit = getResources().getString(R.string.func12_sheet_e_tit);
                    break;
                case Menu03Data.MENU03_TYPE_CURVE_LEFT:
                    sTit = getResources().getString(R.string.func13_sheet_s_tit);
                    eTit = getResources().getString(R.string.func13_sheet_e_tit);
                    break;
                case Menu03Data.MENU03_TYPE_CLOTH_RIGHT:
                    sTit = getResources().getString(R.string.func14_sheet_s_tit);
                    eTit = getResources().getString(R.string.func14_sheet_e_tit);
                    break;
                case Menu03Data.MENU03_TYPE_CLOTH_LEFT:
                    sTit = getResources().getString(R.string.func15_sheet_s_tit);
                    eTit = getResources().getString(R.string.func15_sheet_e_tit);
                    break;
                case Menu03Data.MENU03_TYPE_DIRECT_SECTION:
                    sTit = getResources().getString(R.string.func16_sheet_s_tit);
                    eTit = getResources().getString(R.string.func16_sheet_e_tit);
                    break;
                default:
                    break;
            }

            // Relabels the two column headers through Common.toggleTI using the current axis flag.
            // If a lookup or cast fails, the error is ignored and that header keeps its layout
            // text.
            int[] rows = {R.id.menu03_sheet_ti_x, R.id.menu03_sheet_ti_y};
            for (int i = 0, len = rows.length; i < len; i++) {
                try {
                    TextView ti = (TextView) findViewById(rows[i]);
                    ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
                } catch (Exception e1) {
                }
            }


            // Both branches add the same start row; only the calculator differs. The end row uses
            // whatever point the calculator returns, which for the clothoid cases is the stored
            // point 3.
            if (typeEN) {
                // 기점 데이터
                sheet_box.addView(addViewRow(new ResultData(sTit, df.format(xn1), df.format(ye1))));

                // 계산
                double[] edP;
                edP = calculatorEN(sheet_box);
                sheet_box.addView(addViewRow(new ResultData(eTit, df.format(edP[0]), df.format(edP[1]))));

            } else {

                // 기점 데이터
                sheet_box.addView(addViewRow(new ResultData(sTit, df.format(xn1), df.format(ye1))));

                // 계산
                double[] edP;
                edP = calculatorNE(sheet_box);
                sheet_box.addView(addViewRow(new ResultData(eTit, df.format(edP[0]), df.format(edP[1]))));
            }
        }
    }

    /**
     * Adds one row per intermediate point to sheet_box and returns the end point as {xn, ye}.
     * Bearings here are atan2(ye difference, xn difference): angles are measured from the xn axis,
     * increasing an angle turns from xn toward ye, and offsets are applied as xn + r·cos, ye +
     * r·sin. Row numbers start at 1. The end point is point 2 for lines and arcs; the clothoid
     * branches do not reassign it, so they return the stored point 3.
     */
    private double[] calculatorNE(LinearLayout sheet_box) {
        double xn1 = menu03Data.getXn1();
        double ye1 = menu03Data.getYe1();
        double xn2 = menu03Data.getXn2();
        double ye2 = menu03Data.getYe2();
        double xn3 = menu03Data.getXn3();
        double ye3 = menu03Data.getYe3();

        double pa = menu03Data.getPa();
        double lm = menu03Data.getLm();
        double im = menu03Data.getIm();

        switch (menu03Data.getDataType()) {
            // points at spacing pa along the line from point 1 to point 2
            case Menu03Data.MENU03_TYPE_DIRECT:
            // Data types not listed fall through to this straight-line case.
            default: {
                double dist = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                double adistF = (dist / pa);
                // Rounds up: the int cast truncates, and one is added when a fraction remains.
                // With dist 25 and pa 10, adistF is 2.5 and adist is 3, so the loop runs for i = 1
                // and 2 and gives points at 10 and 20. With dist 30, adist is also 3, and the
                // point at 30 is left to the end row. The fraction is tested after a float cast,
                // so a remainder below float precision counts as none; a quotient of zero or less
                // gives no intermediate rows.
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                // Converts to degrees and straight back, so theta ends up as the bearing in
                // radians, unchanged apart from rounding.
                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta * Math.PI / 180;

                // One spacing step as an xn, ye offset. The first point lies one step from point
                // 1, and each loop pass adds the same offset again.
                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double ox = xn1 + cos_;
                double oy = ye1 + sin_;
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    ox += cos_;
                    oy += sin_;
                }

                // The end row for a line is point 2 itself, not the last stepped point.
                xn3 = xn2;
                ye3 = ye2;
                break;
            }

            // points at spacing lm along a circular arc of radius pa
            case Menu03Data.MENU03_TYPE_CURVE_RIGHT: {
                // Chord length from point 1 to point 2, rounded to six decimals through
                // Common.toFixed before it feeds acos.
                double distJ = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                distJ = Common.toFixed(distJ, 6);

                // acos(distJ² / (2·distJ·pa)) equals acos(distJ / 2pa), so 180 − 2·acos(distJ/2pa)
                // is the central angle, in degrees, of a chord of length distJ on a circle of
                // radius pa, and arcX is its arc length. Example: pa 10 and distJ 10 give
                // acos(0.5) = 60, a tempAngle of 60 and an arcX of about 10.472. A chord longer
                // than 2·pa makes acos return NaN.
                double tempAngle = 180.0 - (Math.acos(((Math.pow(distJ, 2)) / (2 * distJ * pa)))) * 180 / Math.PI * 2;
                double arcX = ((2 * Math.PI * pa) * tempAngle) / 360;

                // A zero im falls back to that computed arc length. Otherwise im, divided by lm
                // and rounded up as in the line case, sets how many points are placed.
                if (im == 0)
                    im = arcX;
                double adistF = (im / lm);
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                double tempAngle1 = 0.0;
                // The law-of-cosines term reduces to acos(distJ / 2pa), the angle between the
                // chord and the radius from point 1 to the circle's centre. When im exceeds half
                // the circumference, π·pa, the sign flips, which puts the centre on the other side
                // of the chord.
                if (im > (Math.PI * pa))
                    tempAngle1 = -((Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI);
                else
                    tempAngle1 = (Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI;

                // Rotating the chord bearing by tempAngle1 and stepping pa out from point 1 gives
                // the centre (nxn2, nye2), rounded to seven decimals.
                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta + tempAngle1;
                theta = theta * Math.PI / 180;

                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double nxn2 = Common.toFixed((xn1 + cos_), 7);
                double nye2 = Common.toFixed((ye1 + sin_), 7);

                // Point 2 is kept as the end point returned at the bottom of the method.
                double nxn3 = xn2;
                double nye3 = ye2;

                // Bearing from the centre back to point 1, which is the angular position the
                // stepping starts from.
                tempAngle = Math.atan2((ye1 - nye2), (xn1 - nxn2)) * 180 / Math.PI;

                // 2·asin(lm / 2pa) is the central angle whose chord is lm, so consecutive points
                // are lm apart in a straight line. Example: pa 10 and lm 5 give asin(0.25) ≈
                // 14.478, so the step is ≈ 28.955 degrees. An lm larger than 2·pa makes asin NaN.
                double tempAngle2 = Math.asin((lm / (pa * 2))) * 180 / Math.PI;
                tempAngle2 = 2 * tempAngle2;

                // Adding the step turns from the xn axis toward the ye axis about the centre. Each
                // point is recomputed from the centre and rounded to four decimals, so rounding
                // does not build up from step to step.
                tempAngle = (tempAngle + tempAngle2);
                theta = Math.PI * tempAngle / 180;
                cos_ = pa * Math.cos(theta);
                sin_ = pa * Math.sin(theta);

                double ox = Common.toFixed((nxn2 + cos_), 4);
                double oy = Common.toFixed((nye2 + sin_), 4);

                myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                // Shows adist − 1 points; the position computed after the last pass is not shown,
                // because the end row is point 2.
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    tempAngle = tempAngle + tempAngle2;
                    theta = Math.PI * tempAngle / 180;
                    cos_ = pa * Math.cos(theta);
                    sin_ = pa * Math.sin(theta);

                    ox = Common.toFixed((nxn2 + cos_), 4);
                    oy = Common.toFixed((nye2 + sin_), 4);
                }

                xn3 = nxn3;
                ye3 = nye3;
                break;
            }

            // points at spacing lm along a circular arc of radius pa, turning the other way
            case Menu03Data.MENU03_TYPE_CURVE_LEFT: {
                double distJ = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                distJ = Common.toFixed(distJ, 6);

                double tempAngle = 180.0 - (Math.acos(((Math.pow(distJ, 2)) / (2 * distJ * pa)))) * 180 / Math.PI * 2;
                double arcX = ((2 * Math.PI * pa) * tempAngle) / 360;

                if (im == 0)
                    im = arcX;
                double adistF = (im / lm);
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                // Mirrors the previous case: the sign choice for the chord-to-radius angle is
                // reversed and the step angle is subtracted, so the points run around the centre
                // the other way.
                double tempAngle1 = 0.0;
                if (im > (Math.PI * pa))
                    tempAngle1 = (Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI;
                else
                    tempAngle1 = -((Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI);

                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta + tempAngle1;
                theta = theta * Math.PI / 180;

                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double nxn2 = Common.toFixed((xn1 + cos_), 7);
                double nye2 = Common.toFixed((ye1 + sin_), 7);

                double nxn3 = xn2;
                double nye3 = ye2;

                tempAngle = Math.atan2((ye1 - nye2), (xn1 - nxn2)) * 180 / Math.PI;

                double tempAngle2 = Math.asin((lm / (pa * 2))) * 180 / Math.PI;
                tempAngle2 = 2 * tempAngle2;

                // Subtracting turns from the ye axis toward the xn axis, the reverse of the
                // previous case.
                tempAngle = (tempAngle - tempAngle2);
                theta = Math.PI * tempAngle / 180;
                cos_ = pa * Math.cos(theta);
                sin_ = pa * Math.sin(theta);

                double ox = Common.toFixed((nxn2 + cos_), 4);
                double oy = Common.toFixed((nye2 + sin_), 4);

                myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    tempAngle = tempAngle - tempAngle2;
                    theta = Math.PI * tempAngle / 180;
                    cos_ = pa * Math.cos(theta);
                    sin_ = pa * Math.sin(theta);

                    ox = Common.toFixed((nxn2 + cos_), 4);
                    oy = Common.toFixed((nye2 + sin_), 4);
                }

                xn3 = nxn3;
                ye3 = nye3;
                break;
            }

            // points at spacing lm along a clothoid with parameter pa (series expansion)
            case Menu03Data.MENU03_TYPE_CLOTH_RIGHT: {
                // The point count is im / lm rounded up. im is used as given, with no zero
                // fallback as in the arc cases, so an im of zero yields no intermediate points.
                double clp = im / lm;
                int pcount = (int) clp + (((float) clp - (int) clp) != 0 ? 1 : 0);

                // Bearing from point 1 to point 2, used as the tangent direction from which the
                // spiral's local offsets are rotated.
                double aaa2 = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                // bbb = pa²/lm is the radius at arc length lm, from the clothoid relation pa² =
                // radius · length. newMx and newMy are the truncated series for the local tangent
                // and normal offsets at that length. Example: pa 100 and lm 10 give bbb 1000,
                // newMx ≈ 9.999975 and newMy ≈ 0.016667.
                double bbb = Math.pow(pa, 2) / lm;
                double newMx = (1 - Math.pow(lm, 2) / (40 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (3456 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (599040 * Math.pow(bbb, 6))) * lm;
                double newMy = (Math.pow(lm, 2) / (6 * bbb)) * (1 - Math.pow(lm, 2) / (56 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (7040 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (1612800 * Math.pow(bbb, 6)));

                // The local offset is turned into a distance, rounded to six decimals, and an
                // angle aaa1. That angle is added to the tangent bearing so the point can be
                // placed from point 1 in world coordinates, rounded to four decimals.
                double straggl = Math.sqrt(Math.pow(newMx, 2) + Math.pow(newMy, 2));
                straggl = Common.toFixed(straggl, 6);
                double aaa1 = Math.atan2(newMy, newMx) * 180 / Math.PI;
                double asss = (aaa2 + aaa1) * Math.PI / 180;
                double sncX = straggl * Math.cos(asss);
                double sncY = straggl * Math.sin(asss);
                double startX = Common.toFixed(xn1 + sncX, 4);
                double startY = Common.toFixed(ye1 + sncY, 4);

                // nlm is the arc length of the next point. Each pass shows the current point, then
                // computes the next one at nlm + lm using the radius pa²/nlm for that length; the
                // point computed after the last pass is not shown.
                double nlm = lm;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + startX + ", oy:" + startY + ", ex:" + xn3 + ", ey:" + ye3);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(startX), df.format(startY))));

                    nlm += lm;
                    double newbbb = Math.pow(pa, 2) / nlm;

                    double centX = (1 - Math.pow(nlm, 2) / (40 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (3456 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (599040 * Math.pow(newbbb, 6))) * nlm;
                    double centY = Math.pow(nlm, 2) / (6 * newbbb) * (1 - Math.pow(nlm, 2) / (56 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (7040 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (1612800 * Math.pow(newbbb, 6)));
                    double centDist = Math.sqrt(Math.pow(centX, 2) + Math.pow(centY, 2));
                    centDist = Common.toFixed(centDist, 6);
                    double centBng = Math.atan2(centY, centX) * 180 / Math.PI;
                    centBng = (aaa2 + centBng) * Math.PI / 180;

                    double centPx = centDist * Math.cos(centBng);
                    double centPy = centDist * Math.sin(centBng);

                    startX = Common.toFixed(xn1 + centPx, 4);
                    startY = Common.toFixed(ye1 + centPy, 4);
                }
                break;
            }

            // points at spacing lm along a clothoid with parameter pa, turning the other way
            case Menu03Data.MENU03_TYPE_CLOTH_LEFT: {
                // Same as the previous case, except that the local angles aaa1 and centBng are
                // subtracted from the tangent bearing, which places the spiral on the other side
                // of the line from point 1 to point 2.
                double clp = im / lm;
                int pcount = (int) clp + (((float) clp - (int) clp) != 0 ? 1 : 0);

                double aaa2 = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                double bbb = Math.pow(pa, 2) / lm;
                double newMx = (1 - Math.pow(lm, 2) / (40 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (3456 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (599040 * Math.pow(bbb, 6))) * lm;
                double newMy = (Math.pow(lm, 2) / (6 * bbb)) * (1 - Math.pow(lm, 2) / (56 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (7040 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (1612800 * Math.pow(bbb, 6)));

                double straggl = Math.sqrt(Math.pow(newMx, 2) + Math.pow(newMy, 2));
                straggl = Common.toFixed(straggl, 6);
                double aaa1 = Math.atan2(newMy, newMx) * 180 / Math.PI;
                double asss = (aaa2 - aaa1) * Math.PI / 180;
                double sncX = straggl * Math.cos(asss);
                double sncY = straggl * Math.sin(asss);
                double startX = Common.toFixed((xn1 + sncX), 4);
                double startY = Common.toFixed((ye1 + sncY), 4);

                double nlm = lm;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + startX + ", oy:" + startY + ", ex:" + xn3 + ", ey:" + ye3);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(startX), df.format(startY))));

                    nlm += lm;
                    double newbbb = Math.pow(pa, 2) / nlm;

                    double centX = (1 - Math.pow(nlm, 2) / (40 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (3456 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (599040 * Math.pow(newbbb, 6))) * nlm;
                    double centY = Math.pow(nlm, 2) / (6 * newbbb) * (1 - Math.pow(nlm, 2) / (56 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (7040 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (1612800 * Math.pow(newbbb, 6)));
                    double centDist = Math.sqrt(Math.pow(centX, 2) + Math.pow(centY, 2));
                    centDist = Common.toFixed(centDist, 6);
                    double centBng = Math.atan2(centY, centX) * 180 / Math.PI;
                    centBng = (aaa2 - centBng) * Math.PI / 180;

                    double centPx = centDist * Math.cos(centBng);
                    double centPy = centDist * Math.sin(centBng);

                    startX = Common.toFixed(xn1 + centPx, 4);
                    startY = Common.toFixed(ye1 + centPy, 4);
                }
                break;
            }

            // divides the line from point 1 to point 2 into pa equal parts
            case Menu03Data.MENU03_TYPE_DIRECT_SECTION: {
                // pcount truncates pa to an integer for the count, while newDist divides by the
                // unrounded pa. Example: dist 30 and pa 3 give steps of 10 and rows at 10 and 20,
                // with point 2 as the end row; pa 2.5 gives pcount 2 and a step of 12, so one row
                // appears at 12.
                double dist = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                int pcount = (int) pa;
                double newDist = dist / pa;
                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta * Math.PI / 180;

                double cos_ = newDist * Math.cos(theta);
                double sin_ = newDist * Math.sin(theta);

                double ox = xn1 + cos_;
                double oy = ye1 + sin_;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    ox += cos_;
                    oy += sin_;
                }

                xn3 = xn2;
                ye3 = ye2;
                break;
            }
        }

        // Returned as {xn, ye} for the end row.
        double[] edXY = new double[2];
        edXY[0] = xn3;
        edXY[1] = ye3;
        return edXY;
    }

    /**
     * Same cases and row output as calculatorNE, but in the arc and clothoid cases bearings are
     * atan2(xn difference, ye difference), measured from the ye axis, and offsets are applied as
     * xn + r·sin, ye + r·cos. Increasing an angle therefore turns from ye toward xn, the opposite
     * sense to calculatorNE in the same plane. The two straight-line cases keep the calculatorNE
     * form; they give the same points in either frame, because a step along a line depends only on
     * its direction vector.
     */
    private double[] calculatorEN(LinearLayout sheet_box) {
        double xn1 = menu03Data.getXn1();
        double ye1 = menu03Data.getYe1();
        double xn2 = menu03Data.getXn2();
        double ye2 = menu03Data.getYe2();
        double xn3 = menu03Data.getXn3();
        double ye3 = menu03Data.getYe3();

        double pa = menu03Data.getPa();
        double lm = menu03Data.getLm();
        double im = menu03Data.getIm();

        switch (menu03Data.getDataType()) {
            // points at spacing pa along the line from point 1 to point 2
            case Menu03Data.MENU03_TYPE_DIRECT:
            default: {
                double dist = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                double adistF = (dist / pa);
                // Rounded-up step count as in calculatorNE: ceil(dist / pa) − 1 intermediate
                // points.
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta * Math.PI / 180;

                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double ox = xn1 + cos_;
                double oy = ye1 + sin_;
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    ox += cos_;
                    oy += sin_;
                }

                xn3 = xn2;
                ye3 = ye2;
                break;
            }

            // points at spacing lm along a circular arc of radius pa
            case Menu03Data.MENU03_TYPE_CURVE_RIGHT: {
                double distJ = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                distJ = Common.toFixed(distJ, 6);

                // Central angle of the chord and its arc length, computed exactly as in
                // calculatorNE; the frame only matters once bearings are taken.
                double tempAngle = 180 - (Math.acos(((Math.pow(distJ, 2)) / (2 * distJ * pa)))) * 180 / Math.PI * 2;
                double arcX = ((2 * Math.PI * pa) * tempAngle) / 360;

                if (im == 0)
                    im = arcX;
                double adistF = (im / lm);
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                double tempAngle1 = 0.0;
                if (im > (Math.PI * pa))
                    tempAngle1 = -((Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI);
                else
                    tempAngle1 = (Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI;

                // Chord bearing measured from the ye axis; the centre is then placed with sin
                // applied to xn and cos applied to ye to match.
                double theta = Math.atan2((xn2 - xn1), (ye2 - ye1)) * 180 / Math.PI;
                theta = theta + tempAngle1;
                theta = theta * Math.PI / 180;

                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double nxn2 = Common.toFixed((xn1 + sin_), 7);
                double nye2 = Common.toFixed((ye1 + cos_), 7);

                double nxn3 = xn2;
                double nye3 = ye2;

                // The bearing from the centre back to point 1 uses the same ye-axis frame.
                tempAngle = Math.atan2((xn1 - nxn2), (ye1 - nye2)) * 180 / Math.PI;

                double tempAngle2 = Math.asin((lm / (pa * 2))) * 180 / Math.PI;
                tempAngle2 = 2 * tempAngle2;

                // Adding the step turns from ye toward xn in this frame; points are recomputed
                // from the centre and rounded to four decimals.
                tempAngle = (tempAngle + tempAngle2);
                theta = Math.PI * tempAngle / 180;
                cos_ = pa * Math.cos(theta);
                sin_ = pa * Math.sin(theta);

                double ox = Common.toFixed((nxn2 + sin_), 4);
                double oy = Common.toFixed((nye2 + cos_), 4);

                myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    tempAngle = tempAngle + tempAngle2;
                    theta = Math.PI * tempAngle / 180;
                    cos_ = pa * Math.cos(theta);
                    sin_ = pa * Math.sin(theta);

                    ox = Common.toFixed((nxn2 + sin_), 4);
                    oy = Common.toFixed((nye2 + cos_), 4);
                }

                xn3 = nxn3;
                ye3 = nye3;
                break;
            }

            // points at spacing lm along a circular arc of radius pa, turning the other way
            case Menu03Data.MENU03_TYPE_CURVE_LEFT: {
                double distJ = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                distJ = Common.toFixed(distJ, 6);

                double tempAngle = 180 - (Math.acos(((Math.pow(distJ, 2)) / (2 * distJ * pa)))) * 180 / Math.PI * 2;
                double arcX = ((2 * Math.PI * pa) * tempAngle) / 360;

                if (im == 0)
                    im = arcX;
                double adistF = (im / lm);
                int  adist = (int) adistF + (((float) adistF - (int) adistF) != 0 ? 1 : 0);

                double tempAngle1 = 0.0;
                // The sign choice and step direction are reversed relative to the previous case in
                // this method.
                if (im > (Math.PI * pa))
                    tempAngle1 = (Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI;
                else
                    tempAngle1 = -((Math.acos(((Math.pow(pa, 2) + Math.pow(distJ, 2) - Math.pow(pa, 2)) / (2 * pa * distJ)))) * 180 / Math.PI);

                double theta = Math.atan2((xn2 - xn1), (ye2 - ye1)) * 180 / Math.PI;
                theta = theta + tempAngle1;
                theta = theta * Math.PI / 180;

                double cos_ = pa * Math.cos(theta);
                double sin_ = pa * Math.sin(theta);

                double nxn2 = Common.toFixed((xn1 + sin_), 7);
                double nye2 = Common.toFixed((ye1 + cos_), 7);

                double nxn3 = xn2;
                double nye3 = ye2;

                tempAngle = Math.atan2((xn1 - nxn2), (ye1 - nye2)) * 180 / Math.PI;

                double tempAngle2 = Math.asin((lm / (pa * 2))) * 180 / Math.PI;
                tempAngle2 = 2 * tempAngle2;

                // Subtracting turns from xn toward ye in this frame.
                tempAngle = (tempAngle - tempAngle2);
                theta = Math.PI * tempAngle / 180;
                cos_ = pa * Math.cos(theta);
                sin_ = pa * Math.sin(theta);

                double ox = Common.toFixed((nxn2 + sin_), 4);
                double oy = Common.toFixed((nye2 + cos_), 4);

                myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                for (int i = 1; i < adist; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    tempAngle = tempAngle - tempAngle2;
                    theta = Math.PI * tempAngle / 180;
                    cos_ = pa * Math.cos(theta);
                    sin_ = pa * Math.sin(theta);

                    ox = Common.toFixed((nxn2 + sin_), 4);
                    oy = Common.toFixed((nye2 + cos_), 4);
                }

                xn3 = nxn3;
                ye3 = nye3;
                break;
            }

            // points at spacing lm along a clothoid with parameter pa (series expansion)
            case Menu03Data.MENU03_TYPE_CLOTH_RIGHT: {
                double clp = im / lm;
                int pcount = (int) clp + (((float) clp - (int) clp) != 0 ? 1 : 0);

                // Tangent bearing measured from the ye axis. Local offsets are rotated from it by
                // aaa1 and placed with sin applied to xn and cos applied to ye.
                double aaa2 = Math.atan2((xn2 - xn1), (ye2 - ye1)) * 180 / Math.PI;
                double bbb = Math.pow(pa, 2) / lm;
                double newMx = (1 - Math.pow(lm, 2) / (40 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (3456 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (599040 * Math.pow(bbb, 6))) * lm;
                double newMy = (Math.pow(lm, 2) / (6 * bbb)) * (1 - Math.pow(lm, 2) / (56 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (7040 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (1612800 * Math.pow(bbb, 6)));

                double straggl = Math.sqrt(Math.pow(newMx, 2) + Math.pow(newMy, 2));
                straggl = Common.toFixed(straggl, 6);
                double aaa1 = Math.atan2(newMy, newMx) * 180 / Math.PI;
                double asss = (aaa2 + aaa1) * Math.PI / 180;
                double sncX = straggl * Math.sin(asss);
                double sncY = straggl * Math.cos(asss);
                double startX = Common.toFixed(xn1 + sncX, 4);
                double startY = Common.toFixed(ye1 + sncY, 4);

                // The same stepping as in calculatorNE: show the current point, then compute the
                // point at the next multiple of lm.
                double nlm = lm;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + startX + ", oy:" + startY + ", ex:" + xn3 + ", ey:" + ye3);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(startX), df.format(startY))));

                    nlm += lm;
                    double newbbb = Math.pow(pa, 2) / nlm;

                    double centX = (1 - Math.pow(nlm, 2) / (40 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (3456 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (599040 * Math.pow(newbbb, 6))) * nlm;
                    double centY = Math.pow(nlm, 2) / (6 * newbbb) * (1 - Math.pow(nlm, 2) / (56 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (7040 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (1612800 * Math.pow(newbbb, 6)));
                    double centDist = Math.sqrt(Math.pow(centX, 2) + Math.pow(centY, 2));
                    centDist = Common.toFixed(centDist, 6);
                    double centBng = Math.atan2(centY, centX) * 180 / Math.PI;
                    centBng = (aaa2 + centBng) * Math.PI / 180;

                    double centPx = centDist * Math.sin(centBng);
                    double centPy = centDist * Math.cos(centBng);

                    startX = Common.toFixed(xn1 + centPx, 4);
                    startY = Common.toFixed(ye1 + centPy, 4);
                }
                break;
            }

            // points at spacing lm along a clothoid with parameter pa, turning the other way
            case Menu03Data.MENU03_TYPE_CLOTH_LEFT: {
                double clp = im / lm;
                int pcount = (int) clp + (((float) clp - (int) clp) != 0 ? 1 : 0);

                double aaa2 = Math.atan2((xn2 - xn1), (ye2 - ye1)) * 180 / Math.PI;
                double bbb = Math.pow(pa, 2) / lm;
                double newMx = (1 - Math.pow(lm, 2) / (40 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (3456 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (599040 * Math.pow(bbb, 6))) * lm;
                double newMy = (Math.pow(lm, 2) / (6 * bbb)) * (1 - Math.pow(lm, 2) / (56 * Math.pow(bbb, 2)) + Math.pow(lm, 4) / (7040 * Math.pow(bbb, 4)) - Math.pow(lm, 6) / (1612800 * Math.pow(bbb, 6)));

                double straggl = Math.sqrt(Math.pow(newMx, 2) + Math.pow(newMy, 2));
                straggl = Common.toFixed(straggl, 6);
                double aaa1 = Math.atan2(newMy, newMx) * 180 / Math.PI;
                // Subtracts the local angle, mirroring the previous case.
                double asss = (aaa2 - aaa1) * Math.PI / 180;
                double sncX = straggl * Math.sin(asss);
                double sncY = straggl * Math.cos(asss);
                double startX = Common.toFixed((xn1 + sncX), 4);
                double startY = Common.toFixed((ye1 + sncY), 4);

                double nlm = lm;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + startX + ", oy:" + startY + ", ex:" + xn3 + ", ey:" + ye3);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(startX), df.format(startY))));

                    nlm += lm;
                    double newbbb = Math.pow(pa, 2) / nlm;

                    double centX = (1 - Math.pow(nlm, 2) / (40 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (3456 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (599040 * Math.pow(newbbb, 6))) * nlm;
                    double centY = Math.pow(nlm, 2) / (6 * newbbb) * (1 - Math.pow(nlm, 2) / (56 * Math.pow(newbbb, 2)) + Math.pow(nlm, 4) / (7040 * Math.pow(newbbb, 4)) - Math.pow(nlm, 6) / (1612800 * Math.pow(newbbb, 6)));
                    double centDist = Math.sqrt(Math.pow(centX, 2) + Math.pow(centY, 2));
                    centDist = Common.toFixed(centDist, 6);
                    double centBng = Math.atan2(centY, centX) * 180 / Math.PI;
                    centBng = (aaa2 - centBng) * Math.PI / 180;

                    double centPx = centDist * Math.sin(centBng);
                    double centPy = centDist * Math.cos(centBng);

                    startX = Common.toFixed(xn1 + centPx, 4);
                    startY = Common.toFixed(ye1 + centPy, 4);
                }
                break;
            }

            // divides the line from point 1 to point 2 into pa equal parts
            case Menu03Data.MENU03_TYPE_DIRECT_SECTION: {
                // Identical to the section case in calculatorNE; either frame yields the same step
                // vector.
                double dist = Math.sqrt(Math.pow((xn2 - xn1), 2) + Math.pow((ye2 - ye1), 2));
                int pcount = (int) pa;
                double newDist = dist / pa;
                double theta = Math.atan2((ye2 - ye1), (xn2 - xn1)) * 180 / Math.PI;
                theta = theta * Math.PI / 180;

                double cos_ = newDist * Math.cos(theta);
                double sin_ = newDist * Math.sin(theta);

                double ox = xn1 + cos_;
                double oy = ye1 + sin_;
                for (int i = 1; i < pcount; i++) {
                    myLog.d(TAG, "*** ox:" + ox + ", oy:" + oy + ", ex:" + xn2 + ", ey:" + ye2);
                    sheet_box.addView(addViewRow(new ResultData(String.valueOf(i), df.format(ox), df.format(oy))));

                    ox += cos_;
                    oy += sin_;
                }

                xn3 = xn2;
                ye3 = ye2;
                break;
            }
        }

        double[] edXY = new double[2];
        edXY[0] = xn3;
        edXY[1] = ye3;
        return edXY;

    }

    /**
     * Inflates one table row showing the number, xn and ye, and as a side effect appends the data
     * to resultDataArrayList. Callers must add the returned view to sheet_box in the same order,
     * so the screen and the export match.
     */
    private View addViewRow(final ResultData data) {
        View childLayout = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sheet_row, null);

        TextView no = (TextView) childLayout.findViewById(R.id.sheet_row_no);
        TextView pXn = (TextView) childLayout.findViewById(R.id.sheet_row_xn);
        TextView pYe = (TextView) childLayout.findViewById(R.id.sheet_row_ye);

        FrameLayout tg_wrap = (FrameLayout) childLayout.findViewById(R.id.sheet_row_tg_bg);
        Button tg = (Button) childLayout.findViewById(R.id.sheet_row_tg);

        no.setText(data.getNo());
        pXn.setText(data.getXn());
        pYe.setText(data.getYe());

        // The row's toggle button switches its background between the pink rounded drawable and
        // trans_space. Common.areDrawablesIdentical compares the current background with a freshly
        // loaded pink drawable to tell which one is showing. The highlight lives only in the view
        // and is not stored in the row data.
        tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Common.areDrawablesIdentical(v.getBackground(), getResources().getDrawable(R.drawable.rounded_pink_bg))) {
                    v.setBackgroundResource(R.drawable.rounded_pink_bg);
                } else {
                    v.setBackgroundResource(R.drawable.trans_space);
                }
            }
        });

        resultDataArrayList.add(data);

        return childLayout;
    }

    /**
     * Installs the list layout, ensures the table exists through initADDataTable, copies every
     * sheet of the current DTYPE into sheetDataArrayList, and closes the helper before building
     * one row per sheet with getView. resetList calls this again after a delete.
     */
    private void setListView() {
        this.setContentView(R.layout.menu03_sheet_list);

        SheetDataHelper dbHelper = new SheetDataHelper(this);
        dbHelper.initADDataTable();

        // The null check covers a call before onCreate allocates the list; the clear keeps a
        // rebuild from duplicating entries.
        if (sheetDataArrayList == null)
            sheetDataArrayList = new ArrayList<SheetData>();

        sheetDataArrayList.clear();

        sheetDataArrayList.addAll(dbHelper.getAllADData(DTYPE));
        dbHelper.close();

        LinearLayout sheet_list_box = (LinearLayout) findViewById(R.id.sheet_list_box);
        for (final SheetData row : sheetDataArrayList) {
            sheet_list_box.addView(getView(row));
        }

        findViewById(R.id.sheet_list_cmd_delete).setOnClickListener(this);
        findViewById(R.id.sheet_list_cmd_close).setOnClickListener(this);
    }

    /**
     * Builds a list row showing the sheet name and its save time as formatted by Common.getDateMM.
     * A tap returns the sheet through loadData; a long press asks to delete it and returns true,
     * so the tap listener does not also fire.
     */
    private View getView(final SheetData row) {
        View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sheet_list_row,
                null);

        TextView name = (TextView) view.findViewById(R.id.sheet_list_row_name);
        TextView rdate = (TextView) view.findViewById(R.id.sheet_list_row_date);

        myLog.d(TAG, "*** row: " + row.toString());
        name.setText(row.getName());
        rdate.setText(Common.getDateMM(row.getRdate()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(row, DTYPE);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteConfirm(row);
                return true;
            }
        });

        return view;
    }

    /**
     * Empties the current list container and rebuilds the list from the database; setListView sets
     * the layout again, so the rebuilt rows go into a fresh container.
     */
    private void resetList() {
        LinearLayout sheet_list_box = (LinearLayout) findViewById(R.id.sheet_list_box);
        sheet_list_box.removeAllViews();

        setListView();
    }

    /**
     * Shows a yes/no alert through Common.alertMessage, whose answer arrives as a Message on the
     * Handler. Only ALERTDIALOG_RESULT_YES deletes the sheet by its seq and reloads the list; any
     * other answer leaves the list as it was.
     */
    private void deleteConfirm(final SheetData row) {
        Common.alertMessage(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.question_del_file),
                getResources().getString(R.string.btn_yes),
                getResources().getString(R.string.btn_no),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == Constant.ALERTDIALOG_RESULT_YES) {
                            deleteData(row.getSeq());
                            resetList();
                        }
                    }
                });
    }

    /**
     * Rebuilds a Menu03Data from the sheet's stored JSON, attaches the saved name, and hands both
     * back to the starting activity with RESULT_OK under the "menu03Data" extra. The action value,
     * which the list rows pass as DTYPE, goes under "action", and then the popup closes.
     */
    private void loadData(SheetData row, int action) {
        Menu03Data newData = new Menu03Data();
        newData.setDataFromJson(row.getData());
        newData.setSheetName(row.getName());

        Intent intent = new Intent();
        intent.putExtra("menu03Data", newData);
        intent.putExtra("action", action);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the current parameters as a new sheet via addADData. An empty name becomes
     * "Untitled"; the data is getBaseParameter as JSON, stored with DTYPE and the current time in
     * milliseconds. It then confirms with an OK alert whose handler does nothing further. Without
     * menu03Data nothing happens.
     */
    private void saveData() {
        if (menu03Data != null) {
            EditText sheetNameText = (EditText) findViewById(R.id.sheet_name);
            String sheetName = sheetNameText.getText().toString();
            sheetName = (TextUtils.isEmpty(sheetName)) ? "Untitled" : sheetName;

            String sheetDatas = JsonUtils.mapToJson(menu03Data.getBaseParameter()).toString();
            SheetData sheetData = new SheetData();
            sheetData.setDtype(DTYPE);
            sheetData.setName(sheetName);
            sheetData.setData(sheetDatas);
            sheetData.setRdate(System.currentTimeMillis());

            SheetDataHelper dbHelper = new SheetDataHelper(this);
            dbHelper.initADDataTable();
            dbHelper.addADData(sheetData);
            dbHelper.close();

            Common.alertMessage(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.func10_file_save_success),
                    getResources().getString(R.string.btn_ok),
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
        }
    }

    /**
     * Removes one sheet by its seq, opening and closing the helper around that single call.
     */
    private void deleteData(int seq) {
        SheetDataHelper dbHelper = new SheetDataHelper(this);
        dbHelper.initADDataTable();
        dbHelper.deleteADData(seq);
        dbHelper.close();
    }

    /**
     * Writes resultDataArrayList through FileHelper with the column keys no, xn and ye, using the
     * name field's text as the sheet name and the date from Common.getDate in the description. The
     * rows come from setSheetView, so the export relies on sheet mode having been set up first.
     */
    private void saveExcelFile() {
        String sname = ((TextView) findViewById(R.id.sheet_name)).getText().toString();
        String locXY = Common.getDate();
        FileHelper fileHelper = new FileHelper(this, 0, null);
        fileHelper.setSheetDescription(sname, locXY, "");
        fileHelper.saveMenu03Data(resultDataArrayList, sname, new String[]{"no", "xn", "ye"});
    }

    /**
     * Routes the footer buttons of both layouts by view id: save and export in sheet mode, while
     * both close buttons finish the activity without setting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sheet_cmd_save:
                saveData();
                break;

            case R.id.sheet_cmd_excel:
                saveExcelFile();
                break;

            case R.id.sheet_list_cmd_close:
            case R.id.sheet_cmd_close:
                finish();
                break;
        }
    }
}
