/*
 * Runs a set of coordinate-geometry tools inside one activity, which swaps its content view
 * between a list screen and a separate layout for each tool. mainmenu inflates the list and clears
 * the back-navigation state. A list button calls the matching menu02_NN method, which inflates
 * that tool's layout, increments exitCode and wires up its inputs: a tap opens a CalcPopup, a long
 * press opens the sheet picker, and every text change reruns the tool's menu02_NN_calc, which
 * reads all inputs as doubles, computes, and writes the output fields. The shared flags typeEN and
 * dooType are kept in shared preferences and choose the axis convention and the angle unit.
 * exitCode and isEditedData decide whether the back key returns to the list, asks for confirmation
 * first, or leaves the activity.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import net.galnevel.measurement.widget.CustomAlertDialogOld;
import net.galnevel.measurement.widget.myLog;

/**
 * Every screen is shown by calling setContentView again on this one activity, so each findViewById
 * refers to whichever layout was set last. A tool's calc method therefore only finds its views
 * while that tool's layout is on screen.
 */
public class Menu02Activity extends Activity implements OnClickListener {
	/**
	 * Log tag. Only the trace in onKeyDown uses it.
	 */
	String TAG = Menu02Activity.class.getSimpleName();
	/**
	 * Set in onCreate from getBaseContext(). Used to look up the audio and vibrator services, to
	 * read the button-effect setting and to load the dialog button labels.
	 */
	Context mContext;
	/**
	 * am and vibrator are fetched once in onCreate. Only playButtonEffect uses them, when a
	 * screenshot is taken.
	 */
	AudioManager am;
	Vibrator vibrator;

	/**
	 * Counts tool screens entered since the list was last built. mainmenu sets it to 0, each
	 * menu02_NN adds one, and goHistoryBack subtracts one and goes back to the list when it
	 * reaches 0. onKeyDown intercepts the back key only while this is above 0.
	 */
	int exitCode;
	/**
	 * Loaded from the "type_en" preference in setUI. When true, the calc methods swap the atan2
	 * argument order and put the cosine term on Y and the sine term on X, and title labels pass
	 * through Common.toggleTI with this flag.
	 */
	private boolean typeEN = false;
	/**
	 * Set to true when a calculator popup writes a value and on every text change in a watched
	 * input, including changes made by a sheet result. While it is true, the back key on a tool
	 * screen asks for confirmation before going back.
	 */
	private boolean isEditedData = false;

	/**
	 * Long press on an input opens the sheet picker for that field. Returning true consumes it, so
	 * the keypad does not open on release too.
	 */
	View.OnLongClickListener longClickListener = new OnLongClickListener() {
		// openExcelSheet reads the view's tag as an Integer, so every view given this listener
		// must carry an Integer tag. Each tool's setup sets one on its inputs right before
		// attaching this listener.
		public boolean onLongClick(View v) {
			openExcelSheet(v);
			return true;
		}
	};

	/** 각도 단위 : 0=degree, 1=gradian(GON), 2=radian */
	private int dooType = 0;
	/**
	 * Used only by tool 2's r1 button. Checking or unchecking r2 sets this to false, so the next
	 * r1 click skips the unit cycle, and that click sets it back to true.
	 */
	private boolean choosedDoo = true;

	/**
	 * Runnable that plays the configured feedback for a screenshot. The setting is read once when
	 * the object is built. The constructor reads it through mContext and ignores its own
	 * parameter.
	 */
	class playButtonEffect implements Runnable {
		int buttonEffect = 0;

		public playButtonEffect(Context context) {
			this.buttonEffect = Common.getButtonEffect(mContext);
		}

		@Override
		public void run() {
			// A setting of 0 plays a key click and 1 vibrates. Any other value does nothing.
			switch (this.buttonEffect) {
			case 0:
				// The volume is a ratio of the current to the maximum system-stream level. For
				// example, 5 of 7 gives about 0.714. The float cast keeps integer division from
				// turning every level below the maximum into 0.
				am.playSoundEffect(AudioManager.FX_KEY_CLICK, am.getStreamVolume(AudioManager.STREAM_SYSTEM) / (float) am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
				break;
			case 1:
				// From API 26 on, a 100 ms one-shot VibrationEffect at default amplitude is used.
				// Older releases get the plain vibrate(long) call with the same duration.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					vibrator.vibrate(100);
				}
				break;
			}
		}
	}

	/**
	 * Function : protected void onCreate(Bundle savedInstanceState)
	 * Description : Activity's life cycle
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The context and services are captured before the first screen is built. Their only use
		// comes later, from screenShot.
		mContext = getBaseContext();
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		// The list screen is the first content view, so exitCode starts at 0 and the back key
		// keeps its default behaviour until a tool is opened.
		mainmenu();
		// Portrait is requested on every API level except 26 (O). On that level the orientation is
		// left to the manifest and the system.
		if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/* Activity's life cycle: resume. */
	@Override
	protected void onResume() {
		super.onResume();

		// The unit is reloaded on each resume, default 0 (degrees). This way a value saved by
		// saveDooType survives a return from another activity such as the sheet picker. The unit
		// label on a tool screen is set only when that screen is built.
		this.dooType = Common.getSharedPreferencesInt("dootype", this, 0);
	}

