/*
 * Shows the files of one data directory in a dimmed, dialog-like list, lets the user pick one and
 * hands the chosen name back. onCreate reads a starting name, a Messenger, an apply-button label
 * and a data type from the intent extras, then defers building the list to a message handled on
 * the main thread. The list is read from disk, sorted by its date text, highlighted on the row
 * with the starting name and scrolled to it. A second tap on the chosen row, or the apply button,
 * stores the name, sends it through the Messenger and closes; cancel and close just finish.
 */
package net.galnevel.measurement.file;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.galnevel.measurement.Common;
import net.galnevel.measurement.R;
import net.galnevel.measurement.widget.myLog;

public class FileManagerActivity extends ListActivity {
	/**
	 * Shared-preference key under which saveAndFinish stores the chosen name.
	 */
	public static final String CHOOSED_FILE_NAME = "choosed_file_name";
	/**
	 * getFileList skips this exact name and also any name that contains this text.
	 */
	public static final String IMSIFILE_NAME = "_imsi";
	
	private String TAG = "FileManagerActivity";
	private List<FileData> filelist = null;
	private FileAdapter listadaptor = null;
	private Context mContext;
	private ProgressDialog progress = null;

	private String selectedFileName;
	private int dataType;
	private Messenger messenger;
	private String buttonText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set true dimmer
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims whatever is behind this window to 70% so the activity looks like a dialog.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);
		//set true dimmer end

		setContentView(R.layout.filelist_dialog);

		mContext 	= getApplicationContext();
		// Without extras every field keeps its default: no starting name, no Messenger, the
		// layout's button text and data type 0.
		if(getIntent() != null && getIntent().getExtras() != null) {
			selectedFileName = getIntent().getExtras().getString("file");
			messenger = (Messenger) getIntent().getParcelableExtra("messenger");
			buttonText =  getIntent().getExtras().getString("button");
			dataType = getIntent().getExtras().getInt("dataType", 0);
		}
		filelist = new ArrayList<FileData>();
		// A no-argument Handler is tied to the looper of the thread running onCreate, so
		// handleMessage runs on that thread only after onCreate returns.
		Handler msgHandler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  
			  	class checkResultData implements Runnable{
					public void run(){
						List<FileData> data = getFileList();
						int selectPos = 0;
						// The listing is put in the list's order first, so selectPos is the row that
						// doSort leaves the selected file at.
						Collections.sort(data, mComparator);
						for (int loopCount = 0; loopCount < data.size(); loopCount++){
							// The new rows carry only name and date; lastModified is not copied,
							// and mComparator needs only the date.
							FileData fd = new FileData();
							fd.setFileName(data.get(loopCount).getFileName());
							fd.setFileDate(data.get(loopCount).getFileDate());
							// If names repeat, the last matching index wins; with no starting name
							// selectPos stays 0, the top row.
							if(!TextUtils.isEmpty(selectedFileName) && selectedFileName.equals(data.get(loopCount).getFileName()))
								selectPos = loopCount;
							filelist.add(fd);
						}
						listadaptor = new FileAdapter(FileManagerActivity.this, R.layout.filelist_dialog_row, filelist);
						myLog.d(TAG,"-------- pos:"+selectPos);

						doSort();
						setListAdapter(listadaptor);
						// Flags the row with the starting name so getView highlights it; a null or
						// unknown name leaves every row unflagged.
						listadaptor.updateChoose(selectedFileName,true);
						float dip=150f;
						float scale = Common.convertDpToPixel(mContext, dip);
						// Scrolls so the selected row sits 150 dp, converted to pixels for this
						// screen, below the list's top edge.
						getListView().setSelectionFromTop(selectPos,(int)scale);
					}
				}

				// build the list on the main looper after a short delay
				Handler h = new Handler(mContext.getMainLooper());
				// The Thread serves only as a Runnable: postDelayed calls its run(), which
				// forwards to checkResultData on the main looper, so no new thread starts and the
				// list is touched only on the UI thread.
				h.postDelayed(new Thread(new checkResultData()), 100);
				
				try {
					if (progress != null) {
						progress.dismiss();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			 }
		};

		msgHandler.sendEmptyMessage(0);
		
		ImageButton close = (ImageButton) findViewById(R.id.filelist_dialog_close_btn);
		Button cancel = (Button) findViewById(R.id.filelist_dialog_cancelbtn);
		Button apply = (Button) findViewById(R.id.filelist_dialog_okbtn);
		if (!TextUtils.isEmpty(buttonText)) {
			apply.setText(buttonText);
		}
		apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});
		
		final OnClickListener closeListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		cancel.setOnClickListener(closeListener);
		close.setOnClickListener(closeListener);
	}

	private List<FileData> getFileList() {
		List<FileData> fileList = new ArrayList<FileData>();
		// The directory to list comes from a FileHelper built with this activity's dataType.
		String path = new FileHelper(this,dataType,null).getBaseDirectory();
		File f = new File(path);
		// listFiles gives null when the path is not a readable directory; the check below turns
		// that into an empty list.
		File[] files = f.listFiles();
		FileData fileInfo;
		if (files != null && files.length > 0 ) {
			for (int i = 0; i < files.length; i++) {
				String fileName  = files[i].getName();
				long lastModifiedTime = files[i].lastModified();
				// Since && binds before ||, a file is kept when its name is empty or contains no
				// "_imsi"; for example "run1.csv" is listed and "run1_imsi.csv" is not.
				if (TextUtils.isEmpty(fileName) || !IMSIFILE_NAME.equals(fileName) && !fileName.contains("_imsi")) {
					fileInfo = new FileData();
					fileInfo.setFileName(fileName);
					fileInfo.setLastModified(lastModifiedTime);
					fileInfo.setFileDate(Common.getDate(lastModifiedTime));
					fileList.add(fileInfo);
				}
			}
		}
		return fileList;
	}

	public void doSort() {
		Collections.sort(filelist, mComparator);
	}

	/**
	 * Orders rows ascending by comparing their date strings with the default locale's Collator, so
	 * the order follows the text that Common.getDate produced, not lastModified.
	 */
	final Comparator<FileData> mComparator = new Comparator<FileData>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(FileData object1, FileData object2) {
			return collator.compare(object1.fileDate, object2.fileDate);
		}
	};

	/**
	 * Encodes the icon's bitmap as PNG and returns it as one Base64 line without breaks; a null
	 * icon gives an empty string, and a non-null icon must be a BitmapDrawable or the cast throws.
	 */
	public static String encodeIcon(Drawable icon) {
		String returnVal = "";
		if (icon != null) {
			BitmapDrawable bitDw = ((BitmapDrawable) icon);
			Bitmap srcBmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Bitmap bitmap = bitDw.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] imageByte = stream.toByteArray();
			returnVal = Base64.encodeToString(imageByte, Base64.NO_WRAP);
		}
		return returnVal;
	}

	public void saveAndFinish() {
		// The name is stored even if no row was tapped, in which case it is whatever the intent
		// passed, possibly null.
		Common.saveSharedPreferences(CHOOSED_FILE_NAME, true,selectedFileName, mContext);
		if(messenger != null) {
			try {
				// The caller's Handler receives what 0 with the chosen name as obj; if send throws
				// a RemoteException, it is printed and the activity still finishes.
				Message msg = new Message();
				msg.what = 0;
				msg.obj = selectedFileName;
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// filelist is the same list the adapter shows, so position indexes the tapped row.
		FileData data = filelist.get(position);
		try {
			// A tap on the already chosen row confirms it like the apply button does; a tap on any
			// other row only moves the highlight there and records its name.
			if(data.choice) {
				saveAndFinish();
			}
			else {
				v.setSelected(true);
				selectedFileName = data.getFileName();
				listadaptor.updateChoose(selectedFileName,true);
			}
		} catch (Exception e) {
			// Any failure while choosing is shown as a long toast, and the activity stays open.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
