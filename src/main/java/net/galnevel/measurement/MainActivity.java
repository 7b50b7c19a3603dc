/*
 * Main menu screen. It applies the saved language, runs a one-time move of rows from an old
 * database into files, wires the menu buttons and the button-effect icon, and opens the matching
 * menu activity for a shared file. The language is applied before the layout is set, and the
 * shared intent is checked after migration and UI setup. Choosing a language starts
 * LangSelectActivity for a result, and the result can make this activity restart itself with its
 * original intent.
 */
package net.galnevel.measurement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import net.galnevel.measurement.db.DataContact;
import net.galnevel.measurement.db.DataHelper;
import net.galnevel.measurement.file.FileHelper;
import net.galnevel.measurement.lang.LangSelectActivity;
import net.galnevel.measurement.widget.CustomAlertDialogOld;
import net.galnevel.measurement.widget.myLog;

import u12b.ueduec.bi;

public class MainActivity extends Activity implements OnClickListener {
	String TAG = "MainActivty";
	public static final int CHANGED_LANGUAGE = 1;
	public static final int CHANGED_LANGUAGE_ACTION = 2;
	/**
	 * Preference key for the migration flag. MygrateData sets it to 1 after every old row is
	 * written, and the "No" button in migrateAlert sets it to 1 as well.
	 */
	private final String MYGRATION_CHECK = "MYGRATIONDATA";

	/**
	 * Each result from InboundShared overwrites this, so for a multiple share only the last copied
	 * Uri is routed.
	 */
	private Uri sharedUri;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		bi.b(this);

		super.onCreate(savedInstanceState);

		// The language chosen in LangSelectActivity, if any, applies from the start.
		Common.setDefaultLanguage(this, Common.getSharedPreferencesString("lang_code", this));
		setContentView(R.layout.activity_main);