	/**
	 * Method : private void setUI()
	 * Description : setting UI
	 */
	private void setUI() {
		// typeEN is read again every time the list is built. Tool screens take the value that was
		// current when they were opened.
		this.typeEN = Common.getSharedPreferencesBoolean("type_en", this);
		Button setupBtn = (Button) findViewById(R.id.setup_btn);
		// The setup button shows the current convention through both its text and its background
		// drawable.
		setupBtn.setText(this.typeEN
				? getResources().getString(R.string.btn_setupen)
				: getResources().getString(R.string.btn_setupne));
		setupBtn.setBackgroundResource(this.typeEN
				? R.drawable.rounded_setupbtn_bg
				: R.drawable.rounded_setupbtn_bg_ov);
		// The back button and each tool button on the list all go to this activity's onClick,
		// which dispatches on the view id.
		findViewById(R.id.menu02_back_btn).setOnClickListener(this);
		findViewById(R.id.menu02_01_btn).setOnClickListener(this);
		findViewById(R.id.menu02_02_btn).setOnClickListener(this);
		findViewById(R.id.menu02_03_btn).setOnClickListener(this);
		findViewById(R.id.menu02_04_btn).setOnClickListener(this);
		findViewById(R.id.menu02_05_btn).setOnClickListener(this);
		findViewById(R.id.menu02_06_btn).setOnClickListener(this);
		findViewById(R.id.menu02_07_btn).setOnClickListener(this);
		findViewById(R.id.menu02_08_btn).setOnClickListener(this);
		findViewById(R.id.menu02_09_btn).setOnClickListener(this);
		findViewById(R.id.menu02_10_btn).setOnClickListener(this);
		findViewById(R.id.menu02_11_btn).setOnClickListener(this);

		Button btn;
		btn = (Button) findViewById(R.id.setup_btn);
		// The field is not flipped in memory. The negated value is written to the preference, and
		// setUI reads it back and repaints the button, so this only works when that write is
		// visible right away.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.saveSharedPreferences("type_en", !typeEN, null, Menu02Activity.this);
				setUI();
			}
		});
	}

	/**
	 * Method : private void openExcelSheet(View v)
	 * Description : 엑셀 시트에서 값을 가져오기 위해 ExcelViewerActivity 실행
	 */
	private void openExcelSheet(View v) {
		// Launches the sheet picker. It passes the tool number taken from the view's Integer tag
		// as "target" and the view's id as "view_id". Request code 1000 is the one
		// onActivityResult checks, and it later uses "view_id" to find the field to fill.
		Intent intent = new Intent(this, ExcelViewerActivity.class);
		// setFlags replaces any flags already on the intent with only the read-URI grant.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("target", ((Integer) v.getTag()).intValue());
		intent.putExtra("view_id", v.getId());
		startActivityForResult(intent, 1000);
	}

	/**
	 * Maps a tool number from 1 to 11 to that tool's calc method. Any other number does nothing.
	 * The calc method only works while that tool's layout is the current content view.
	 */
	private void invalidateValue(int target) {
		switch (target) {
		case 1:
			menu02_01_calc();
			break;
		case 2:
			menu02_02_calc();
			break;
		case 3:
			menu02_03_calc();
			break;
		case 4:
			menu02_04_calc();
			break;
		case 5:
			menu02_05_calc();
			break;
		case 6:
			menu02_06_calc();
			break;
		case 7:
			menu02_07_calc();
			break;
		case 8:
			menu02_08_calc();
			break;
		case 9:
			menu02_09_calc();
			break;
		case 10:
			menu02_10_calc();
			break;
		case 11:
			menu02_11_calc();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles only the list screen's buttons. A tool button builds that tool's screen in place,
	 * and the list's back button finishes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu02_01_btn:
			menu02_01();
			break;
		case R.id.menu02_02_btn:
			menu02_02();
			break;
		case R.id.menu02_03_btn:
			menu02_03();
			break;
		case R.id.menu02_04_btn:
			menu02_04();
			break;
		case R.id.menu02_05_btn:
			menu02_05();
			break;
		case R.id.menu02_06_btn:
			menu02_06();
			break;
		case R.id.menu02_07_btn:
			menu02_07();
			break;
		case R.id.menu02_08_btn:
			menu02_08();
			break;
		case R.id.menu02_09_btn:
			menu02_09();
			break;
		case R.id.menu02_10_btn:
			menu02_10();
			break;
		case R.id.menu02_11_btn:
			menu02_11();
			break;
		case R.id.menu02_back_btn:
			myFinish();
			break;
		}
	}

	private void myFinish() {
		finish();
	}

	/**
	 * Shows a message dialog. With no handler there is a single OK button that dismisses the
	 * dialog and, if isFinish is set, finishes the activity. With a handler, the positive slot
	 * holds Cancel, which only dismisses, and the negative slot holds Yes, which reports the
	 * confirmation.
	 */
	private void alert(int content, final boolean isFinish, final Handler handler) {
		final CustomAlertDialogOld myDialog = new CustomAlertDialogOld(this);
		myDialog.setMessage(content);
		if (handler == null) {
			myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_ok), new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					if (isFinish) {
						myFinish();
					}
				}
			});
		} else {
			// The positive slot is labelled Cancel here, so confirming always goes through the
			// negative button.
			myDialog.setPositiveButton(mContext.getResources().getString(R.string.btn_cancel), new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			myDialog.setNegativeButton(mContext.getResources().getString(R.string.btn_yes), new OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					// Callers treat ALERTDIALOG_RESULT_YES as the confirmation. The back-key handler
					// checks for it before it leaves the tool.
					handler.sendEmptyMessage(Constant.ALERTDIALOG_RESULT_YES);
					if (isFinish) {
						myFinish();
					}
				}
			});
		}
		// show() returns at once. The caller goes on before the user answers, so any follow-up
		// work has to run from the handler.
		myDialog.show();
	}

	/**
	 * Method : private void openCalcWindow(final View item)
	 * Description : calculator 팝업 열기
	 */
	private void openCalcWindow(final View item) {
		// Opens the calculator popup for one input. The field's current text is offered as the
		// starting value. When the popup reports a result, the text is written back, which fires
		// that field's TextWatcher, so the tool recalculates at once.
		String oldValue = "";
		if (item instanceof TextView) {
			oldValue = ((TextView) item).getText().toString();
		}
		CalcPopup popup = new CalcPopup(this);
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread. That is why handleMessage can set view text directly.
		popup.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what == 0 counts as a result, with the new value as a String in obj. Any
				// other message leaves the field unchanged.
				if (msg.what == 0) {
					String value = (String) msg.obj;
					if (item instanceof TextView) {
						((TextView) item).setText(value);
						isEditedData = true;
					} else if (item instanceof EditText) {
						((EditText) item).setText(value);
						isEditedData = true;
					}
				}
			}
		});
		// An empty field sends no old value, so the popup keeps its own initial display.
		if (!TextUtils.isEmpty(oldValue)) {
			popup.setOldValue(oldValue);
		}
		popup.show();
	}

		/**
	 * Method : DECtoDMS(double dd)
	 * Description 60진법(六十進法)
	 *	@param dd
	 *	@return dms string
	 */
	private String DECtoDMS(double dd) {
		StringBuilder sb = new StringBuilder();
		double decimal = 0;

		decimal = dd>0 ? dd : (dd+360) ;
		try {
			String[] segment = Location.convert(decimal, Location.FORMAT_SECONDS).split(":");

			if (decimal < 0) {
				sb.append("-");
			}

			sb.append(segment[0]).append("° ");
			sb.append(segment[1]).append("' ");
			sb.append(segment[2]).append("\"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * The boolean is ignored. Both parts are cut off toward zero by the int casts. For example,
	 * 123.456 gives degrees 123 and a remainder of 27.36, so minutes is 27 and seconds is 0.36 ×
	 * 60 = 21.6, shown as 123° 27' 21.60". String.format uses the default locale, so the decimal
	 * separator can be a comma.
	 */
	private String DECtoDMS(double decimalDegrees, boolean b) {
		int degrees = (int) decimalDegrees;
		double minutesRemainder = (decimalDegrees - degrees) * 60.0d;
		int minutes = (int) minutesRemainder;
		return String.format("%d° %d' %.2f\"", degrees, minutes, (minutesRemainder - minutes) * 60.0d);
	}

	/* Main Menu */
	private void mainmenu() {
		// Going back to the list always rebuilds the whole view, so tool screens hold no state
		// after leaving them. exitCode and the edit flag are cleared so the back key falls through
		// to the default again.
		setContentView(R.layout.menu02);

		// setUI looks up list-screen buttons, so it must run after the list layout is set. Calling
		// it earlier would find none of them.
		setUI();

		exitCode = 0;
		isEditedData = false;
	}

	/**
	 * Method : private void screenShot(String fileName)
	 * Description : 버튼 효과 후 화면 캡처
	 */
	private void screenShot(String fileName) {
		// The feedback runs on its own thread while the capture runs on this one. The capture does
		// not wait for the click or vibration to finish.
		new Thread(new playButtonEffect(mContext)).start();

		// The decor view's root is captured, so the image covers the whole window, not only the
		// tool's content. The file name is a short per-tool key that Common.takeScreenshot
		// receives as given.
		Common.takeScreenshot(this, fileName, getWindow().getDecorView().getRootView());
	}

	/**
	 * Method : private void saveDooType()
	 * Description : dooType 를 SharedPreferences 에 저장하기 위함.
	 */
	private void saveDooType() {
		// Writes the unit under "dootype", the same key onResume reads, so the choice holds across
		// screens and restarts.
		Common.saveSharedPreferences("dootype", dooType, this);
	}

	/**
	 * Method : private void setDooTypeTitle(View v)
	 * Description : 현재 각도 단위 이름 표시
	 */
	private void setDooTypeTitle(View v) {
		// Writes the name of the current unit onto the given label. A dooType outside 0–2 leaves
		// the text as it was. The RadioButton branches sit behind a TextView check, and
		// RadioButton is a subclass of TextView.
		switch (dooType) {
		case 0:
			if(v instanceof TextView)
			((TextView) v).setText(getResources().getString(R.string.menu02_degree));
			else if(v instanceof RadioButton)
			((RadioButton) v).setText(getResources().getString(R.string.menu02_degree));
			break;
		case 1:
			if(v instanceof TextView)
			((TextView) v).setText(getResources().getString(R.string.menu02_gradian));
			else if(v instanceof RadioButton)
			((RadioButton) v).setText(getResources().getString(R.string.menu02_gradian));
			break;
		case 2:
			if(v instanceof TextView)
			((TextView) v).setText(getResources().getString(R.string.menu02_radian));
			else if(v instanceof RadioButton)
			((RadioButton) v).setText(getResources().getString(R.string.menu02_radian));
			break;
		}
	}
	
	/**
	 * Method : private void menu02_01()
	 * Description : 0201 메뉴
	 */
	private void menu02_01() {
		// Tool 1 takes two points and shows the direction from the first to the second, the same
		// angle as degrees, minutes and seconds, and the distance between them.
		setContentView(R.layout.menu02_01);

		// Entering a tool adds one. The tool's on-screen back button calls mainmenu, which resets
		// the counter to 0. The hardware back key goes through goHistoryBack instead.
		exitCode++;
		// One listener serves the tool's back button, its usage dialog and its input fields. The
		// input ids open the calculator popup for the tapped field.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_01_back_btn:
					mainmenu();
					break;
				case R.id.func_01_usage_btn:
					alert(R.string.menu0201_usage, false, null);
					break;
				case R.id.func_01_01_section01_x:
				case R.id.func_01_01_section01_y:
				case R.id.func_01_01_section02_x:
				case R.id.func_01_01_section02_y:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		// The layout was just inflated, so each title starts from its XML text and is toggled once
		// for the current typeEN. Any failure, such as an id missing from this layout, is
		// swallowed so the other titles are still handled.
		int[] stringId = {
				R.id.func_01_01_section01_x_tit, 
				R.id.func_01_01_section01_y_tit, 
				R.id.func_01_01_section02_x_tit, 
				R.id.func_01_01_section02_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_01_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_01_usage_btn).setOnClickListener(clickListener);
		// Tapping the unit label steps dooType 0 → 1 → 2 → 0, relabels it, saves the unit, then
		// recalculates so the displayed direction switches unit without any edit.
		findViewById(R.id.func_01_01_section03_x_tit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (dooType) {
				case 0:
					dooType = 1;
					break;
				case 1:
					dooType = 2;
					break;
				case 2:
					dooType = 0;
					break;
				}
				setDooTypeTitle(v);
				saveDooType();

				menu02_01_calc(); // value 자동 변경
			}
		});
		// The label shows the unit loaded in onResume as soon as the screen opens, before any tap.
		setDooTypeTitle(findViewById(R.id.func_01_01_section03_x_tit));

		int[] IDList = { R.id.func_01_01_section01_x, R.id.func_01_01_section01_y, R.id.func_01_01_section02_x,
				R.id.func_01_01_section02_y };
		// Only onTextChanged acts. It recalculates on every change, including text set by the
		// calculator popup and by a sheet result.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_01_calc();
				isEditedData = true;
			}
		};
		// Each input gets the shared click listener, the recalculating watcher, tag 1 (the tool
		// number sent to the sheet picker), and the long-press listener.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(1);
			v.setOnLongClickListener(longClickListener);
		}
		// The capture button is looked up by the same id on every tool layout, so each tool has to
		// provide a view with that id.
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f1");
			}
		});
	}

	/**
	 * Method : private void menu02_01_calc()
	 * Description : 계산 실시
	 */
	private void menu02_01_calc() {
		// Empty or invalid inputs reach the math as whatever Common.getDoubleValue returns for
		// them. The outputs are rewritten on every call.
		double angle = 0, dist = 0;
		
		String fa = ((TextView) findViewById(R.id.func_01_01_section01_x)).getText().toString();
		String fb = ((TextView) findViewById(R.id.func_01_01_section01_y)).getText().toString();
		String sa = ((TextView) findViewById(R.id.func_01_01_section02_x)).getText().toString();
		String sb = ((TextView) findViewById(R.id.func_01_01_section02_y)).getText().toString();
		double fA = Common.getDoubleValue(fa);
		double fB = Common.getDoubleValue(fb);
		double sA = Common.getDoubleValue(sa);
		double sB = Common.getDoubleValue(sb);
		String tag = "";
		
		double giveItUp = 0.0;
		
		if (typeEN) {
			// With typeEN the angle is atan2(ΔA, ΔB), measured from the B axis toward the A axis.
			// For example, a first point of (0,0) and a second of (10,10) give atan2(10,10) = 45°.
			// The result lies between -180 and 180.
			angle = (Math.atan2((sA-fA), (sB-fB))) *180/Math.PI;	//북후=넓(x)/남후=좁(y)
			switch (dooType) {
			case 0:
				giveItUp = 0.0;
				break;
			case 1:
				// In gradian mode a negative angle gets 400 added after scaling. For example, -90°
				// becomes -100 gon, and adding 400 gives 300. Positive angles get no offset.
				if (0 > angle)
					giveItUp = 400.0;

				break;
			case 2:
				// In radian mode the degree angle is turned into radians, and negative values stay
				// negative.
				angle *= Math.PI / 180;
				break;
			}
			// The DMS text is built before the gradian scaling, so in gradian mode the second
			// output still shows degrees. For example, -90 gives DECtoDMS(270) = 270° 0' 0.00".
			tag = (angle>=0) ? DECtoDMS(angle, false) : DECtoDMS(360.0+angle, false);
			if (dooType == 1)
				angle *= 1.111111111111111111D;
		} else {
			// Without typeEN the arguments are swapped, so the angle is measured from the A axis
			// toward the B axis. For example, points (0,0) and (10,0) give atan2(0,10) = 0°.
			angle = (Math.atan2((sB-fB), (sA-fA))) *180/Math.PI;	//동후=넓(x)/서후=좁(y)
			switch (dooType) {
			case 0:
				giveItUp = 0.0;
				break;
			case 1:
				if (0 > angle)
					giveItUp = 400.0;

				break;
			case 2:
				angle *= Math.PI / 180;
				break;
			}
			tag = (angle>=0) ? DECtoDMS(angle, false) : DECtoDMS(360.0+angle, false);
			if (dooType == 1)
				angle *= 1.111111111111111111D;
		}
		// Straight-line distance, rounded to 4 places by Common.toFixed. For example, points (0,0)
		// and (3,4) give 5.
		dist = Math.sqrt(Math.pow((sA-fA), 2) + Math.pow((sB-fB), 2));
		dist = Common.toFixed(dist, 4);

		// "#.####" shows up to 4 decimals and the angle pattern up to 8, with trailing zeros
		// dropped. Both use the default locale's decimal separator. In degree mode a negative
		// angle is shown as is, and only the DMS text is moved into 0–360.
		DecimalFormat format = new DecimalFormat("#.####");
		DecimalFormat format2 = new DecimalFormat("#.########");
		((TextView) findViewById(R.id.func_01_01_section03_x)).setText(format2.format(angle+giveItUp));
		((TextView) findViewById(R.id.func_01_01_section03_y)).setText(tag);
		((TextView) findViewById(R.id.func_01_01_section04_x)).setText(format.format(dist));
	}
	
	/**
	 * Method : private void menu02_02()
	 * Description : 0202 메뉴
	 */
	private void menu02_02() {
		// Tool 2 takes a start point, a direction and a distance and shows the end point. Radio r1
		// takes the direction from one decimal field in the current unit. Radio r2 takes it as
		// degrees, minutes and seconds from three fields.
		setContentView(R.layout.menu02_02);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_02_back_btn:
					mainmenu();
					break;
				case R.id.func_02_usage_btn:
					alert(R.string.menu0202_usage, false, null);
					break;
				case R.id.func_02_01_section01_x:
				case R.id.func_02_01_section01_y:
				case R.id.func_02_01_section02_x:
				case R.id.func_02_01_section02_y:
				case R.id.func_02_01_section02_y2:
				case R.id.func_02_01_section02_y3:
				case R.id.func_02_01_section03_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_02_01_section01_x_tit, 
				R.id.func_02_01_section01_y_tit,
				R.id.func_02_01_section04_x_tit, 
				R.id.func_02_01_section04_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_02_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_02_usage_btn).setOnClickListener(clickListener);
		
		final int IDList[] = { 
				R.id.func_02_01_section01_x, R.id.func_02_01_section01_y, 
				R.id.func_02_01_section02_x, R.id.func_02_01_section02_y, R.id.func_02_01_section02_y2, R.id.func_02_01_section02_y3, 
				R.id.func_02_01_section03_x
				};

		// A click on r1 cycles the unit only while choosedDoo is true. The first click after r2
		// changes state just selects r1.
		final RadioButton r1 =(RadioButton)findViewById(R.id.func_02_01_section02_y_r1);
		r1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (choosedDoo) {
					switch (dooType) {
					case 0:
						dooType = 1;
						break;
					case 1:
						dooType = 2;
						break;
					case 2:
						dooType = 0;
						break;
					}
					setDooTypeTitle(v);
					saveDooType();

					menu02_02_calc(); // value 자동 변경
				}
				choosedDoo = true; // 다음 클릭부터 단위 변경
			}
		});
		// r1's text is the name of the current unit, so it shows the unit the decimal field is
		// read in.
		setDooTypeTitle(findViewById(R.id.func_02_01_section02_y_r1));

		// Fires on both checking and unchecking, and picks its branch by which button fired,
		// ignoring isChecked. A change to r1 in either direction runs the r1 branch, and the same
		// holds for r2. The calculation runs first, reading whichever radio is checked at that
		// moment.
		CompoundButton.OnCheckedChangeListener radioClicked = new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				menu02_02_calc();
				switch (buttonView.getId()) {
				case R.id.func_02_01_section02_y_r1:
					// The r1 branch greys out the decimal field and enables the three DMS fields,
					// using positions 2–5 of IDList.
					findViewById(IDList[2]).setEnabled(false);
					findViewById(IDList[3]).setEnabled(true);
					findViewById(IDList[4]).setEnabled(true);
					findViewById(IDList[5]).setEnabled(true);
					findViewById(IDList[2]).setBackgroundResource(R.drawable.round_box_gray_bg);
					findViewById(IDList[3]).setBackgroundResource(R.drawable.round_box_white_bg);
					findViewById(IDList[4]).setBackgroundResource(R.drawable.round_box_white_bg);
					findViewById(IDList[5]).setBackgroundResource(R.drawable.round_box_white_bg);
					break;
				case R.id.func_02_01_section02_y_r2:
					choosedDoo = false; // 라디오 선택이 바뀐 직후의 r1 클릭에서는 단위를 바꾸지 않음

					// The r2 branch does the opposite: it enables the decimal field and greys out
					// the DMS fields.
					findViewById(IDList[2]).setEnabled(true);
					findViewById(IDList[3]).setEnabled(false);
					findViewById(IDList[4]).setEnabled(false);
					findViewById(IDList[5]).setEnabled(false);
					findViewById(IDList[2]).setBackgroundResource(R.drawable.round_box_white_bg);
					findViewById(IDList[3]).setBackgroundResource(R.drawable.round_box_gray_bg);
					findViewById(IDList[4]).setBackgroundResource(R.drawable.round_box_gray_bg);
					findViewById(IDList[5]).setBackgroundResource(R.drawable.round_box_gray_bg);
					break;
				}
			}
		};
		((RadioButton) findViewById(R.id.func_02_01_section02_y_r1)).setOnCheckedChangeListener(radioClicked);
		((RadioButton) findViewById(R.id.func_02_01_section02_y_r2)).setOnCheckedChangeListener(radioClicked);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_02_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 2, which covers both the decimal and the DMS
		// fields.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(2);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f2");
			}
		});
	}
	
	/**
	 * Method : private void menu02_02_calc()
	 * Description : 계산 실시
	 */
	private void menu02_02_calc() {
		// Seven inputs are read on every call. Which angle field is used depends on the radio
		// state when this runs.
		double x = 0, y = 0;
		
		String fx = ((TextView) findViewById(R.id.func_02_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_02_01_section01_y)).getText().toString();
		String dx = ((TextView) findViewById(R.id.func_02_01_section02_x)).getText().toString();
		String dy = ((TextView) findViewById(R.id.func_02_01_section02_y)).getText().toString();
		String ddd = ((TextView) findViewById(R.id.func_02_01_section02_y2)).getText().toString();
		String ddm = ((TextView) findViewById(R.id.func_02_01_section02_y3)).getText().toString();
		String dista = ((TextView) findViewById(R.id.func_02_01_section03_x)).getText().toString();
		double fX = Common.getDoubleValue(fx);
		double fY = Common.getDoubleValue(fy);
		double dumX = Common.getDoubleValue(dx);
		double dumY = Common.getDoubleValue(dy);
		double dddd = Common.getDoubleValue(ddd);
		double ddmm = Common.getDoubleValue(ddm);
		double dis = Common.getDoubleValue(dista);
		double resultX, resultY, theta;
		
		if (typeEN) {
			// If r1 is checked, the decimal field is used as it stands. Otherwise, if r2 is
			// checked, the three DMS fields are combined by DMStoDEC, so 30, 15, 36 gives 30.26.
			// If neither is checked the angle is 0.
			if (!((RadioButton) findViewById(R.id.func_02_01_section02_y_r1)).isChecked()) {
				if (((RadioButton) findViewById(R.id.func_02_01_section02_y_r2)).isChecked()) {
					dumX = DMStoDEC(dumY, dddd, ddmm);
				} else {
					dumX = 0;
				}
			}
			// The degree result is always computed first. Gradian and radian modes then recompute
			// and replace it, and degree mode keeps it.
			theta = (dumX * Math.PI) / 180;

			// With typeEN the cosine term goes to Y and the sine term to X, so the angle is
			// measured from the Y axis toward X. For example, start (100,200), angle 0 and
			// distance 10 give X 100, Y 210.
			x = Math.cos(theta) * dis;
			y = Math.sin(theta) * dis;

			resultY = Common.toFixed((fY + x), 4);
			resultX = Common.toFixed((fX + y), 4);

			switch (dooType) {
			case 1:
				// Gradians are turned to degrees by × 360/400, so 100 gon becomes 90° before it is
				// converted to radians.
				theta = dumX * 360 / 400;
				theta = (theta * Math.PI) / 180;

				x = Math.cos(theta) * dis;
				y = Math.sin(theta) * dis;

				resultY = Common.toFixed((fY + x), 4);
				resultX = Common.toFixed((fX + y), 4);
				break;
			case 2:
				// In radian mode the entered value goes straight to cos and sin.
				theta = dumX;

				x = Math.cos(theta) * dis;
				y = Math.sin(theta) * dis;

				resultY = Common.toFixed((fY + x), 4);
				resultX = Common.toFixed((fX + y), 4);
				break;
			}
		} else {
			if (!((RadioButton) findViewById(R.id.func_02_01_section02_y_r1)).isChecked()) {
				if (((RadioButton) findViewById(R.id.func_02_01_section02_y_r2)).isChecked()) {
					dumX = DMStoDEC(dumY, dddd, ddmm);
				} else {
					dumX = 0;
				}
			}
			// Without typeEN the cosine term goes to X and the sine term to Y. For example, start
			// (0,0), 90° and distance 5 give (0, 5), within floating-point rounding.
			theta = (dumX * Math.PI) / 180;

			x = Math.cos(theta) * dis;
			y = Math.sin(theta) * dis;

			resultX = Common.toFixed((fX + x), 4);
			resultY = Common.toFixed((fY + y), 4);

			switch (dooType) {
			case 1:
				theta = dumX * 360 / 400;
				theta = (theta * Math.PI) / 180;

				x = Math.cos(theta) * dis;
				y = Math.sin(theta) * dis;

				resultX = Common.toFixed((fX + x), 4);
				resultY = Common.toFixed((fY + y), 4);
				break;
			case 2:
				theta = dumX;

				x = Math.cos(theta) * dis;
				y = Math.sin(theta) * dis;

				resultX = Common.toFixed((fX + x), 4);
				resultY = Common.toFixed((fY + y), 4);
				break;
			}
		}

		// The end point is rounded to 4 places and shown with up to 4 decimals.
		DecimalFormat format = new DecimalFormat("#.####");
		((TextView) findViewById(R.id.func_02_01_section04_x)).setText(format.format(resultX));
		((TextView) findViewById(R.id.func_02_01_section04_y)).setText(format.format(resultY));
	}
	
	/**
	 * Method : private void menu02_03()
	 * Description : 0203 메뉴
	 */
	private void menu02_03() {
		// Tool 3 takes two points and a distance and shows the point that lies that distance
		// beyond the second point, along the line from the first to the second.
		setContentView(R.layout.menu02_03);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_03_back_btn:
					mainmenu();
					break;
				case R.id.func_03_usage_btn:
					alert(R.string.menu0203_usage, false, null);
					break;
				case R.id.func_03_01_section01_x:
				case R.id.func_03_01_section01_y:
				case R.id.func_03_01_section02_x:
				case R.id.func_03_01_section02_y:
				case R.id.func_03_01_section03_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_03_01_section01_x_tit, 
				R.id.func_03_01_section01_y_tit, 
				R.id.func_03_01_section02_x_tit, 
				R.id.func_03_01_section02_y_tit, 
				R.id.func_03_01_section04_x_tit, 
				R.id.func_03_01_section04_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_03_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_03_usage_btn).setOnClickListener(clickListener);

		int[] IDList = {
				R.id.func_03_01_section01_x, R.id.func_03_01_section01_y, 
				R.id.func_03_01_section02_x, R.id.func_03_01_section02_y, 
				R.id.func_03_01_section03_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_03_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 3.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(3);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f3");
			}
		});
	}
	
	/**
	 * Method : private void menu02_03_calc()
	 * Description : 계산 실시
	 */
	private void menu02_03_calc() {
		// The direction is the atan2 angle from the first point to the second. It is turned to
		// degrees and straight back to radians, which leaves it unchanged apart from rounding.
		double theta, valX, valY;
		String fX = ((TextView) findViewById(R.id.func_03_01_section01_x)).getText().toString();
		String fY = ((TextView) findViewById(R.id.func_03_01_section01_y)).getText().toString();
		String sX = ((TextView) findViewById(R.id.func_03_01_section02_x)).getText().toString();
		String sY = ((TextView) findViewById(R.id.func_03_01_section02_y)).getText().toString();
		String val3 = ((TextView) findViewById(R.id.func_03_01_section03_x)).getText().toString();
		double fx = Common.getDoubleValue(fX);
		double fy = Common.getDoubleValue(fY);
		double sx = Common.getDoubleValue(sX);
		double sy = Common.getDoubleValue(sY);
		double dist = Common.getDoubleValue(val3);
		
		if (typeEN) {
			theta = (Math.atan2((sy - fy), (sx - fx)) * 180 / Math.PI);
			theta = (theta * Math.PI) / 180;

			// The offset is added to the second point, not the first. For example, (0,0), (3,4)
			// and distance 5 give cos 0.6 and sin 0.8, so the offset is (3,4) and the result is
			// (6,8).
			double x = Math.cos(theta) * dist;
			double y = Math.sin(theta) * dist;

			valX = Common.toFixed((sx + x), 4);
			valY = Common.toFixed((sy + y), 4);
			DecimalFormat format = new DecimalFormat("#.####");

			((TextView)findViewById(R.id.func_03_01_section04_y)).setText(format.format(valX));
			((TextView)findViewById(R.id.func_03_01_section04_x)).setText(format.format(valY));
		} else {
			// Both branches compute valX and valY the same way.
			theta = (Math.atan2((sy - fy), (sx - fx)) * 180 / Math.PI);
			theta = (theta * Math.PI) / 180;

			double x = Math.cos(theta) * dist;
			double y = Math.sin(theta) * dist;

			valX = Common.toFixed((sx + x), 4);
			valY = Common.toFixed((sy + y), 4);
		}
		// These two writes run after either branch, so they decide what the output fields show in
		// the end.
		DecimalFormat format = new DecimalFormat("#.####");
		
		((TextView)findViewById(R.id.func_03_01_section04_x)).setText(format.format(valX));
		((TextView)findViewById(R.id.func_03_01_section04_y)).setText(format.format(valY));
	}
	
	/**
	 * Method : private void menu02_04()
	 * Description : 0204 메뉴
	 */
	private void menu02_04() {
		// Tool 4 takes two points and two distances and shows two points off the first point, at
		// right angles to the line to the second point, one on each side.
		setContentView(R.layout.menu02_04);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_04_back_btn:
					mainmenu();
					break;
				case R.id.func_04_usage_btn:
					alert(R.string.menu0204_usage, false, null);
					break;
				case R.id.func_04_01_section01_x:
				case R.id.func_04_01_section01_y:
				case R.id.func_04_01_section02_x:
				case R.id.func_04_01_section02_y:
				case R.id.func_04_01_section03_x:
				case R.id.func_04_01_section04_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_04_01_section01_x_tit, 
				R.id.func_04_01_section01_y_tit, 
				R.id.func_04_01_section02_x_tit, 
				R.id.func_04_01_section02_y_tit, 
				R.id.func_04_01_section05_x_tit, 
				R.id.func_04_01_section05_y_tit, 
				R.id.func_04_01_section06_x_tit, 
				R.id.func_04_01_section06_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_04_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_04_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_04_01_section01_x, R.id.func_04_01_section01_y, 
				R.id.func_04_01_section02_x, R.id.func_04_01_section02_y, 
				R.id.func_04_01_section03_x, R.id.func_04_01_section04_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_04_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 4.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(4);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_04_calc()
	 * Description : 계산 실시
	 */
	private void menu02_04_calc() {
		// The first distance is placed at the line direction minus 90° and the second at plus 90°.
		// Both are measured from the first point.
		double angle;
		String fx = ((TextView) findViewById(R.id.func_04_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_04_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_04_01_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_04_01_section02_y)).getText().toString();
		String dist = ((TextView) findViewById(R.id.func_04_01_section03_x)).getText().toString();
		String offset = ((TextView) findViewById(R.id.func_04_01_section04_x)).getText().toString();
		double X1 = Common.getDoubleValue(fx);
		double Y1 = Common.getDoubleValue(fy);
		double X2 = Common.getDoubleValue(sx);
		double Y2 = Common.getDoubleValue(sy);
		double dist_length = Common.getDoubleValue(dist);
		double dist_offset = Common.getDoubleValue(offset);
		
		if (typeEN) {
			// With typeEN the line direction is atan2(ΔX, ΔY). Later in this branch each cosine
			// term goes to Y and each sine term to X, whatever the variable names say.
			angle = Math.atan2((X2 - X1), (Y2 - Y1)) * 180 / Math.PI;

			double leftAngle = angle - 90;
			double rightAngle = angle + 90;

			leftAngle = (leftAngle * Math.PI) / 180;
			rightAngle = (rightAngle * Math.PI) / 180;

			// dist_length
			double left_x = Math.cos(leftAngle) * dist_length;
			double left_y = Math.sin(leftAngle) * dist_length;

			// dist_offset
			double right_y = Math.cos(rightAngle) * dist_offset;
			double right_x = Math.sin(rightAngle) * dist_offset;

			// For example, (0,0) to (0,10) gives direction 0. With distances 2 and 3, the -90°
			// point is (-2, 0) and the +90° point is (3, 0) as X,Y.
			double left_axisY = Common.toFixed((Y1 + left_x), 4);
			double left_axisX = Common.toFixed((X1 + left_y), 4);
			
			double right_axisY = Common.toFixed((Y1 + right_y), 4);
			double right_axisX = Common.toFixed((X1 + right_x), 4);

			DecimalFormat format = new DecimalFormat("#.####");
			
			((TextView)findViewById(R.id.func_04_01_section05_x)).setText(format.format(left_axisX));
			((TextView)findViewById(R.id.func_04_01_section05_y)).setText(format.format(left_axisY));

			((TextView)findViewById(R.id.func_04_01_section06_x)).setText(format.format(right_axisX));
			((TextView)findViewById(R.id.func_04_01_section06_y)).setText(format.format(right_axisY));
		} else {
			// Without typeEN the direction is atan2(ΔY, ΔX), and cosine goes to X, sine to Y. For
			// example, (0,0) to (10,0) with distances 2 and 3 gives (0,-2) and (0,3).
			angle = Math.atan2((Y2 - Y1), (X2 - X1)) * 180 / Math.PI;

			double leftAngle = angle - 90;
			double rightAngle = angle + 90;

			leftAngle = (leftAngle * Math.PI) / 180;
			rightAngle = (rightAngle * Math.PI) / 180;

			// dist_length
			double left_x = Math.cos(leftAngle) * dist_length;
			double left_y = Math.sin(leftAngle) * dist_length;

			// dist_offset
			double right_x = Math.cos(rightAngle) * dist_offset;
			double right_y = Math.sin(rightAngle) * dist_offset;

			double left_axisX = Common.toFixed((X1 + left_x), 4);
			double left_axisY = Common.toFixed((Y1 + left_y), 4);
			
			double right_axisX = Common.toFixed((X1 + right_x), 4);
			double right_axisY = Common.toFixed((Y1 + right_y), 4);

			DecimalFormat format = new DecimalFormat("#.####");
			
			((TextView)findViewById(R.id.func_04_01_section05_x)).setText(format.format(left_axisX));
			((TextView)findViewById(R.id.func_04_01_section05_y)).setText(format.format(left_axisY));

			((TextView)findViewById(R.id.func_04_01_section06_x)).setText(format.format(right_axisX));
			((TextView)findViewById(R.id.func_04_01_section06_y)).setText(format.format(right_axisY));
		}
	}
	
	/**
	 * Method : private void menu02_05()
	 * Description : 0205 메뉴
	 */
	private void menu02_05() {
		// Tool 5 takes two points and shows their midpoint.
		setContentView(R.layout.menu02_05);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_05_back_btn:
					mainmenu();
					break;
				case R.id.func_05_usage_btn:
					alert(R.string.menu0205_usage, false, null);
					break;
				case R.id.func_05_01_section01_x:
				case R.id.func_05_01_section01_y:
				case R.id.func_05_01_section02_x:
				case R.id.func_05_01_section02_y:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_05_01_section01_x_tit, 
				R.id.func_05_01_section01_y_tit, 
				R.id.func_05_01_section02_x_tit, 
				R.id.func_05_01_section02_y_tit, 
				R.id.func_05_01_section03_x_tit, 
				R.id.func_05_01_section03_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_05_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_05_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_05_01_section01_x, R.id.func_05_01_section01_y, 
				R.id.func_05_01_section02_x, R.id.func_05_01_section02_y
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_05_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 5.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(5);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f5");
			}
		});
	}
	
	/**
	 * Method : private void menu02_05_calc()
	 * Description : 계산 실시
	 */
	private void menu02_05_calc() {
		double x, y;
		String fx = ((TextView) findViewById(R.id.func_05_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_05_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_05_01_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_05_01_section02_y)).getText().toString();
		double dist1 = Common.getDoubleValue(fx);
		double dist2 = Common.getDoubleValue(fy);
		double dist3 = Common.getDoubleValue(sx);
		double dist4 = Common.getDoubleValue(sy);
		
		if (typeEN) {
			// Each axis is the average of the two points' values on that axis. An average of zero
			// or below is shown as 0. For example, (10,20) and (30,-40) give x 20 and y -10, which
			// becomes 0.
			x = (dist1 + dist3) / 2;
			y = (dist2 + dist4) / 2;

			if (x > 0) {
				x = Common.toFixed(x, 4);
			} else {
				x = 0;
			}
			if (y > 0) {
				y = Common.toFixed(y, 4);
			} else {
				y = 0;
			}

			DecimalFormat format = new DecimalFormat("#.####");
		    ((TextView) findViewById(R.id.func_05_01_section03_x)).setText(format.format(y));
		    ((TextView) findViewById(R.id.func_05_01_section03_y)).setText(format.format(x));
		} else {
			x = (dist1 + dist3) / 2;
			y = (dist2 + dist4) / 2;

			if (x > 0) {
				x = Common.toFixed(x, 4);
			} else {
				x = 0;
			}
			if (y > 0) {
				y = Common.toFixed(y, 4);
			} else {
				y = 0;
			}
		}
		
		// These writes run after either branch and set the final text of both outputs.
		DecimalFormat format = new DecimalFormat("#.####");
	    ((TextView) findViewById(R.id.func_05_01_section03_x)).setText(format.format(x));
	    ((TextView) findViewById(R.id.func_05_01_section03_y)).setText(format.format(y));
	}
	
	/**
	 * Tool screens are only reached from the list, just after mainmenu has zeroed the counter, so
	 * on a tool screen it is 1 and this single decrement returns to the list.
	 */
	private void goHistoryBack() {
		if (--exitCode == 0) {
			isEditedData = false;
			mainmenu();
		}
	}
	
	/**
	 * Function : public boolean onKeyDown(int keyCode, KeyEvent event)
	 * Description : Activity's event
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		myLog.d(TAG, "onKeyDown: event.getRepeatCount()="+event.getRepeatCount()+", exitCode="+exitCode);
		// A repeat count of 0 handles only the first event of a held key. While a tool screen is
		// open the event is consumed, so the activity is not finished.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0 && exitCode > 0) {
			// If the tool was edited, a Yes/Cancel dialog is shown and the key is consumed
			// straight away. Only a Yes, delivered as ALERTDIALOG_RESULT_YES, goes back. isFinish
			// is false, so the activity stays open.
			if(isEditedData) {
				alert(R.string.question_editsheet_exit, false, new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if(msg.what == Constant.ALERTDIALOG_RESULT_YES)
							goHistoryBack();
						return true;
					}
				}));
				return true;
			} else {
				// nothing has changed. just go back.
				goHistoryBack();
				return true;
			}
		}
		// On the list screen exitCode is 0, so the key gets Activity's default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Method : private void menu02_06()
	 * Description : 0206 메뉴
	 */
	private void menu02_06() {
		// Tool 6 takes two points and a distance from each, and shows the point at those distances
		// from the two points, on the side reached by adding the triangle angle to the line
		// direction.
		setContentView(R.layout.menu02_06);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_06_back_btn:
					mainmenu();
					break;
				case R.id.func_06_usage_btn:
					alert(R.string.menu0206_usage, false, null);
					break;
				case R.id.func_06_01_section01_x:
				case R.id.func_06_01_section01_y:
				case R.id.func_06_01_section02_x:
				case R.id.func_06_01_section02_y:
				case R.id.func_06_01_section03_x:
				case R.id.func_06_01_section04_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_06_01_section01_x_tit, 
				R.id.func_06_01_section01_y_tit, 
				R.id.func_06_01_section02_x_tit, 
				R.id.func_06_01_section02_y_tit, 
				R.id.func_06_01_section05_x_tit, 
				R.id.func_06_01_section05_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_06_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_06_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_06_01_section01_x, R.id.func_06_01_section01_y,
				R.id.func_06_01_section02_x, R.id.func_06_01_section02_y,
				R.id.func_06_01_section03_x, R.id.func_06_01_section04_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_06_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 6.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(6);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_06_calc()
	 * Description : 계산 실시
	 */
	private void menu02_06_calc() {
		// L is the length of the base line. The law of cosines gives the angle at the first point
		// between the base line and the sought point, acos((d1² + L² − d2²) / (2·L·d1)).
		double angle;
		String fx = ((TextView) findViewById(R.id.func_06_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_06_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_06_01_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_06_01_section02_y)).getText().toString();
		String len1 = ((TextView) findViewById(R.id.func_06_01_section03_x)).getText().toString();
		String len2 = ((TextView) findViewById(R.id.func_06_01_section04_x)).getText().toString();
		double X1 = Common.getDoubleValue(fx);
		double Y1 = Common.getDoubleValue(fy);
		double X2 = Common.getDoubleValue(sx);
		double Y2 = Common.getDoubleValue(sy);
		double dist1 = Common.getDoubleValue(len1);
		double dist2 = Common.getDoubleValue(len2);
		
		// With typeEN the base direction is atan2(ΔX, ΔY), cosine goes to Y and sine to X. For
		// example, (0,0) and (0,10) with 6 and 8 give X 4.8 and Y 3.6.
		if (typeEN) {
			double L = Math.pow((X2 - X1), 2) + Math.pow((Y2 - Y1), 2);
			L = Math.sqrt(L);

			// If the three lengths cannot form a triangle, or L or d1 is 0, the acos argument
			// becomes NaN or leaves the range -1 to 1, and NaN runs through to both outputs.
			angle = Math.acos((Math.pow(dist1, 2) + Math.pow(L, 2) - Math.pow(dist2, 2)) / (2 * L * dist1));
			angle = (angle * 180 / Math.PI) + (Math.atan2((X2 - X1), (Y2 - Y1)) * 180 / Math.PI);
			angle = (angle * Math.PI) / 180;

			double y_axis = Math.cos(angle) * dist1;
			double x_axis = Math.sin(angle) * dist1;

			double res_x = Common.toFixed((X1 + x_axis), 4);
			double res_y = Common.toFixed((Y1 + y_axis), 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_06_01_section05_x)).setText(format.format(res_x));
			((TextView)findViewById(R.id.func_06_01_section05_y)).setText(format.format(res_y));
		} else {
			// For example, (0,0) and (10,0) with d1 6 and d2 8 give L 10 and cos 72/120 = 0.6, an
			// angle of 53.13°. The result is (3.6, 4.8), which is 6 from the first point and 8
			// from the second.
			double L = Math.pow((X2 - X1), 2) + Math.pow((Y2 - Y1), 2);
			L = Math.sqrt(L);

			angle = Math.acos((Math.pow(dist1, 2) + Math.pow(L, 2) - Math.pow(dist2, 2)) / (2 * L * dist1));
			angle = (angle * 180 / Math.PI) + (Math.atan2((Y2 - Y1), (X2 - X1)) * 180 / Math.PI);
			angle = (angle * Math.PI) / 180;

			double x_axis = Math.cos(angle) * dist1;
			double y_axis = Math.sin(angle) * dist1;

			double res_x = Common.toFixed((X1 + x_axis), 4);
			double res_y = Common.toFixed((Y1 + y_axis), 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_06_01_section05_x)).setText(format.format(res_x));
			((TextView)findViewById(R.id.func_06_01_section05_y)).setText(format.format(res_y));
		}
	}
	
	/**
	 * Method : private void menu02_07()
	 * Description : 0207 메뉴
	 */
	private void menu02_07() {
		// Tool 7 takes two points and two distances and shows a point given by a distance along
		// the line from the first point and a distance across it.
		setContentView(R.layout.menu02_07);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_07_back_btn:
					mainmenu();
					break;
				case R.id.func_07_usage_btn:
					alert(R.string.menu0207_usage, false, null);
					break;
				case R.id.func_07_01_section01_x:
				case R.id.func_07_01_section01_y:
				case R.id.func_07_01_section02_x:
				case R.id.func_07_01_section02_y:
				case R.id.func_07_01_section03_x:
				case R.id.func_07_01_section04_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_07_01_section01_x_tit, 
				R.id.func_07_01_section01_y_tit, 
				R.id.func_07_01_section02_x_tit, 
				R.id.func_07_01_section02_y_tit, 
				R.id.func_07_01_section05_x_tit, 
				R.id.func_07_01_section05_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_07_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_07_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_07_01_section01_x, R.id.func_07_01_section01_y,
				R.id.func_07_01_section02_x, R.id.func_07_01_section02_y,
				R.id.func_07_01_section03_x, R.id.func_07_01_section04_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_07_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 7.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(7);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_07_calc()
	 * Description : 계산 실시
	 */
	private void menu02_07_calc() {
		// Despite their names, Angle1 and Angle2 hold the two distance inputs. atan2(Angle1,
		// Angle2) is the angle off the line, and the hypotenuse sd is the straight distance from
		// the first point.
		double axis_x;
		double axis_y;
		String fx = ((TextView) findViewById(R.id.func_07_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_07_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_07_01_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_07_01_section02_y)).getText().toString();
		String dist1 = ((TextView) findViewById(R.id.func_07_01_section03_x)).getText().toString();
		String dist2 = ((TextView) findViewById(R.id.func_07_01_section04_x)).getText().toString();
		double X1 = Common.getDoubleValue(fx);
		double Y1 = Common.getDoubleValue(fy);
		double X2 = Common.getDoubleValue(sx);
		double Y2 = Common.getDoubleValue(sy);
		double Angle1 = Common.getDoubleValue(dist1);
		double Angle2 = Common.getDoubleValue(dist2);
		
		if (typeEN) {
			// With typeEN the base direction is atan2(ΔX, ΔY). Here axis_x holds the Y-side result
			// and axis_y the X-side result.
			double angle = (Math.atan2((X2 - X1), (Y2 - Y1)) * 180 / Math.PI)
					+ (Math.atan2(Angle1, Angle2) * 180 / Math.PI);
			double sd = Math.sqrt(Math.pow(Angle1, 2) + Math.pow(Angle2, 2));
			angle = (angle * Math.PI) / 180;

			double y_axis = Math.cos(angle) * sd;
			double x_axis = Math.sin(angle) * sd;

			axis_x = Common.toFixed((Y1 + y_axis), 4);
			axis_y = Common.toFixed((X1 + x_axis), 4);
		} else {
			// Without typeEN, the second field is along the line and the first is across it. For
			// example, (0,0) and (10,0) with 3 and 4 give 36.87° and sd 5, so the result is (4,
			// 3).
			double angle = (Math.atan2((Y2 - Y1), (X2 - X1)) * 180 / Math.PI)
					+ (Math.atan2(Angle1, Angle2) * 180 / Math.PI);
			double sd = Math.sqrt(Math.pow(Angle1, 2) + Math.pow(Angle2, 2));
			angle = (angle * Math.PI) / 180;

			double x_axis = Math.cos(angle) * sd;
			double y_axis = Math.sin(angle) * sd;

			axis_x = Common.toFixed((X1 + x_axis), 4);
			axis_y = Common.toFixed((Y1 + y_axis), 4);
		}
		
		// The typeEN swap in the writes puts the X-side value into the first output in both
		// conventions. For example, with typeEN, (0,0) and (0,10) with 3 and 4 show 3 first and 4
		// second.
		DecimalFormat format = new DecimalFormat("#.####");
		((TextView)findViewById(R.id.func_07_01_section05_x)).setText(typeEN ? format.format(axis_y) : format.format(axis_x));
		((TextView)findViewById(R.id.func_07_01_section05_y)).setText(typeEN ? format.format(axis_x) : format.format(axis_y));
	}
	
	/**
	 * Method : private void menu02_08()
	 * Description : 0208 메뉴
	 */
	private void menu02_08() {
		// Tool 8 takes four points and shows where the line through points 1 and 2 crosses the
		// line through points 3 and 4. It also shows how much farther the crossing is from point 3
		// than point 4 is.
		setContentView(R.layout.menu02_08);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_08_back_btn:
					mainmenu();
					break;
				case R.id.func_08_usage_btn:
					alert(R.string.menu0208_usage, false, null);
					break;
				case R.id.func_08_01_section01_x:
				case R.id.func_08_01_section01_y:
				case R.id.func_08_01_section02_x:
				case R.id.func_08_01_section02_y:
				case R.id.func_08_01_section03_x:
				case R.id.func_08_01_section03_y:
				case R.id.func_08_01_section04_x:
				case R.id.func_08_01_section04_y:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_08_01_section01_x_tit, 
				R.id.func_08_01_section01_y_tit, 
				R.id.func_08_01_section02_x_tit, 
				R.id.func_08_01_section02_y_tit, 
				R.id.func_08_01_section03_x_tit, 
				R.id.func_08_01_section03_y_tit, 
				R.id.func_08_01_section04_x_tit, 
				R.id.func_08_01_section04_y_tit, 
				R.id.func_08_01_section06_x_tit, 
				R.id.func_08_01_section06_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_08_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_08_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_08_01_section01_x, R.id.func_08_01_section01_y,
				R.id.func_08_01_section02_x, R.id.func_08_01_section02_y,
				R.id.func_08_01_section03_x, R.id.func_08_01_section03_y,
				R.id.func_08_01_section04_x, R.id.func_08_01_section04_y
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_08_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 8.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(8);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_08_calc()
	 * Description : 계산 실시
	 */
	private void menu02_08_calc() {
		double top, bottom;
		String ax = ((TextView) findViewById(R.id.func_08_01_section01_x)).getText().toString();
		String ay = ((TextView) findViewById(R.id.func_08_01_section01_y)).getText().toString();
		String bx = ((TextView) findViewById(R.id.func_08_01_section02_x)).getText().toString();
		String by = ((TextView) findViewById(R.id.func_08_01_section02_y)).getText().toString();
		String cx = ((TextView) findViewById(R.id.func_08_01_section03_x)).getText().toString();
		String cy = ((TextView) findViewById(R.id.func_08_01_section03_y)).getText().toString();
		String dx = ((TextView) findViewById(R.id.func_08_01_section04_x)).getText().toString();
		String dy = ((TextView) findViewById(R.id.func_08_01_section04_y)).getText().toString();
		double x1 = Common.getDoubleValue(ax);
		double y1 = Common.getDoubleValue(ay);
		double x2 = Common.getDoubleValue(bx);
		double y2 = Common.getDoubleValue(by);
		double x3 = Common.getDoubleValue(cx);
		double y3 = Common.getDoubleValue(cy);
		double x4 = Common.getDoubleValue(dx);
		double y4 = Common.getDoubleValue(dy);
		
		double x = 0.0;
		double y = 0.0;
		
		if (typeEN) {
			// This is the line-line intersection from determinants. When the lines are parallel
			// the denominator is 0, and the result is infinite or NaN. For example, (0,0)–(10,10)
			// and (0,10)–(2,8) give top -200 over bottom -40, so x is 5, and y is also 5.
			top = (x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4);
			bottom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
			x = top / bottom;

			top = (x3 * y4 - y3 * x4) * (y1 - y2) - (x1 * y2 - y1 * x2) * (y3 - y4);
			bottom = (y1 - y2) * (x3 - x4) - (x1 - x2) * (y3 - y4);
			y = top / bottom;

			// The gap is the distance from point 3 to the crossing minus the distance from point 3
			// to point 4. In the example that is 7.0711 − 2.8284 = 4.2426. It is negative when the
			// crossing lies closer to point 3 than point 4 does.
			double ddist15 = Math.pow((x3 - x), 2) + Math.pow((y3 - y), 2);
			ddist15 = Math.sqrt(ddist15);

			double dist14 = Math.pow((x3 - x4), 2) + Math.pow((y3 - y4), 2);
			dist14 = Math.sqrt(dist14);

			double ddist51 = Common.toFixed((ddist15 - dist14), 4);
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_08_01_section05_x)).setText(format.format(ddist51));
			((TextView)findViewById(R.id.func_08_01_section06_x)).setText(format.format(x));
			((TextView)findViewById(R.id.func_08_01_section06_y)).setText(format.format(y));
		} else {
			// This branch stores the first formula in y and the second in x, and pairs them back
			// the same way in the distance and the outputs. For the same inputs it shows exactly
			// what the typeEN branch shows.
			top = (x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4);
			bottom = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
			y = top / bottom;

			top = (x3 * y4 - y3 * x4) * (y1 - y2) - (x1 * y2 - y1 * x2) * (y3 - y4);
			bottom = (y1 - y2) * (x3 - x4) - (x1 - x2) * (y3 - y4);
			x = top / bottom;

			double ddist15 = Math.pow((x3 - y), 2) + Math.pow((y3 - x), 2);
			ddist15 = Math.sqrt(ddist15);

			double dist14 = Math.pow((x3 - x4), 2) + Math.pow((y3 - y4), 2);
			dist14 = Math.sqrt(dist14);

			double ddist51 = Common.toFixed((ddist15 - dist14), 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_08_01_section05_x)).setText(format.format(ddist51));
			((TextView)findViewById(R.id.func_08_01_section06_x)).setText(format.format(y));
			((TextView)findViewById(R.id.func_08_01_section06_y)).setText(format.format(x));
		}
	}
	
	/**
	 * Method : private void menu02_09()
	 * Description : 0209 메뉴
	 */
	private void menu02_09() {
		// Tool 9 takes two points, a height at the second point, a divisor and a distance. It
		// shows the point that lies the distance beyond the second point along the line from the
		// first, plus a height for it.
		setContentView(R.layout.menu02_09);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_09_back_btn:
					mainmenu();
					break;
				case R.id.func_09_usage_btn:
					alert(R.string.menu0209_usage, false, null);
					break;
				case R.id.func_09_01_section01_x:
				case R.id.func_09_01_section01_y:
				case R.id.func_09_01_section02_x:
				case R.id.func_09_01_section02_y:
				case R.id.func_09_01_section02_z:
				case R.id.func_09_01_section03_s:
				case R.id.func_09_01_section03_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_09_01_section01_x_tit, 
				R.id.func_09_01_section01_y_tit, 
				R.id.func_09_01_section02_x_tit, 
				R.id.func_09_01_section02_y_tit, 
				R.id.func_09_01_section04_x_tit, 
				R.id.func_09_01_section04_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_09_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_09_usage_btn).setOnClickListener(clickListener);
		
		int[] IDList = {
				R.id.func_09_01_section01_x, R.id.func_09_01_section01_y, 
				R.id.func_09_01_section02_x, R.id.func_09_01_section02_y,
				R.id.func_09_01_section02_z,
				R.id.func_09_01_section03_s, R.id.func_09_01_section03_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_09_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 9, which covers the height and divisor fields
		// too.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(9);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f3");
			}
		});
	}
	
	/**
	 * Method : private void menu02_09_calc()
	 * Description : 계산 실시
	 */
	private void menu02_09_calc() {
		// dist2 first holds the cosine component and is then reused for the computed height.
		double dis_x, dis_y, theta, dist2, H_1;
		String X1 = ((TextView) findViewById(R.id.func_09_01_section01_x)).getText().toString();
		String Y1 = ((TextView) findViewById(R.id.func_09_01_section01_y)).getText().toString();
		String X2 = ((TextView) findViewById(R.id.func_09_01_section02_x)).getText().toString();
		String Y2 = ((TextView) findViewById(R.id.func_09_01_section02_y)).getText().toString();
		String H2 = ((TextView) findViewById(R.id.func_09_01_section02_z)).getText().toString();
		String Dh = ((TextView) findViewById(R.id.func_09_01_section03_s)).getText().toString();
		String distance1 = ((TextView) findViewById(R.id.func_09_01_section03_x)).getText().toString();
		double x1 = Common.getDoubleValue(X1);
		double y1 = Common.getDoubleValue(Y1);
		double x2 = Common.getDoubleValue(X2);
		double y2 = Common.getDoubleValue(Y2);
		double h2 = Common.getDoubleValue(H2);
		double dh = Common.getDoubleValue(Dh);
		double dist = Common.getDoubleValue(distance1);
		
		if (typeEN) {
			theta = (Math.atan2((x2 - x1), (y2 - y1)) * 180 / Math.PI);
			theta = (theta * Math.PI) / 180;

			dist2 = Math.cos(theta) * dist;
			H_1 = Math.sin(theta) * dist;

			dis_x = Common.toFixed((x2 + H_1), 4);
			dis_y = Common.toFixed((y2 + dist2), 4);
			// The height is h2 + dist / dh. For example, distance 20 and divisor 100 add 0.2 to
			// h2. A divisor of 0 makes it infinite, or NaN when the distance is also 0.
			dist2 = Common.toFixed((h2 + (dist / dh)), 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_09_01_section04_x)).setText(format.format(dis_x));
			((TextView)findViewById(R.id.func_09_01_section04_y)).setText(format.format(dis_y));
			((TextView)findViewById(R.id.func_09_01_section04_z)).setText(format.format(dist2));
		} else {
			// Without typeEN the direction is atan2(Δy, Δx), with cosine on X and sine on Y. For
			// example, (0,0), (3,4) and distance 5 give (6, 8).
			theta = (Math.atan2((y2 - y1), (x2 - x1)) * 180 / Math.PI);
			theta = (theta * Math.PI) / 180;

			dist2 = Math.cos(theta) * dist;
			H_1 = Math.sin(theta) * dist;

			dis_x = Common.toFixed((x2 + dist2), 4);
			dis_y = Common.toFixed((y2 + H_1), 4);
			dist2 = Common.toFixed((h2 + (dist / dh)), 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_09_01_section04_x)).setText(format.format(dis_x));
			((TextView)findViewById(R.id.func_09_01_section04_y)).setText(format.format(dis_y));
			((TextView)findViewById(R.id.func_09_01_section04_z)).setText(format.format(dist2));
		}
	}
	
	/**
	 * Method : private void menu02_10()
	 * Description : 0210 메뉴
	 */
	private void menu02_10() {
		// Tool 10 takes a line and two widths and shows four corner points: one width on one side
		// and the other width on the opposite side, at both ends of the line.
		setContentView(R.layout.menu02_10);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_10_back_btn:
					mainmenu();
					break;
				case R.id.func_10_usage_btn:
					alert(R.string.menu0210_usage, false, null);
					break;
				case R.id.func_10_01_section01_x:
				case R.id.func_10_01_section01_y:
				case R.id.func_10_01_section02_x:
				case R.id.func_10_01_section02_y:
				case R.id.func_10_01_section03_x:
				case R.id.func_10_01_section04_x:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_10_01_section01_x_tit, 
				R.id.func_10_01_section01_y_tit, 
				R.id.func_10_01_section02_x_tit, 
				R.id.func_10_01_section02_y_tit, 
				R.id.func_10_01_section05_x_tit, 
				R.id.func_10_01_section05_y_tit, 
				R.id.func_10_01_section06_x_tit, 
				R.id.func_10_01_section06_y_tit, 
				R.id.func_10_01_section07_x_tit, 
				R.id.func_10_01_section07_y_tit, 
				R.id.func_10_01_section08_x_tit, 
				R.id.func_10_01_section08_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_10_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_10_usage_btn).setOnClickListener(clickListener);

		int[] IDList = {
				R.id.func_10_01_section01_x, R.id.func_10_01_section01_y, 
				R.id.func_10_01_section02_x, R.id.func_10_01_section02_y, 
				R.id.func_10_01_section03_x, R.id.func_10_01_section04_x
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_10_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools, with tag 10.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(10);
			v.setOnLongClickListener(longClickListener);
		}

		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_10_calc()
	 * Description : 계산 실시
	 */
	private void menu02_10_calc() {
		// st_len is placed at the line direction minus 90° and ed_len at plus 90°. The two
		// resulting offsets are added to both end points.
		double angle;
		String fx = ((TextView) findViewById(R.id.func_10_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_10_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_10_01_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_10_01_section02_y)).getText().toString();
		String st = ((TextView) findViewById(R.id.func_10_01_section03_x)).getText().toString();
		String ed = ((TextView) findViewById(R.id.func_10_01_section04_x)).getText().toString();
		double X1 = Common.getDoubleValue(fx);
		double Y1 = Common.getDoubleValue(fy);
		double X2 = Common.getDoubleValue(sx);
		double Y2 = Common.getDoubleValue(sy);
		double st_len = Common.getDoubleValue(st);
		double ed_len = Common.getDoubleValue(ed);
		
		if (typeEN) {
			angle = Math.atan2((X2 - X1), (Y2 - Y1)) * 180 / Math.PI;

			double leftAngle = angle - 90;
			double rightAngle = angle + 90;

			leftAngle = (leftAngle * Math.PI) / 180;
			rightAngle = (rightAngle * Math.PI) / 180;

			// st_length
			double st_length_x = Math.cos(leftAngle) * st_len;
			double st_length_y = Math.sin(leftAngle) * st_len;

			// ed_length
			double ed_length_x = Math.cos(rightAngle) * ed_len;
			double ed_length_y = Math.sin(rightAngle) * ed_len;

			// The corners go round the outline in order: the first point with the st offset, the
			// first point with the ed offset, the second point with the ed offset, then the second
			// point with the st offset.
			double st1_axisY = Common.toFixed((Y1 + st_length_x), 4);
			double st1_axisX = Common.toFixed((X1 + st_length_y), 4);
			double ed1_axisY = Common.toFixed((Y1 + ed_length_x), 4);
			double ed1_axisX = Common.toFixed((X1 + ed_length_y), 4);
			double st2_axisY = Common.toFixed((Y2 + ed_length_x), 4);
			double st2_axisX = Common.toFixed((X2 + ed_length_y), 4);
			double ed2_axisY = Common.toFixed((Y2 + st_length_x), 4);
			double ed2_axisX = Common.toFixed((X2 + st_length_y), 4);

			DecimalFormat decimalFormat = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_10_01_section05_x)).setText(decimalFormat.format(st1_axisX));
			((TextView)findViewById(R.id.func_10_01_section05_y)).setText(decimalFormat.format(st1_axisY));
			((TextView)findViewById(R.id.func_10_01_section06_x)).setText(decimalFormat.format(ed1_axisX));
			((TextView)findViewById(R.id.func_10_01_section06_y)).setText(decimalFormat.format(ed1_axisY));
			((TextView)findViewById(R.id.func_10_01_section07_x)).setText(decimalFormat.format(st2_axisX));
			((TextView)findViewById(R.id.func_10_01_section07_y)).setText(decimalFormat.format(st2_axisY));
			((TextView)findViewById(R.id.func_10_01_section08_x)).setText(decimalFormat.format(ed2_axisX));
			((TextView)findViewById(R.id.func_10_01_section08_y)).setText(decimalFormat.format(ed2_axisY));
		} else {
			// Without typeEN the direction is atan2(ΔY, ΔX), with cosine on X. For example, (0,0)
			// to (10,0) with widths 2 and 3 gives (0,-2), (0,3), (10,3), (10,-2).
			angle = Math.atan2((Y2 - Y1), (X2 - X1)) * 180 / Math.PI;

			double leftAngle = angle - 90;
			double rightAngle = angle + 90;

			leftAngle = (leftAngle * Math.PI) / 180;
			rightAngle = (rightAngle * Math.PI) / 180;

			// st_length
			double st_length_x = Math.cos(leftAngle) * st_len;
			double st_length_y = Math.sin(leftAngle) * st_len;

			// ed_length
			double ed_length_x = Math.cos(rightAngle) * ed_len;
			double ed_length_y = Math.sin(rightAngle) * ed_len;

			double st1_axisX = Common.toFixed((X1 + st_length_x), 4);
			double st1_axisY = Common.toFixed((Y1 + st_length_y), 4);
			double ed1_axisX = Common.toFixed((X1 + ed_length_x), 4);
			double ed1_axisY = Common.toFixed((Y1 + ed_length_y), 4);
			double st2_axisX = Common.toFixed((X2 + ed_length_x), 4);
			double st2_axisY = Common.toFixed((ed_length_y + Y2), 4);
			double ed2_axisX = Common.toFixed((X2 + st_length_x), 4);
			double ed2_axisY = Common.toFixed((Y2 + st_length_y), 4);

			DecimalFormat decimalFormat = new DecimalFormat("#.####");
			
			((TextView)findViewById(R.id.func_10_01_section05_x)).setText(decimalFormat.format(st1_axisX));
			((TextView)findViewById(R.id.func_10_01_section05_y)).setText(decimalFormat.format(st1_axisY));

			((TextView)findViewById(R.id.func_10_01_section06_x)).setText(decimalFormat.format(ed1_axisX));
			((TextView)findViewById(R.id.func_10_01_section06_y)).setText(decimalFormat.format(ed1_axisY));

			((TextView)findViewById(R.id.func_10_01_section07_x)).setText(decimalFormat.format(st2_axisX));
			((TextView)findViewById(R.id.func_10_01_section07_y)).setText(decimalFormat.format(st2_axisY));

			((TextView)findViewById(R.id.func_10_01_section08_x)).setText(decimalFormat.format(ed2_axisX));
			((TextView)findViewById(R.id.func_10_01_section08_y)).setText(decimalFormat.format(ed2_axisY));
		}
	}
	
	/**
	 * Method : private void menu02_11()
	 * Description : 0211 메뉴
	 */
	private void menu02_11() {
		// Tool 11 takes a line from point 1 to point 2 and a third point, and shows how far the
		// third point lies across the line and along it, measured from point 1.
		setContentView(R.layout.menu02_11);
		
		exitCode++;
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menu02_11_back_btn:
					mainmenu();
					break;
				case R.id.func_11_usage_btn:
					alert(R.string.menu0211_usage, false, null);
					break;
				case R.id.func_17_01_section01_x:
				case R.id.func_17_01_section01_y:
				case R.id.func_17_02_section02_x:
				case R.id.func_17_02_section02_y:
				case R.id.func_17_03_section03_x:
				case R.id.func_17_03_section03_y:
					openCalcWindow(v);
					break;
				}
			}
		};
		
		int[] stringId = {
				R.id.func_17_01_section01_x_tit, 
				R.id.func_17_01_section01_y_tit, 
				R.id.func_17_02_section02_x_tit, 
				R.id.func_17_02_section02_y_tit, 
				R.id.func_17_03_section03_x_tit, 
				R.id.func_17_03_section03_y_tit
				};
		for (int i = 0; i < stringId.length; i++) {
			try {
				int id = stringId[i];
				TextView tmp = (TextView) findViewById(id);
				String str = tmp.getText().toString();
				tmp.setText(Common.toggleTI(typeEN, str));
			} catch (Exception e) {
			}
		}

		findViewById(R.id.menu02_11_back_btn).setOnClickListener(clickListener);
		findViewById(R.id.func_11_usage_btn).setOnClickListener(clickListener);

		int[] IDList = {
				R.id.func_17_01_section01_x, R.id.func_17_01_section01_y, 
				R.id.func_17_02_section02_x, R.id.func_17_02_section02_y,
				R.id.func_17_03_section03_x, R.id.func_17_03_section03_y,
				};
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				menu02_11_calc();
				isEditedData = true;
			}
		};
		// Same wiring as the other tools. The tag set here is what openExcelSheet sends as the
		// target.
		for (int i = 0; i < IDList.length; i++) {
			int id = IDList[i];
			View tv = findViewById(id);
			tv.setOnClickListener(clickListener);
			((TextView) findViewById(id)).addTextChangedListener(watcher);
			View v = findViewById(id);
			v.setTag(7);
			v.setOnLongClickListener(longClickListener);
		}
		findViewById(R.id.capture_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				screenShot("f4");
			}
		});
	}
	
	/**
	 * Method : private void menu02_11_calc()
	 * Description : 계산 실시
	 */
	private void menu02_11_calc() {
		// theta is the direction from point 1 to point 3 minus the direction of the line. L is the
		// distance from point 1 to point 3, so cos gives the distance along the line and sin the
		// distance across it.
		double theta;
		String fx = ((TextView) findViewById(R.id.func_17_01_section01_x)).getText().toString();
		String fy = ((TextView) findViewById(R.id.func_17_01_section01_y)).getText().toString();
		String sx = ((TextView) findViewById(R.id.func_17_02_section02_x)).getText().toString();
		String sy = ((TextView) findViewById(R.id.func_17_02_section02_y)).getText().toString();
		String tx = ((TextView) findViewById(R.id.func_17_03_section03_x)).getText().toString();
		String ty = ((TextView) findViewById(R.id.func_17_03_section03_y)).getText().toString();
		double X1 = Common.getDoubleValue(fx);
		double Y1 = Common.getDoubleValue(fy);
		double X2 = Common.getDoubleValue(sx);
		double Y2 = Common.getDoubleValue(sy);
		double X3 = Common.getDoubleValue(tx);
		double Y3 = Common.getDoubleValue(ty);
		
		if (typeEN) {
			// With typeEN both directions come from atan2(ΔX, ΔY). For example, (0,0), (0,10) and
			// (3,4) also give 3 across and 4 along.
			theta = ((Math.atan2(X3 - X1, Y3 - Y1)) * 180 / Math.PI) - ((Math.atan2(X2 - X1, Y2 - Y1) * 180 / Math.PI));
			double L = Math.sqrt(Math.pow((X3 - X1), 2) + Math.pow((Y3 - Y1), 2));
			theta = (theta * Math.PI) / 180;

			double x_dum = Math.cos(theta) * L;
			double h_dum = Math.sin(theta) * L;

			double x = Common.toFixed(x_dum, 4);
			double h = Common.toFixed(h_dum, 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_17_01_section05_x)).setText(format.format(h));
			((TextView)findViewById(R.id.func_17_01_section05_y)).setText(format.format(x));
		} else {
			// For example, (0,0), (10,0) and (4,3) give theta 36.87° and L 5. The first output is
			// 3 (across) and the second is 4 (along). The sign of the across value shows the side
			// of the line.
			theta = ((Math.atan2(Y3 - Y1, X3 - X1)) * 180 / Math.PI) - ((Math.atan2(Y2 - Y1, X2 - X1) * 180 / Math.PI));
			double L = Math.sqrt(Math.pow((Y3 - Y1), 2) + Math.pow((X3 - X1), 2));
			theta = (theta * Math.PI) / 180;

			double x_dum = Math.cos(theta) * L;
			double h_dum = Math.sin(theta) * L;

			double x = Common.toFixed(x_dum, 4);
			double h = Common.toFixed(h_dum, 4);
			
			DecimalFormat format = new DecimalFormat("#.####");
			((TextView)findViewById(R.id.func_17_01_section05_x)).setText(format.format(h));
			((TextView)findViewById(R.id.func_17_01_section05_y)).setText(format.format(x));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful result for request 1000, the code openExcelSheet uses, is handled.
	    // Everything else is ignored apart from the super call.
	    if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
	         if (data != null) {
	        	 int view_id = data.getIntExtra("view_id", 0);
	        	 String value = data.getStringExtra("value");
	        	 // A value that is not numeric shows a toast and leaves the field alone. A view_id
	        	 // of 0, the default when the extra is absent, is skipped.
	        	 if(Common.isNumeric(value)) {
		        	 if(view_id > 0) {
		        			// The id is looked up in the current layout. Setting the text fires
		        			// that field's TextWatcher, so the tool recalculates and is marked as
		        			// edited.
		        			View v = findViewById(view_id);
		        			if(v instanceof TextView) {
		        				((TextView)v).setText(value);
		        			} else if(v instanceof EditText) {
		        				((EditText)v).setText(value);
		        			}
		        			v.invalidate();
		        	 }
	        	 } else {
	        		 Toast.makeText(this, getResources().getString(R.string.read_xlsx_wrong_data), Toast.LENGTH_SHORT).show();
	        	 }
	         }
	    }
	}
	
	/**
	 * Method : private double DMStoDEC(double degree, double minute, double second)
	 * Description 60진법(六十進法)
	 * degree : &deg;
	 * minute : &#x2032; &apos;
	 * second : &#x2033; &quot;
	 * 
	 *	@param degree
	 *	@param minute
	 *	@param second
	 *	@return double
	 */
	private double DMStoDEC(double degree, double minute, double second) {
		return degree + (minute/60.0) + (second/3600.0);
	}
}
