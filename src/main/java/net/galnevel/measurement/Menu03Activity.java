/*
 * Runs a main menu and six input sheets inside one activity by swapping layouts with
 * setContentView, so every sheet shares this class's fields and helpers. Opening a sheet raises
 * exitCode, and the back key or goHistoryBack lowers it until mainmenu restores the menu. On each
 * sheet, tapping an input opens CalcPopup, a long press opens ExcelViewerActivity, and the
 * calculate button parses the fields into a Menu03Data that loadData hands to SheetPopup.
 * onActivityResult routes both kinds of result: spreadsheet values go back into the long-pressed
 * field, and SheetPopup results reopen SheetPopup. isEditedData records typing so the back key can
 * ask before leaving a sheet.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import net.galnevel.measurement.widget.CustomAlertDialogOld;
import net.galnevel.measurement.widget.myLog;

/**
 * Implements View.OnClickListener only for the main menu buttons registered in setUI; each sheet
 * installs its own anonymous listeners instead.
 */
public class Menu03Activity extends Activity implements View.OnClickListener{

	/**
	 * Log tag built from the simple class name, used by the myLog calls in onKeyDown and
	 * onActivityResult.
	 */
	String TAG = Menu03Activity.class.getSimpleName();

    /**
     * Single shutter-sound player, created in onCreate, started by playShutterSound on each
     * capture and released in onDestroy.
     */
    MediaPlayer mp;
    /**
     * Screen depth: mainmenu sets it to 0, each sheet method adds 1 and goHistoryBack subtracts 1;
     * onKeyDown only takes over the back key while it is above 0.
     */
    int exitCode;
    /**
     * Base context captured in onCreate; alert reads its button labels through it.
     */
    Context mContext;

    /**
     * Cached copy of the type_en preference, refreshed only by setUI, so sheets opened later
     * toggle their titles with the value read when the main menu was last built.
     */
    private boolean typeEN = false;
    /**
     * Set by any change to a watched field on the current sheet, including setText from CalcPopup,
     * a spreadsheet result or a _set method; mainmenu and goHistoryBack clear it. The on-screen
     * sheet back buttons call mainmenu directly and never read it.
     */
    private boolean isEditedData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned inline to the base context here. MediaPlayer.create returns null
        // when the sound cannot be prepared.
        mp = MediaPlayer.create(mContext= this.getBaseContext(), R.raw.camera_shutter_click);
        // Starts on the main menu at depth 0; mainmenu also sets the content view, so onCreate
        // needs no setContentView of its own.
        mainmenu();