		checkMigrateData();
		setUI();
		checkShareData();
	}

	private void setUI() {
		ImageView mainTopCloseImg = (ImageView) findViewById(R.id.menu_close_img);
		Button btnMenu1 = (Button) findViewById(R.id.menu01_btn);
		Button btnMenu2 = (Button) findViewById(R.id.menu02_btn);
		Button btnMenu3 = (Button) findViewById(R.id.menu03_btn);
		Button btnMenu4 = (Button) findViewById(R.id.menu04_btn);
		Button btnMenuLang = (Button) findViewById(R.id.menu_lang_btn);

		mainTopCloseImg.setOnClickListener(this);
		btnMenu1.setOnClickListener(this);
		btnMenu2.setOnClickListener(this);
		btnMenu3.setOnClickListener(this);
		btnMenu4.setOnClickListener(this);
		btnMenuLang.setOnClickListener(this);

		// button effect start
		int buttonEffect = Common.getButtonEffect(this);
		updateButtonEffect(buttonEffect);
		findViewById(R.id.menu_effect_icon).setOnClickListener(this);
		// button effect end
	}

	private void checkShareData() {
        if(getIntent() == null) return;

        // Cleared first so that responseComplete only sees a Uri reported for the current intent;
        // the synchronous callbacks fill it before responseComplete runs.
        sharedUri = null;

		if(Intent.ACTION_SEND.equalsIgnoreCase(getIntent().getAction()) || Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(getIntent().getAction())) {
			myLog.d(TAG, "*** checkedShared Data!");

			new InboundShared(this).catchSharedMedia(getIntent(), new InboundSharedResult() {
				@Override
				public void responseResult(Object result) {
					if(result instanceof Uri) {
						sharedUri = (Uri) result;
					}
				}

				@Override
				public void responseError(String error) {
					Common.alertMessage(MainActivity.this,  getResources().getString(R.string.app_name), error, getResources().getString(R.string.btn_ok), new Handler(){
						@Override
						public void handleMessage(Message msg) {
						super.handleMessage(msg);
						}
					});
				}

				@Override
				public void responseComplete() {
					if (sharedUri != null) {
						// Routing uses the suffix of the copied file's name. For example,
						// "site.ms1" opens Menu01Activity and "site.ms2" opens Menu04Activity. The
						// check has no dot, so "datams1" also matches, and any other name is
						// copied but not opened.
						String filePath = sharedUri.getLastPathSegment();

						if (!TextUtils.isEmpty(filePath) && filePath.endsWith("ms1")) { // Menu01Activity
							submenu(Menu01Activity.class, sharedUri);
						}

						else if (!TextUtils.isEmpty(filePath) && filePath.endsWith("ms2")) { // Menu04Activity
							submenu(Menu04Activity.class, sharedUri);
						}
					}
				}
			});
		}
	}

	/**
	 * Maps effect 1 to the vibration icon, 2 to the mute icon, and any other value, 0 included, to
	 * the audio icon. From onClick this already runs on the UI thread, so runOnUiThread applies it
	 * at once.
	 */
	private void updateButtonEffect(int buttonEffect) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView effectIcon = (ImageView) findViewById(R.id.menu_effect_icon);

				switch (buttonEffect) {
					case 1: {
						effectIcon.setImageResource(R.drawable.ic_vibration);
						break;
					}

					case 2: {
						effectIcon.setImageResource(R.drawable.ic_mute);
						break;
					}

					default: {
						effectIcon.setImageResource(R.drawable.ic_audio);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// close
			case R.id.menu_close_img: {
				myFinish();
				break;
			}

			// menu
			case R.id.menu01_btn: {
				submenu(Menu01Activity.class);
				break;
			}
			case R.id.menu02_btn: {
				submenu(Menu02Activity.class);
				break;
			}
			case R.id.menu03_btn: {
				submenu(Menu03Activity.class);
				break;
			}
			case R.id.menu04_btn: {
				submenu(Menu04Activity.class);
				break;
			}

			// language
			case R.id.menu_lang_btn: {
				selectLanguage();

				break;
			}

			// effect
			case R.id.menu_effect_icon: {
				// toggleButtonEffect returns the new stored value, which the icon then reflects.
				int buttonEffect = Common.toggleButtonEffect(this);
				updateButtonEffect(buttonEffect);
				break;
			}
			default: {
				break;
			}
		}
	}

	private void myFinish() {
		finish();
	}

	private void submenu(Class<?> className) {
		submenu(className, null);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the front and clears
	 * activities above it. The Uri is added as "shared_uri" only when non-null.
	 */
	private void submenu(Class<?> className, Uri sharedUri) {
		Intent intent = new Intent(this, className);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(sharedUri != null) intent.putExtra("shared_uri", sharedUri);

		startActivity(intent);
	}

	private void selectLanguage() {
		Intent intent = new Intent(this, LangSelectActivity.class);
		startActivityForResult(intent, CHANGED_LANGUAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		myLog.d(TAG, "-- onActivityResult: requestCode(" + requestCode + "), resultCode(" + resultCode + ")");

		int langChanged = 0;
		if(data != null) {
			langChanged = data.getIntExtra("result", 0);
		}

		// Only a "result" extra of 2 triggers the restart. A cancel with no data reads as 0 and
		// changes nothing. The restart reuses getIntent(), so if this activity was launched by a
		// share, checkShareData handles that share again.
		if(requestCode == CHANGED_LANGUAGE) {
			if(langChanged==CHANGED_LANGUAGE_ACTION) {
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}

	}

	/**
	 * With a handler the dialog has three buttons: Cancel only dismisses, No sets the migration
	 * flag to 1 so the question is not raised again, and Yes sends ALERTDIALOG_RESULT_YES to the
	 * handler. Without a handler it has a single OK button.
	 */
	private void migrateAlert(String message, final Handler handler) {
		final CustomAlertDialogOld myDialog = new CustomAlertDialogOld(this);
		myDialog.setMessage(message);

		if(handler != null) {
			myDialog.setPositiveButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});

			myDialog.setNeutralButton(getResources().getString(R.string.btn_no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					Common.saveSharedPreferences(MYGRATION_CHECK, 1, getBaseContext());
				}
			});

			myDialog.setNegativeButton(getResources().getString(R.string.btn_yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					handler.sendEmptyMessage(Constant.ALERTDIALOG_RESULT_YES);
				}
			});
		} else {
			myDialog.setPositiveButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		}

		myDialog.show();
	}

	/**
	 * Builds the project name, "_" and the date with '-', ' ' and ':' removed. For example,
	 * project "Road" and date "1-2 3:4" give "Road_1234". If reading the date throws, the result
	 * is "Road_" because the underscore is appended first.
	 */
	private String getFilename(DataContact data) {
		StringBuffer file = new StringBuffer(data.getProject());

		try {
			file.append("_");
			file.append(data.getDate().replaceAll("-", "").replaceAll(" ", "").replaceAll(":", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file.toString();
	}

	/**
	 * Runs only while the flag is 0. The helper is closed and nulled before MygrateData opens its
	 * own, so the close at the end runs only when no migration started.
	 */
	private void checkMigrateData() {
		int chk = Common.getSharedPreferencesInt(MYGRATION_CHECK, getBaseContext(), 0);

		// 0: init, 1: done
		if(chk==0) {
			DataHelper dataHelper = new DataHelper(this);
			try {
				if(dataHelper.checkOldDataBase()) {
					dataHelper.close();
					dataHelper=null;

					MygrateData();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			if(dataHelper != null) dataHelper.close();
		}
	}

	/**
	 * The counter starts at the row count and drops by one per saved row, so it reaches 0 only
	 * when every row was written. An exception jumps to the catch with the flag still 0, so
	 * migration is tried again on the next launch. When no old database exists, the counter stays
	 * 0 and the flag is set.
	 */
	private void MygrateData() {
		DataHelper dataHelper = new DataHelper(this);

		try {
			int migrateDataSize = 0;
			if(dataHelper.checkOldDataBase()) {
				ArrayList<DataContact> data = dataHelper.getAllADDataOLD();

				migrateDataSize = data.size();
				for(DataContact adData : data) {
					FileHelper fh = new FileHelper(this, 0, null);
					fh.setSheetDescription(adData.getProject(), adData.getDate(), adData.getName());

					String filename = getFilename(adData);
					fh.saveFileData(adData.getData(), filename, new String[] { "num", "bs", "fs", "ih", "gh", "remark", "pv", "ud"});

					migrateDataSize--;
				}
			}

			if(migrateDataSize==0) {
				Common.saveSharedPreferences(MYGRATION_CHECK, 1, getBaseContext());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		dataHelper.close();
	}
}
