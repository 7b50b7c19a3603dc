/*
 * A dialog calculator that builds an addition and subtraction expression as text in the result
 * view, one button press at a time. Every click copies the displayed text, edits the copy and
 * writes it back, so the view itself holds the state between presses. ENTER evaluates through
 * Common.eval while an operator is pending. Otherwise it hands the displayed text to the handler
 * given to setHandler and closes. The memory value and the choice of layout persist in shared
 * preferences, and setOldValue must be called before the dialog is first shown for its value to
 * appear.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class CalcPopup extends Dialog implements View.OnClickListener {
	private Handler resultHandler;
	private Button calc_enter;
	private TextView calc_m_text;
	private TextView calc_result_text;
	/**
	 * Memory register: setUI loads it from "calc_memory", M rewrites it and MC removes it.
	 */
	private double memoryValue;

	Context mContext;

	Activity mActivity;

	String oldValue;

	AudioManager am;

	Vibrator vibrator;

	/**
	 * Set when an operator is added to a display longer than one character; while either is true
	 * the enter button reads "=" and evaluates instead of returning a value.
	 */
	boolean isplus = false;  // +
	boolean isminus = false; // -

	final long[] vibe_pattern = { 0, 15 };

	public CalcPopup(Activity context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mActivity = context;
		mContext = context;
	}

	public CalcPopup(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
	}

	public CalcPopup(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims whatever is behind the dialog to half brightness.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		mContext = getContext();
		// Both services are fetched before setUI, so the touch feedback threads can use them from
		// the first press.
		am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		setUI();
	}

	public void setHandler(Handler _handler){
		this.resultHandler = _handler;
	}

	public void setOldValue(String value){
		oldValue = value;
	}

	public void setUI(){
		// The stored "calc_type" flag picks the portrait layout; calc_setup flips it and calls
		// this method again, which finds and wires the new views.
		if(Common.getSharedPreferencesBoolean("calc_type", mActivity)){
			setContentView(R.layout.calc_popup_portrait);
		}else{
			setContentView(R.layout.calc_popup);
		}

		calc_m_text = (TextView)findViewById(R.id.calc_m_text);
		calc_result_text = (TextView)findViewById(R.id.calc_result_text);
		calc_enter = (Button)findViewById(R.id.calc_enter);

		// 숫자패드.
		int [] calcIds = new int []{R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4
				, R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9
				, R.id.calc_0, R.id.calc_clear, R.id.calc_plus, R.id.calc_minus
				, R.id.calc_back, R.id.calc_dot
				, R.id.calc_m, R.id.calc_mr, R.id.calc_mc};

		findViewById(R.id.calc_close).setOnClickListener(this);
		for(int i=0; i < calcIds.length; i++){
			findViewById(calcIds[i]).setOnClickListener(this);
		}
		calc_enter.setOnClickListener(this);

		View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Feedback runs on a new thread for each press, so sound or vibration doesn't
					// hold up click handling; returning false still lets the click through.
					new Thread(new playButtonEffect(mContext)).start();
				}
				return false;
			}
		};

		for(int i=0; i < calcIds.length; i++){
			findViewById(calcIds[i]).setSoundEffectsEnabled(false);
			findViewById(calcIds[i]).setOnTouchListener(buttonTouchListener);
		}
		calc_enter.setSoundEffectsEnabled(false);
		calc_enter.setOnTouchListener(buttonTouchListener);

		// oldValue is applied again on every setUI call.
		if(!TextUtils.isEmpty(oldValue)){
			calc_result_text.setText(oldValue);
		}

		findViewById(R.id.calc_setup).setOnClickListener(this);

		String memory = Common.getSharedPreferencesString("calc_memory", mContext);
		if(!TextUtils.isEmpty(memory)){
			try{
				this.memoryValue = Double.parseDouble(memory);
				calc_m_text.setText(String.valueOf(this.memoryValue));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every case edits this copy of the display, and the single setText at the end publishes
		// it. This includes the case where calc_setup swaps in a new layout, so the expression
		// survives the switch.
		StringBuffer sb = new StringBuffer(calc_result_text.getText().toString());

		int key_id = v.getId();
		switch(key_id){
			case R.id.calc_close:
				dismiss();
				break;

			case R.id.calc_1:
				sb.append("1");
				break;

			case R.id.calc_2:
				sb.append("2");
				break;

			case R.id.calc_3:
				sb.append("3");
				break;

			case R.id.calc_4:
				sb.append("4");
				break;

			case R.id.calc_5:
				sb.append("5");
				break;

			case R.id.calc_6:
				sb.append("6");
				break;

			case R.id.calc_7:
				sb.append("7");
				break;

			case R.id.calc_8:
				sb.append("8");
				break;

			case R.id.calc_9:
				sb.append("9");
				break;

			case R.id.calc_0:
				sb.append("0");
				break;

			case R.id.calc_back:
				if(sb.length() > 0){
					sb.setLength(sb.length()-1);
				}
				break;

			case R.id.calc_dot:
				boolean alreadexist = false;
				// Only the operand after the last + or - is checked for a dot. Example: "1.5+2"
				// splits into ["1.5","2"], so the dot is appended and gives "1.5+2."; "1.5+"
				// splits into ["1.5"] because trailing empty strings are dropped, so the dot is
				// refused.
				String [] arr = sb.toString().split("[-+]");
				if(arr == null || arr.length <= 0){
					alreadexist = false;
				}else if (arr[arr.length-1].contains(".")){
					alreadexist = true;
				}
				if(!alreadexist) {
					// A dot directly after an operator is refused as well.
					if(sb.toString().endsWith("+") || sb.toString().endsWith("-")){
						alreadexist = true;
					}
				}
				if(!alreadexist){
					sb.append(".");
				}
				break;

			case R.id.calc_clear:
				sb.setLength(0);
				break;

			case R.id.calc_plus:
				// No operator follows another operator or a dot. The pending flag is set only when
				// the text is longer than one character: "5" becomes "5+" and switches enter to
				// "=", while an empty display becomes "+" and does not.
				if(!sb.toString().endsWith("+")
						&& !sb.toString().endsWith("-")
						&& !sb.toString().endsWith(".")
				){
					sb.append("+");
				}
				if(sb.length() > 1){
					isplus = true;
					calc_enter.setText("=");
				}

				break;
			case R.id.calc_minus:
				if(!sb.toString().endsWith("+")
						&& !sb.toString().endsWith("-")
						&& !sb.toString().endsWith(".")
				){
					sb.append("-");
				}
				if(sb.length() > 1){
					isminus = true;
					calc_enter.setText("=");
				}
				break;

			case R.id.calc_enter:
				// If evaluation throws, the flags stay set and the display keeps the expression,
				// so the user can correct it and press again.
				if(isplus || isminus){
					if(sb.length() > 0){
						try {
							double result = Common.eval(sb.toString());
							sb.setLength(0);
							sb.append(Common.toFixed(result, 3));
							calc_enter.setText("ENTER");
							isplus = false;
							isminus = false;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					// Without a handler, ENTER leaves the dialog open and does nothing; msg.obj
					// carries the displayed CharSequence, with what set to 0.
					if(resultHandler != null){
						Message msg = new Message();
						msg.what = 0;
						msg.obj = calc_result_text.getText();
						resultHandler.sendMessage(msg);
						dismiss();
					}
				}
				break;

			// 기억기능
			case R.id.calc_m:
				// 기억버튼
				// An unfinished chain such as "1+" or "." leaves the display and the memory as they are.
				try {
					this.memoryValue = Common.eval(sb.toString());
				}catch(Exception e){
					e.printStackTrace();
					break;
				}
				// The value shown and saved is the toFixed result, stored as its String.valueOf
				// text, which setUI parses back.
				this.memoryValue = Common.toFixed(this.memoryValue, 3);
				calc_m_text.setText(String.valueOf(this.memoryValue));
				Common.saveSharedPreferences("calc_memory", false, String.valueOf(this.memoryValue), this.mContext);
				break;

			case R.id.calc_mr:
				// 기억읽기
				if(this.memoryValue > 0) {
					// Only a positive memory is recalled, and it is appended as Java prints a
					// double, so 3.0 after "7" gives "73.0".
					sb.append(memoryValue);
				}
				break;

			case R.id.calc_mc:
				// 기억지우기
				this.memoryValue = 0;
				calc_m_text.setText(String.valueOf(this.memoryValue));
				Common.removeSharedPreferences("calc_memory", this.mContext);
				break;


			// ui type
			case R.id.calc_setup:
				// Toggles the saved layout choice and rebuilds the views at once.
				Common.saveSharedPreferences("calc_type", !Common.getSharedPreferencesBoolean("calc_type", mActivity), null, mActivity);
				setUI();
				break;
		}

		// 화면에 계산결과를 보여준다.
		calc_result_text.setText(sb.toString());
	}

	/**
	 * Reads the effect choice when the touch arrives, on the UI thread, and plays it when the
	 * thread runs. A value of 0 plays a key click at the system stream's current volume fraction,
	 * e.g. level 5 of 15 gives 0.333; 1 vibrates for 100 ms; any other value does nothing.
	 */
	class playButtonEffect implements Runnable{

		int buttonEffect = 0;

		public playButtonEffect(Context ctx){
			buttonEffect = Common.getButtonEffect(mContext);
		}
		@Override
		public void run() {
			if(buttonEffect == 0){
				am.playSoundEffect(AudioManager.FX_KEY_CLICK, am.getStreamVolume(AudioManager.STREAM_SYSTEM) / (float) am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
			}else if(buttonEffect == 1){
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
				}else{
					vibrator.vibrate(100);
				}
			}
		}
	}
}