        // Portrait is requested on every SDK level except exactly API 26 (Build.VERSION_CODES.O),
        // where this code requests no orientation at all.
        if(Build.VERSION_CODES.O != Build.VERSION.SDK_INT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Binds the main menu layout: reads the preference into typeEN, styles the setup button from
	 * it and wires the menu buttons. It must run after setContentView(R.layout.menu03), since
	 * every lookup targets that layout.
	 */
	private void setUI(){
        // Each call re-reads the stored value, so typeEN and the setup button reflect the
        // preference as it is at that moment.
        typeEN = Common.getSharedPreferencesBoolean("type_en", this);
        
        Button btn = (Button)findViewById(R.id.setup_btn);
        // Label and background come from the same flag: btn_setupen with rounded_setupbtn_bg when
        // typeEN is true, btn_setupne with rounded_setupbtn_bg_ov otherwise.
        btn.setText(typeEN ? getResources().getString(R.string.btn_setupen) : getResources().getString(R.string.btn_setupne));
        btn.setBackgroundResource(typeEN ? R.drawable.rounded_setupbtn_bg : R.drawable.rounded_setupbtn_bg_ov);
        
        // The activity itself handles the back button and the six menu buttons; onClick maps each
        // id to its sheet.
        findViewById(R.id.menu03_back_btn).setOnClickListener(this);
        findViewById(R.id.menu03_01_btn).setOnClickListener(this);
        findViewById(R.id.menu03_02_btn).setOnClickListener(this);
        findViewById(R.id.menu03_03_btn).setOnClickListener(this);
        findViewById(R.id.menu03_04_btn).setOnClickListener(this);
        findViewById(R.id.menu03_05_btn).setOnClickListener(this);
        findViewById(R.id.menu03_06_btn).setOnClickListener(this);
        
        // Saves the negated flag and calls setUI again so label, background and typeEN are
        // re-derived from the saved value; the re-run registers the same listeners again,
        // replacing the earlier ones.
        btn.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view) {
        		Common.saveSharedPreferences("type_en", !typeEN, null, Menu03Activity.this);
        		setUI(); 
            }
        });
        
    }

	/**
	 * Opens the spreadsheet viewer for one input field; the picked value comes back through
	 * onActivityResult under request code 1000.
	 */
	private void openExcelSheet(View view){
		Intent excelIntent = new Intent(this, ExcelViewerActivity.class);
		// setFlags replaces any flags already on the intent rather than adding to them, so this is
		// the only flag it carries.
		excelIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The cast unboxes the view tag, so the tag must hold an Integer; menu03_01 to menu03_06
		// store their sheet number, 1 to 6, on each input before attaching longClickListener.
		excelIntent.putExtra("target", (int)view.getTag());
		// The field's own id travels along as view_id; onActivityResult reads view_id from the
		// result to find the field that receives the value.
		excelIntent.putExtra("view_id", view.getId());
		startActivityForResult(excelIntent, 1000);
	}


	/**
	 * Re-runs the calculation of the given sheet
	 * @param target
	 */
	private void invalidateValue(int target){
		// The case numbers are the same sheet numbers the sheet setups store as view tags, and any
		// other number does nothing. Each calc method looks up the fields of its own layout, so
		// the matching sheet must be the current content view; for sheets 1 to 6 the call ends in
		// loadData, opening SheetPopup rather than updating a field in place.
		switch(target){
			case 1: // 11_PROC
				menu03_01_calc();
				break;
			case 2: // 12_PROC
				menu03_02_calc();
				break;
			case 3: // 13_PROC
				menu03_03_calc();
				break;
			case 4: // 14_PROC
				menu03_04_calc();
				break;
			case 5: // 15_PROC
				menu03_05_calc();
				break;
			case 6: // 16_PROC
				menu03_06_calc();
				break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a failed MediaPlayer.create in onCreate; release frees the
        // player's native resources.
        if (mp != null) mp.release();
    }


    @Override
    public void onClick(View view) {

        // Only the main menu layout registers this activity as listener, so only these seven ids
        // arrive here; each menu button replaces the whole screen with its sheet layout.
        switch(view.getId())
        {

            case R.id.menu03_01_btn:
                menu03_01();
                break;
            case R.id.menu03_02_btn:
                menu03_02();
                break;
            case R.id.menu03_03_btn:
                menu03_03();
                break;
            case R.id.menu03_04_btn:
                menu03_04();
                break;
            case R.id.menu03_05_btn:
                menu03_05();
                break;
            case R.id.menu03_06_btn:
                menu03_06();
                break;

            // Closes the activity directly with no edit check, since this button exists only on
            // the main menu.
            case R.id.menu03_back_btn:{ myFinish(); break; }

        }
    }


	/**
	 * Wrapper around finish so the dialog callbacks inside alert can close the activity.
	 */
	private void myFinish(){
		this.finish();
	}


    /**
     * Shows a message dialog whose buttons depend on handler. With a handler it is a yes/cancel
     * question: the button set as negative carries the yes label and is the only one that sends
     * Constant.ALERTDIALOG_RESULT_YES, while cancel only dismisses. Without a handler there is a
     * single OK button. isFinish closes the activity after the yes or OK press.
     */
    private void alert(int res, final boolean isFinish, final Handler handler){
        final CustomAlertDialogOld myDialog = new CustomAlertDialogOld(Menu03Activity.this);
        myDialog.setMessage(res);
        if(null != handler) {
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });
            myDialog.setNegativeButton(mContext.getResources().getString(R.string.btn_yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                    // sendEmptyMessage only queues the message, so the handler runs after this
                    // click returns; when isFinish is true, finish is requested before that
                    // handler code runs.
                    handler.sendEmptyMessage(Constant.ALERTDIALOG_RESULT_YES);
                    if(isFinish)
                        myFinish();
                }
            });
        }else{
            myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        myDialog.dismiss();
                    if(isFinish)
                        myFinish();
                }
            });
        }
        myDialog.show();
    }


	/**
	 * Open Calc_popup window
	 * @param view - TextView for return value
     */
	private void openCalcWindow(final View view){
		// A TextView field seeds the popup with its current text; any other view starts with an
		// empty old value.
		final String oldVal;
		if(view instanceof TextView){
			oldVal = ((TextView)view).getText().toString();
		} else{
			oldVal = "";
		}
		// Each call makes a new popup whose handler captures this view, so the result goes to the
		// field that was tapped.
		CalcPopup calcPopup = new CalcPopup(this);
		// The no-argument Handler binds to the calling thread's looper; called from a click
		// listener, that is the UI thread, so the result can touch the views directly.
		calcPopup.setHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 carries the chosen value as a String in obj; messages with any other what
				// code are ignored.
				if(msg.what == 0) {
					String s = (String)msg.obj;
					if(view instanceof TextView){
						((TextView)view).setText(s);
                        // setText also fires the field's TextWatcher, which sets this flag as well
                        // and, on the menu03_06 layout, reruns the live result.
                        isEditedData = true;
					}
					else if(view instanceof EditText){
						((EditText)view).setText(s);
                        isEditedData = true;
					}
				}
			}
		});
		// setOldValue is skipped for empty text, so a blank field sends no old value to the popup.
		if(!TextUtils.isEmpty(oldVal)){
			calcPopup.setOldValue(oldVal);
		}
		calcPopup.show();
	}

	/**
	 * Converts a coordinate given in decimal degree format (DD.DDDDD) to a coordinate given by degrees,
	 * minutes, and decimal seconds.
	 *
	 * @param   d   Decimal degrees coordinate.
	 * @return  Formatted coordinate, in degrees, minutes, and decimal seconds.
	 */
	private String DECtoDMS(double d) {
		double degrees = d;
		StringBuilder coordinates = new StringBuilder();
		// Any value not greater than 0, including 0 itself and NaN, gets 360 added before
		// conversion; 0 becomes 360.
		if(!(degrees > 0)){
			degrees += 360;
		}
		try {
			// Location.convert with FORMAT_SECONDS yields degrees:minutes:seconds, e.g. 37.5 gives
			// 37:30:0, which the split turns into three parts. It throws IllegalArgumentException
			// for coordinates outside -180 to 180 or NaN, and the catch below absorbs that.
			String[] DMS = Location.convert(degrees, Location.FORMAT_SECONDS).split(":");

			// After the 360 shift this holds only for inputs below -360.
			if(degrees<0){
				coordinates.append("-");
			}

			// Joins the three parts with degree, minute and second marks, e.g. 37, 30 and 0 become
			// 37° 30' 0".
			coordinates.append(DMS[0]);
			coordinates.append("\u00B0 ");
			coordinates.append(DMS[1]);
			coordinates.append("' ");
			coordinates.append(DMS[2]);
			coordinates.append("\"");
		}
		catch (Exception ex) {
			// On any exception the stack trace is printed and whatever was appended so far,
			// possibly an empty string, is returned.
			ex.printStackTrace();
		}
		return coordinates.toString();
	}

	/**
	 * Splits the value itself instead of using Location.convert and prints seconds with two
	 * decimals. Example 37.755: degrees 37, fraction 0.755, minutes_double 45.3, minutes 45,
	 * seconds 0.3 × 60 = 18.00, giving 37° 45' 18.00". The int casts truncate toward zero, so a
	 * negative input produces three negative parts.
	 */
	private String DECtoDMS(double lat, boolean dd) {
		int degrees = (int) lat;
		//get fraction part and get a minutes
		double fraction = lat - degrees;
		double minutes_double = 60.0 * fraction;
		int minutes = (int) minutes_double;
		
		// String.format uses the default locale, so the decimal separator in the seconds follows
		// the device setting.
		return String.format("%d\u00B0 %d' %.2f\"", degrees, minutes, (minutes_double - minutes)*60);
	}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Logged for every key event, including repeats and keys other than back.
        myLog.d(TAG, "onKeyDown: event.getRepeatCount()=" + event.getRepeatCount() + ", exitCode=" + exitCode);

        // Only the first back press (repeat count 0) while a sheet is open is handled here;
        // everything else, including back on the main menu at depth 0, goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && exitCode > 0) {
            // With edits present the step back waits for the dialog: the callback runs
            // goHistoryBack only for ALERTDIALOG_RESULT_YES, cancel leaves the sheet as it is, and
            // isFinish false keeps the activity open.
            if (isEditedData) {
                alert(R.string.question_editsheet_exit, false, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if(msg.what == Constant.ALERTDIALOG_RESULT_YES){
                            goHistoryBack();
                        }
                        return true;
                    }
                }));
                // Returning true consumes the key while the dialog is still showing, so super
                // never sees this press.
                return true;
            } else {
                goHistoryBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }




    /**
     * Shows the main menu and resets the screen depth to 0 and the edit flag. Sub-sheets call this
     * directly from their own back buttons.
     */
    private void mainmenu() {

        // setContentView discards the previous sheet's views with their text, watchers and
        // listeners, so nothing typed on a sheet survives returning here.
        setContentView(R.layout.menu03);
        // setUI must follow setContentView because it looks up the menu buttons in the new layout.
        setUI();
        // Resetting depth and edit flag here means every route to the menu (sheet back buttons,
        // goHistoryBack, onCreate) starts from depth 0 with no pending edits.
        exitCode = 0;
        isEditedData = false;
    }


    private void screenShot(String sFileName){
        // The shutter sound starts on its own thread while the capture proceeds at once on the
        // current thread.
        new Thread(new playShutterSound(mContext)).start();
        // Captures the root of the decor view, so the whole window goes into the capture named by
        // sFileName (f11 to f16 for the six sheets, f4 for menu03_02_01), which is passed on to
        // Common.takeScreenshot.
        Common.takeScreenshot(this, sFileName, (getWindow().getDecorView().getRootView()));
    }


    /**
     * Single entry to SheetPopup: dType is a Menu03Data.MENU03_TYPE_* value or an action returned
     * by SheetPopup, and menu03Data carries the parsed inputs, or null when a sheet's file button
     * opens the popup. The request code Constant.MENU03 routes the result back through
     * onActivityResult.
     */
    private void loadData(int dType, Menu03Data menu03Data){
        Intent intent = new Intent(this, SheetPopup.class);
        intent.putExtra("menu03Data", menu03Data);
        intent.putExtra("dtype", dType);
        startActivityForResult(intent, Constant.MENU03);
    }




    /**
     * Runnable that starts the shared mp player off the calling thread; its constructor ignores
     * the Context. A MediaPlayer whose playback has completed starts again from the beginning on
     * start, so each capture replays the click.
     */
    class playShutterSound implements Runnable
    {
        public playShutterSound(Context ctx){ }
        @Override
        public void run() {
            mp.start();
        }
    }

    /**
     * Shared by every input field: a long press opens the spreadsheet picker. Returning true
     * consumes it, so the keypad does not open on release too.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            openExcelSheet(view);
            return true;
        }
    };
    /**
     * Builds sheet 1 for Menu03Data.MENU03_TYPE_DIRECT on a fresh menu03_01 layout; the sheet
     * methods below follow the same pattern with their own ids, tag number, data type and capture
     * name.
     */
    private void menu03_01(){
        setContentView(R.layout.menu03_01);
        // Moves from depth 0 to 1, which turns on the back-key handling in onKeyDown.
        exitCode++;

        // One listener serves the back button, the file button and every input; the switch picks
        // the action by view id.
        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_01_back_btn: {
                        // The on-screen back button goes straight to mainmenu, bypassing the edit
                        // confirmation that the back key asks for.
                        mainmenu();
                        break;
                    }
                    case R.id.func_11_01_section01_x:
                    case R.id.func_11_01_section01_y:
                    case R.id.func_11_01_section02_x:
                    case R.id.func_11_01_section02_y:
                    case R.id.func_11_01_section03_x:
                        openCalcWindow(view);
                        break;
                    case R.id.func_11_file_btn:
                        // The file button opens SheetPopup with this sheet's type and no data.
                        loadData(Menu03Data.MENU03_TYPE_DIRECT, null);
                        break;
                }
            }
        };

        // Titles of the two coordinate pairs are passed through Common.toggleTI with the current
        // typeEN; a missing view, a non-TextView or any exception from toggleTI skips only that
        // title.
        int[] res = {R.id.func_11_01_section01_x_tit,R.id.func_11_01_section01_y_tit,R.id.func_11_01_section02_x_tit,R.id.func_11_01_section02_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_01_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_11_01_section01_x, R.id.func_11_01_section01_y, R.id.func_11_01_section02_x, R.id.func_11_01_section02_y, R.id.func_11_01_section03_x};
        // Marks the sheet edited on any text change; this sheet has no live result, so values are
        // only processed by the calculate button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            View v = findViewById(id);
            // Tag 1 is the sheet number openExcelSheet sends as target and invalidateValue maps
            // back to menu03_01_calc.
            v.setTag(1);
            // The same listener instance is shared by every sheet; it reads the target from the
            // tag set just above.
            v.setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the fields and hands them to SheetPopup; nothing is written back onto
                // this sheet.
                menu03_01_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f11");
            }
        });

    }

    /**
     * Fills the five inputs from a Menu03Data in the order menu03_01_calc reads them: Xn1, Ye1,
     * Xn2, Ye2, Pa. Each setText fires the watcher and marks the sheet edited.
     */
    private void menu03_01_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_11_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_11_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_11_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_11_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_11_01_section03_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getPa()));
    }
    private void menu03_01_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_11_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_11_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_11_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_11_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_11_01_section03_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sh = ed05.getText().toString();
        // Blank fields count as 0, e.g. a blank third input gives x2 = 0. Any other text goes to
        // Double.parseDouble as it stands, which throws NumberFormatException for text such as a
        // lone minus sign.
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sh)) sh = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double h = Double.parseDouble(sh);

        // The six-argument constructor takes the type followed by the five values in field order.
        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_DIRECT, x1, y1, x2, y2, h);
        loadData(Menu03Data.MENU03_TYPE_DIRECT, menu03Data);

    }



    /**
     * Variant that reuses the menu03_06 layout and its func_16 ids with a live result on every
     * change, wires no calculate or file button, and captures as f4.
     */
    private void menu03_02_01() {
        setContentView(R.layout.menu03_06);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_06_back_btn: {
                        mainmenu();
                        break;
                    }
                    case R.id.func_16_01_section01_x:
                    case R.id.func_16_01_section01_y:
                    case R.id.func_16_01_section02_x:
                    case R.id.func_16_01_section02_y:
                    case R.id.func_16_01_section03_x:
                        openCalcWindow(view);
                        break;
                }
            }
        };

        int[] res = {R.id.func_16_01_section01_x_tit,R.id.func_16_01_section01_y_tit,R.id.func_16_01_section02_x_tit,R.id.func_16_01_section02_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_06_back_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_16_01_section01_x, R.id.func_16_01_section01_y, R.id.func_16_01_section02_x, R.id.func_16_01_section02_y, R.id.func_16_01_section03_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes before setting the flag, on every keystroke; onTextChanged already
                // sees the new text, so the calculation reads the updated field.
                menu03_02_01_calc();
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            findViewById(id).setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f4");
            }
        });
    }
    /**
     * Planar distance between (x1, y1) and (x2, y2) divided by d, shown with at most four
     * decimals. Example: (0, 0), (3, 4) and d = 2 give sqrt(9 + 16) = 5, then 5 / 2 = 2.5, shown
     * as 2.5.
     */
    private void menu03_02_01_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_16_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_16_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_16_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_16_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_16_01_section03_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sd = ed05.getText().toString();
        // Blank fields count as 0, so with only the first point filled the distance is measured
        // from that point to (0, 0).
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sd)) sd = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double d = Double.parseDouble(sd);

        double normalscale = 0;
        double x1_x2 = (x2-x1);
        double y1_y2 = (y2-y1);
        normalscale = Math.sqrt(Math.pow(x1_x2, 2) + Math.pow(y1_y2, 2));

        // With d = 0 the quotient is infinite, or NaN when both points coincide, and DecimalFormat
        // prints its symbol for that value.
        double El = (normalscale/d);

        DecimalFormat df1;
        // #.#### keeps up to four decimals and drops trailing zeros: 1/3 shows as 0.3333 and 2.50
        // as 2.5.
        df1 = new DecimalFormat("#.####");
        // The result field is not among the watched ids, so writing it does not re-enter the
        // watcher.
        TextView ed06 = (TextView)findViewById(R.id.func_16_01_section04_x);
        ed06.setText(df1.format(El));
    }

    /**
     * Sheet 6 (Menu03Data.MENU03_TYPE_DIRECT_SECTION): the same layout as menu03_02_01, with a
     * live result on every change plus a calculate button that hands the inputs to SheetPopup.
     */
    private void menu03_06(){
        setContentView(R.layout.menu03_06);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_06_back_btn: { mainmenu(); break; }
                    case R.id.func_16_01_section01_x:
                    case R.id.func_16_01_section01_y:
                    case R.id.func_16_01_section02_x:
                    case R.id.func_16_01_section02_y:
                    case R.id.func_16_01_section03_x:
                        openCalcWindow(view);
                        break;
                    // The layout's file button reuses the func_11_file_btn id; here it opens
                    // SheetPopup for the section type.
                    case R.id.func_11_file_btn:
                        loadData(Menu03Data.MENU03_TYPE_DIRECT_SECTION, null);
                        break;
                }
            }
        };

        int[] res = {R.id.func_16_01_section01_x_tit,R.id.func_16_01_section01_y_tit,R.id.func_16_01_section02_x_tit,R.id.func_16_01_section02_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_06_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_16_01_section01_x, R.id.func_16_01_section01_y, R.id.func_16_01_section02_x, R.id.func_16_01_section02_y, R.id.func_16_01_section03_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live recalculation runs first so the result field follows each keystroke; parse
                // errors from half-typed numbers are caught inside menu03_06_calc_live.
                menu03_06_calc_live();
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            // Tag 6 matches invalidateValue's case for menu03_06_calc.
            findViewById(id).setTag(6);
            findViewById(id).setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu03_06_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f16");
            }
        });
    }
    /**
     * Same field order as menu03_06_calc; each of the five setText calls triggers the live
     * calculation, so the result is recomputed after every field and ends on the complete set.
     */
    private void menu03_06_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_16_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_16_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_16_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_16_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_16_01_section03_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getPa()));
    }
    /**
     * Same distance-over-d formula as menu03_02_01_calc inside a try, so a parse failure on
     * partial input, such as a field holding only '-' or '.', prints a stack trace and leaves the
     * previous result on screen.
     */
    private void menu03_06_calc_live(){
        TextView ed01 = (TextView)findViewById(R.id.func_16_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_16_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_16_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_16_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_16_01_section03_x);

        try {
            // Blank fields become 0 through the ternaries instead of through string defaults.
            double x1 = 0, y1 = 0, x2 = 0, y2 = 0, d = 0;
            x1 = TextUtils.isEmpty(ed01.getText().toString()) ? 0 : Double.parseDouble(ed01.getText().toString());
            y1 = TextUtils.isEmpty(ed02.getText().toString()) ? 0 : Double.parseDouble(ed02.getText().toString());
            x2 = TextUtils.isEmpty(ed03.getText().toString()) ? 0 : Double.parseDouble(ed03.getText().toString());
            y2 = TextUtils.isEmpty(ed04.getText().toString()) ? 0 : Double.parseDouble(ed04.getText().toString());
            d = TextUtils.isEmpty(ed05.getText().toString()) ? 0 : Double.parseDouble(ed05.getText().toString());

            double El = 0;
            double x1_x2 = (x2 - x1);
            double y1_y2 = (y2 - y1);
            // Example: (1, 1), (4, 5) and d = 10 give sqrt(9 + 16) / 10 = 0.5.
            El = Math.sqrt(Math.pow(x1_x2, 2) + Math.pow(y1_y2, 2)) / d;

            DecimalFormat df1;
            df1 = new DecimalFormat("#.####");
            TextView ed06 = (TextView) findViewById(R.id.func_16_01_section04_x);
            ed06.setText(df1.format(El));
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Calculate-button path: blanks become 0 and the five values go to SheetPopup as a
     * MENU03_TYPE_DIRECT_SECTION record, in the same order menu03_06_set fills them.
     */
    private void menu03_06_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_16_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_16_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_16_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_16_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_16_01_section03_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sd = ed05.getText().toString();
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sd)) sd = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double d = Double.parseDouble(sd);

        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_DIRECT_SECTION, x1, y1, x2, y2, d);
        loadData(Menu03Data.MENU03_TYPE_DIRECT_SECTION, menu03Data);

    }




    /**
     * Sheet 2 (Menu03Data.MENU03_TYPE_CURVE_RIGHT): seven inputs, the two coordinate pairs plus
     * three further values, with no live result.
     */
    private void menu03_02(){
        setContentView(R.layout.menu03_02);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_02_back_btn: {
                        mainmenu();
                        break;
                    }
                    case R.id.func_12_01_section01_x:
                    case R.id.func_12_01_section01_y:
                    case R.id.func_12_01_section02_x:
                    case R.id.func_12_01_section02_y:
                    case R.id.func_12_01_section03_x:
                    case R.id.func_12_01_section04_x:
                    case R.id.func_12_01_section05_x:
                        openCalcWindow(view);
                        break;
                    case R.id.func_11_file_btn:
                        loadData(Menu03Data.MENU03_TYPE_CURVE_RIGHT, null);
                        break;
                }
            }
        };

        // Only the four coordinate titles are toggled; the three value fields keep the titles from
        // the layout.
        int[] res = {R.id.func_12_01_section01_x_tit,R.id.func_12_01_section01_y_tit,R.id.func_12_01_section02_x_tit,R.id.func_12_01_section02_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_02_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_12_01_section01_x, R.id.func_12_01_section01_y, R.id.func_12_01_section02_x, R.id.func_12_01_section02_y, R.id.func_12_01_section03_x, R.id.func_12_01_section04_x, R.id.func_12_01_section05_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            View v = findViewById(id);
            // Tag 2 routes long-press imports and invalidateValue to this sheet.
            v.setTag(2);
            v.setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu03_02_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f12");
            }
        });
    }

    /**
     * Field order: Xn1, Ye1, Xn2, Ye2, then Pa, Lm and Im in sections 03 to 05.
     */
    private void menu03_02_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_12_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_12_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_12_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_12_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_12_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_12_01_section04_x);
        TextView ed07 = (TextView)findViewById(R.id.func_12_01_section05_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getPa()));
        ed06.setText(String.valueOf(menu03Data.getLm()));
        ed07.setText(String.valueOf(menu03Data.getIm()));
    }

    private void menu03_02_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_12_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_12_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_12_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_12_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_12_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_12_01_section04_x);
        TextView ed07 = (TextView)findViewById(R.id.func_12_01_section05_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sh = ed05.getText().toString();
        String sl = ed06.getText().toString();
        String sm = ed07.getText().toString();
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sh)) sh = "0";
        // Same blank-to-zero rule as sheet 1, extended to the three extra values.
        if(TextUtils.isEmpty(sl)) sl = "0";
        if(TextUtils.isEmpty(sm)) sm = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double h = Double.parseDouble(sh);
        double l = Double.parseDouble(sl);
        double m = Double.parseDouble(sm);

        // The eight-argument constructor takes the type and the seven values in field order.
        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_CURVE_RIGHT, x1, y1, x2, y2, h, l, m);
        loadData(Menu03Data.MENU03_TYPE_CURVE_RIGHT, menu03Data);
    }


    /**
     * Sheet 3 (Menu03Data.MENU03_TYPE_CURVE_LEFT): the same fields and flow as sheet 2 on the
     * func_13 ids, with tag 3 and capture name f13.
     */
    private void menu03_03(){
        setContentView(R.layout.menu03_03);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_03_back_btn: {
                        mainmenu();
                        break;
                    }
                    case R.id.func_13_01_section01_x:
                    case R.id.func_13_01_section01_y:
                    case R.id.func_13_01_section02_x:
                    case R.id.func_13_01_section02_y:
                    case R.id.func_13_01_section03_x:
                    case R.id.func_13_01_section04_x:
                    case R.id.func_13_01_section05_x:
                        openCalcWindow(view);
                        break;
                    case R.id.func_11_file_btn:
                        loadData(Menu03Data.MENU03_TYPE_CURVE_LEFT, null);
                        break;
                }
            }
        };

        int[] res = {R.id.func_13_01_section01_x_tit,R.id.func_13_01_section01_y_tit,R.id.func_13_01_section02_x_tit,R.id.func_13_01_section02_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_03_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_13_01_section01_x, R.id.func_13_01_section01_y, R.id.func_13_01_section02_x, R.id.func_13_01_section02_y, R.id.func_13_01_section03_x, R.id.func_13_01_section04_x, R.id.func_13_01_section05_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            View v = findViewById(id);
            v.setTag(3);
            v.setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu03_03_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f13");
            }
        });
    }

    /**
     * Mirror of menu03_02_set on the func_13 fields.
     */
    private void menu03_03_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_13_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_13_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_13_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_13_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_13_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_13_01_section04_x);
        TextView ed07 = (TextView)findViewById(R.id.func_13_01_section05_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getPa()));
        ed06.setText(String.valueOf(menu03Data.getLm()));
        ed07.setText(String.valueOf(menu03Data.getIm()));
    }

    private void menu03_03_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_13_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_13_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_13_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_13_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_13_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_13_01_section04_x);
        TextView ed07 = (TextView)findViewById(R.id.func_13_01_section05_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sh = ed05.getText().toString();
        String sl = ed06.getText().toString();
        String sm = ed07.getText().toString();
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sh)) sh = "0";
        if(TextUtils.isEmpty(sl)) sl = "0";
        if(TextUtils.isEmpty(sm)) sm = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double h = Double.parseDouble(sh);
        double l = Double.parseDouble(sl);
        double m = Double.parseDouble(sm);

        // The value order matches sheet 2; the type constant is the only difference from sheet 2's
        // record.
        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_CURVE_LEFT, x1, y1, x2, y2, h, l, m);
        loadData(Menu03Data.MENU03_TYPE_CURVE_LEFT, menu03Data);
    }



    /**
     * Sheet 4 (Menu03Data.MENU03_TYPE_CLOTH_RIGHT): nine inputs, three coordinate pairs followed
     * by three values.
     */
    private void menu03_04(){
        setContentView(R.layout.menu03_04);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_04_back_btn: {
                        mainmenu();
                        break;
                    }
                    case R.id.func_14_01_section01_x:
                    case R.id.func_14_01_section01_y:
                    case R.id.func_14_01_section02_x:
                    case R.id.func_14_01_section02_y:
                    case R.id.func_14_01_section03_x:
                    case R.id.func_14_01_section03_y:
                    case R.id.func_14_01_section04_x:
                    case R.id.func_14_01_section05_x:
                    case R.id.func_14_01_section06_x:
                        openCalcWindow(view);
                        break;
                    case R.id.func_11_file_btn:
                        loadData(Menu03Data.MENU03_TYPE_CLOTH_RIGHT, null);
                        break;
                }
            }
        };

        // All six coordinate titles are toggled here, one pair more than on sheets 1 to 3.
        int[] res = {R.id.func_14_01_section01_x_tit,R.id.func_14_01_section01_y_tit,R.id.func_14_01_section02_x_tit,R.id.func_14_01_section02_y_tit,R.id.func_14_01_section03_x_tit,R.id.func_14_01_section03_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_04_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_14_01_section01_x, R.id.func_14_01_section01_y, R.id.func_14_01_section02_x, R.id.func_14_01_section02_y,
                R.id.func_14_01_section03_x, R.id.func_14_01_section03_y, R.id.func_14_01_section04_x, R.id.func_14_01_section05_x, R.id.func_14_01_section06_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            View v = findViewById(id);
            // Tag 4 pairs these inputs with menu03_04_calc in invalidateValue.
            v.setTag(4);
            v.setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu03_04_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f14");
            }
        });
    }

    /**
     * The third pair maps to Xn3 and Ye3, so Pa, Lm and Im move down to sections 04 to 06.
     */
    private void menu03_04_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_14_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_14_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_14_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_14_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_14_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_14_01_section03_y);
        TextView ed07 = (TextView)findViewById(R.id.func_14_01_section04_x);
        TextView ed08 = (TextView)findViewById(R.id.func_14_01_section05_x);
        TextView ed09 = (TextView)findViewById(R.id.func_14_01_section06_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getXn3()));
        ed06.setText(String.valueOf(menu03Data.getYe3()));
        ed07.setText(String.valueOf(menu03Data.getPa()));
        ed08.setText(String.valueOf(menu03Data.getLm()));
        ed09.setText(String.valueOf(menu03Data.getIm()));
    }

    private void menu03_04_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_14_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_14_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_14_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_14_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_14_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_14_01_section03_y);
        TextView ed07 = (TextView)findViewById(R.id.func_14_01_section04_x);
        TextView ed08 = (TextView)findViewById(R.id.func_14_01_section05_x);
        TextView ed09 = (TextView)findViewById(R.id.func_14_01_section06_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sx3 = ed05.getText().toString();
        String sy3 = ed06.getText().toString();
        String sh = ed07.getText().toString();
        String sl = ed08.getText().toString();
        String sm = ed09.getText().toString();
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sx3)) sx3 = "0";
        if(TextUtils.isEmpty(sy3)) sy3 = "0";
        if(TextUtils.isEmpty(sh)) sh = "0";
        if(TextUtils.isEmpty(sl)) sl = "0";
        if(TextUtils.isEmpty(sm)) sm = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double x3 = Double.parseDouble(sx3);
        double y3 = Double.parseDouble(sy3);
        double h = Double.parseDouble(sh);
        double l = Double.parseDouble(sl);
        double m = Double.parseDouble(sm);

        // The ten-argument constructor: type, three coordinate pairs, then the three values.
        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_CLOTH_RIGHT, x1, y1, x2, y2, x3, y3, h, l, m);
        loadData(Menu03Data.MENU03_TYPE_CLOTH_RIGHT, menu03Data);
    }



    /**
     * Sheet 5 (Menu03Data.MENU03_TYPE_CLOTH_LEFT): the same nine fields and flow as sheet 4 on the
     * func_15 ids, with tag 5 and capture name f15.
     */
    private void menu03_05(){
        setContentView(R.layout.menu03_05);
        exitCode++;

        View.OnClickListener _onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu03_05_back_btn: {
                        mainmenu();
                        break;
                    }
                    case R.id.func_15_01_section01_x:
                    case R.id.func_15_01_section01_y:
                    case R.id.func_15_01_section02_x:
                    case R.id.func_15_01_section02_y:
                    case R.id.func_15_01_section03_x:
                    case R.id.func_15_01_section03_y:
                    case R.id.func_15_01_section04_x:
                    case R.id.func_15_01_section05_x:
                    case R.id.func_15_01_section06_x:
                        openCalcWindow(view);
                        break;
                    case R.id.func_11_file_btn:
                        loadData(Menu03Data.MENU03_TYPE_CLOTH_LEFT, null);
                        break;
                }
            }
        };

        int[] res = {R.id.func_15_01_section01_x_tit,R.id.func_15_01_section01_y_tit,R.id.func_15_01_section02_x_tit,R.id.func_15_01_section02_y_tit,R.id.func_15_01_section03_x_tit,R.id.func_15_01_section03_y_tit};
        for(int id: res){
            try{
                TextView ti = (TextView)findViewById(id);
                ti.setText(Common.toggleTI(typeEN, ti.getText().toString()));
            }catch (Exception e){ //title can't be toggled, skip it
            }
        }

        findViewById(R.id.menu03_05_back_btn).setOnClickListener(_onClickListener);
        findViewById(R.id.func_11_file_btn).setOnClickListener(_onClickListener);
        int[] ids = {R.id.func_15_01_section01_x, R.id.func_15_01_section01_y, R.id.func_15_01_section02_x, R.id.func_15_01_section02_y,
                R.id.func_15_01_section03_x, R.id.func_15_01_section03_y, R.id.func_15_01_section04_x, R.id.func_15_01_section05_x, R.id.func_15_01_section06_x};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEditedData = true;
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        for(int id: ids) {
            findViewById(id).setOnClickListener(_onClickListener);
            ((TextView) findViewById(id)).addTextChangedListener(textWatcher);
            View v = findViewById(id);
            v.setTag(5);
            v.setOnLongClickListener(longClickListener);
        }

        findViewById(R.id.calc_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu03_05_calc();
            }
        });

        findViewById(R.id.capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenShot("f15");
            }
        });
    }

    /**
     * Mirror of menu03_04_set on the func_15 fields.
     */
    private void menu03_05_set(Menu03Data menu03Data){
        TextView ed01 = (TextView)findViewById(R.id.func_15_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_15_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_15_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_15_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_15_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_15_01_section03_y);
        TextView ed07 = (TextView)findViewById(R.id.func_15_01_section04_x);
        TextView ed08 = (TextView)findViewById(R.id.func_15_01_section05_x);
        TextView ed09 = (TextView)findViewById(R.id.func_15_01_section06_x);
        ed01.setText(String.valueOf(menu03Data.getXn1()));
        ed02.setText(String.valueOf(menu03Data.getYe1()));
        ed03.setText(String.valueOf(menu03Data.getXn2()));
        ed04.setText(String.valueOf(menu03Data.getYe2()));
        ed05.setText(String.valueOf(menu03Data.getXn3()));
        ed06.setText(String.valueOf(menu03Data.getYe3()));
        ed07.setText(String.valueOf(menu03Data.getPa()));
        ed08.setText(String.valueOf(menu03Data.getLm()));
        ed09.setText(String.valueOf(menu03Data.getIm()));
    }

    private void menu03_05_calc(){
        TextView ed01 = (TextView)findViewById(R.id.func_15_01_section01_x);
        TextView ed02 = (TextView)findViewById(R.id.func_15_01_section01_y);
        TextView ed03 = (TextView)findViewById(R.id.func_15_01_section02_x);
        TextView ed04 = (TextView)findViewById(R.id.func_15_01_section02_y);
        TextView ed05 = (TextView)findViewById(R.id.func_15_01_section03_x);
        TextView ed06 = (TextView)findViewById(R.id.func_15_01_section03_y);
        TextView ed07 = (TextView)findViewById(R.id.func_15_01_section04_x);
        TextView ed08 = (TextView)findViewById(R.id.func_15_01_section05_x);
        TextView ed09 = (TextView)findViewById(R.id.func_15_01_section06_x);
        String sx1 = ed01.getText().toString();
        String sy1 = ed02.getText().toString();
        String sx2 = ed03.getText().toString();
        String sy2 = ed04.getText().toString();
        String sx3 = ed05.getText().toString();
        String sy3 = ed06.getText().toString();
        String sh = ed07.getText().toString();
        String sl = ed08.getText().toString();
        String sm = ed09.getText().toString();
        if(TextUtils.isEmpty(sx1)) sx1 = "0";
        if(TextUtils.isEmpty(sy1)) sy1 = "0";
        if(TextUtils.isEmpty(sx2)) sx2 = "0";
        if(TextUtils.isEmpty(sy2)) sy2 = "0";
        if(TextUtils.isEmpty(sx3)) sx3 = "0";
        if(TextUtils.isEmpty(sy3)) sy3 = "0";
        if(TextUtils.isEmpty(sh)) sh = "0";
        if(TextUtils.isEmpty(sl)) sl = "0";
        if(TextUtils.isEmpty(sm)) sm = "0";

        double x1 = Double.parseDouble(sx1);
        double y1 = Double.parseDouble(sy1);
        double x2 = Double.parseDouble(sx2);
        double y2 = Double.parseDouble(sy2);
        double x3 = Double.parseDouble(sx3);
        double y3 = Double.parseDouble(sy3);
        double h = Double.parseDouble(sh);
        double l = Double.parseDouble(sl);
        double m = Double.parseDouble(sm);

        // Differs from sheet 4's record only in the type constant.
        Menu03Data menu03Data = new Menu03Data(Menu03Data.MENU03_TYPE_CLOTH_LEFT, x1, y1, x2, y2, x3, y3, h, l, m);
        loadData(Menu03Data.MENU03_TYPE_CLOTH_LEFT, menu03Data);
    }



    /**
     * Steps one level back. A sheet opened from the menu sits at depth 1, so one call takes the
     * depth to 0 and rebuilds the main menu; at any greater depth the current layout stays and
     * only the counter drops.
     */
    private void goHistoryBack(){
        exitCode--;
        if (exitCode == 0) {
            isEditedData = false;
            mainmenu();
        }
    }



    /**
     * Adds minutes/60 and seconds/3600 to degrees. Example 37, 45, 18: 37 + 0.75 + 0.005 = 37.755.
     * Every part keeps its own sign, so -37, 45, 18 gives -36.245.
     */
    private double DMStoDEC(double degrees, double minutes, double seconds){
        double convertedToDegrees = 0.0;
        convertedToDegrees = degrees + (minutes/60) + (seconds/3600);
        return convertedToDegrees;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; any other result code changes nothing.
        if (resultCode == RESULT_OK) {
            if(requestCode == Constant.MENU03) {
                if (null != data) {
                    // SheetPopup returns an int action (0 if the extra is absent) together with a
                    // serialized Menu03Data, which is logged through toString.
                    int action = data.getIntExtra("action", 0);
                    Menu03Data menu03Data = (Menu03Data)data.getSerializableExtra("menu03Data");
                    myLog.d(TAG, "*** action("+ action +") menu03Data: " + menu03Data.toString());
                    // Relaunches SheetPopup with the returned action as dType and the returned
                    // record, so every OK result from SheetPopup that carries data opens it again;
                    // the cycle ends when it returns any other result code or no data.
                    loadData(action, menu03Data);
                }
            }
            else if(requestCode == 1000){
                if(null != data){
                    int view_id = data.getIntExtra("view_id", 0);
                    String val = data.getStringExtra("value");
                    // Only values that Common.isNumeric accepts are written; anything else shows
                    // the read_xlsx_wrong_data toast and leaves the field unchanged.
                    if(Common.isNumeric(val)){
                        // A view_id of 0, the default when the extra is missing, or any negative
                        // id writes nothing.
                        if(view_id > 0){
                            // The id is resolved in whichever layout is current when the result
                            // arrives; setText fires the field's watcher, so the sheet is marked
                            // edited and the menu03_06 layout recomputes its live result.
                            View v = findViewById(view_id);
                            if(v instanceof TextView){
                                ((TextView)v).setText(val);
                            }else if(v instanceof EditText){
                                ((EditText)v).setText(val);
                            }
                            v.invalidate();
                        }
                    }else{
                        Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_data), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
