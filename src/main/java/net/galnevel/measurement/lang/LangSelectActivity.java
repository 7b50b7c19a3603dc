/*
 * Lets the user pick an app language from a list built out of two string-array resources, names
 * and codes, paired by index. The list is filled from a handler message after a short delay,
 * sorted by display name and handed to LanguageAdapter, which shares the same list object, so
 * choice flags set on items show up as row colors. Tapping a row moves the choice. Tapping the
 * already chosen row, or the save button, stores the code and name in shared preferences, applies
 * the language and finishes with a result intent. Close and cancel finish without saving.
 */
package net.galnevel.measurement.lang;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.galnevel.measurement.Common;
import net.galnevel.measurement.MainActivity;
import net.galnevel.measurement.R;
import net.galnevel.measurement.widget.myLog;

@SuppressWarnings("ucd")
public class LangSelectActivity extends ListActivity {

	private String TAG = "LangSelectActivity";
	private List<LangData> langlist = null;
	private LanguageAdapter listadaptor = null;
	/**
	 * These are the preference keys under which the chosen code and its display name are read in
	 * onCreate and written in saveAndFinish.
	 */
	private final String key = "lang_code";
	private final String codeDesc = "lang_descript";
	/**
	 * The current pick starts as the stored preference, which may be empty when none was saved,
	 * and changes on each row tap.
	 */
	private String selectedLangCode = null;
	private String selectedLangCodeDesc = null;
	private Context mContext;
	private ProgressDialog progress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fresh LayoutParams replaces the window attributes, with only dim-behind set, at an
		// amount of 0.7.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		params.dimAmount = 0.7f;
		getWindow().setAttributes(params);
		setContentView(R.layout.langlist_main);

		mContext = getApplicationContext();
		langlist = new ArrayList<LangData>();
		selectedLangCode = Common.getSharedPreferencesString(key, mContext);
		selectedLangCodeDesc = Common.getSharedPreferencesString(codeDesc,
				mContext);
		// The handler is created on the main thread, so the message sent below is handled only
		// after onCreate returns; the list work is then posted again with a 100 ms delay.
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				class checkResultData implements Runnable {

					@Override
					public void run() {

						int pos = 0;
						String[] langDesc = mContext.getResources()
								.getStringArray(R.array.support_language);
						String[] langCode = mContext.getResources()
								.getStringArray(R.array.support_language_code);

						// The code array must be at least as long as the name array, or indexing
						// langCode throws ArrayIndexOutOfBoundsException.
						for (int ii = 0; ii < langDesc.length; ii++) {
							LangData data = new LangData();
							data.setLangCode(langCode[ii]);
							data.setLangName(langDesc[ii]);
							if (!TextUtils.isEmpty(selectedLangCode)
									&& selectedLangCode.equals(data
											.getLangCode()))
								pos = ii;
							langlist.add(data);
						}

						listadaptor = new LanguageAdapter(
								LangSelectActivity.this, R.layout.langlist_row,
								langlist);

						myLog.d(TAG, "-------- pos:" + pos);

						// Sorting after the adapter is built still works because the adapter holds
						// this same list object. pos is then taken again from the sorted list.
						doSort();
						// After this loop, pos is the sorted index of the stored code, or 0 when
						// no entry matches, since the first loop also leaves 0 in that case.
						for (int ii = 0; ii < langlist.size(); ii++) {
							if (langlist.get(ii).getLangCode().equals(selectedLangCode))
								pos = ii;
						}
					
						setListAdapter(listadaptor);
						// Marks the stored code's item as chosen and clears the rest, so a later
						// tap on that row saves at once.
						listadaptor.updateChoose(selectedLangCode, true);
						float dp = Common.convertDpToPixel(mContext, 250);
						// Scrolls so the chosen row sits 250 dp, converted to pixels, below the
						// top of the list.
						getListView().setSelectionFromTop(pos, (int) dp);
					}

				}
				// The Runnable is wrapped in a Thread object, but only its run method is called on
				// the main looper; no new thread is started.
				new Handler(mContext.getMainLooper())
						.postDelayed(new Thread(new checkResultData()), 100);
				try {
					if (progress != null)
						progress.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		handler.sendEmptyMessage(0);

		ImageButton closebtn = (ImageButton) findViewById(R.id.langlist_close_btn);
		Button savebtn = (Button) findViewById(R.id.langlist_savebtn);
		Button cancelbtn = (Button) findViewById(R.id.langlist_cancelbtn);
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});

		View.OnClickListener cancel = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		closebtn.setOnClickListener(cancel);

		cancelbtn.setOnClickListener(cancel);

	}

	/**
	 * Orders by display name with the default locale's Collator, so names sort by locale rules
	 * rather than by raw char values.
	 */
	final Comparator<LangData> mComparator = new Comparator<LangData>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(LangData object1, LangData object2) {
			return collator.compare(object1.getLangName(),
					object2.getLangName());
		}
	};

	public void doSort() {
		Collections.sort(langlist, mComparator);
	}

	/**
	 * Returns the icon's bitmap as PNG bytes in Base64 without line breaks, or "" when icon is
	 * null; a non-BitmapDrawable icon makes the cast throw ClassCastException.
	 */
	public static String encodeIcon(Drawable icon) {

		String encount = "";

		if (null != icon) {
			BitmapDrawable bitDw = ((BitmapDrawable) icon);
			Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(),
					icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			bitmap = bitDw.getBitmap();

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] bitmapdata = stream.toByteArray();
			encount = Base64.encodeToString(bitmapdata, Base64.NO_WRAP);

		}

		return encount;
	}

	/**
	 * Writes both preferences before applying the language, then returns CHANGED_LANGUAGE_ACTION
	 * under the "result" extra with result code 1.
	 */
	public void saveAndFinish() {

		Common.saveSharedPreferences(key, true, selectedLangCode, mContext);
		Common.saveSharedPreferences(codeDesc, true, selectedLangCodeDesc,
				mContext);
		Common.setDefaultLanguage(this, selectedLangCode);
		Intent intent = new Intent();
		intent.putExtra("result", MainActivity.CHANGED_LANGUAGE_ACTION);
		setResult(1, intent);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		LangData data = langlist.get(position);

		try {

			// A second tap on the chosen row confirms it; a first tap only moves the choice.
			if (data.isChoice() == true) {
				saveAndFinish();
			}

			else {
				v.setSelected(true);
				selectedLangCode = data.getLangCode();
				selectedLangCodeDesc = data.getLangName();
				// Clears every other item's flag and redraws, so only rows with the tapped code
				// stay marked.
				listadaptor.updateChoose(selectedLangCode, true);
			}

		} catch (Exception e) {
			// Any exception thrown here is shown as a long toast, and the activity stays open.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
}
