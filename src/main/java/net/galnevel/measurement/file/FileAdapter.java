/*
 * Feeds a list of FileData rows to a ListView, showing each row's file name and date, with chosen
 * rows painted dark with white text and the others the reverse. The adapter reads the very list it
 * was given, so the caller's sorting and choice flags appear on the next redraw. updateChoose sets
 * those flags and then calls notifyDataSetChanged to trigger that redraw.
 */
package net.galnevel.measurement.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.galnevel.measurement.R;

public class FileAdapter extends ArrayAdapter<FileData> {
	private List<FileData> fileList 	= null;
	private Context context;
	private int selectPosition = 0;
	
	public FileAdapter(Context context, int textViewResourceId, List<FileData> _fileList) {
		super(context, textViewResourceId, _fileList);
		this.context = context;
		this.fileList = _fileList;
	}
	
	public void setSelectPosition(int position) {
		selectPosition = position;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return fileList != null ? fileList.size() : 0;
	}

	@Override
	public FileData getItem(int position) {
		return fileList != null ? fileList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so a row's id changes when the list is re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TextView n = null;
		TextView t = null;

		// A recycled row view is reused and only its texts and colours are rewritten; otherwise a
		// new row is inflated without a parent.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.filelist_dialog_row, null);
		}

		final FileData data = fileList.get(position);
		if (data != null) {
			n = (TextView) v.findViewById(R.id.file_name);
			t = (TextView) v.findViewById(R.id.file_date);

			// 파일명
			n.setText(data.getFileName());

			// 수정일자
			t.setText(data.getFileDate());
		}
		
		// Colours are set in both branches because a recycled view may still carry the other
		// state's colours.
		if (getItem(position).isChoice()) {
			v.setBackgroundColor(context.getResources().getColor(R.color.DarkGrey));
			if(n != null) n.setTextColor(context.getResources().getColor(R.color.white_opaque));
			if(t != null) t.setTextColor(context.getResources().getColor(R.color.white_opaque));
		} else {
			v.setBackgroundColor(context.getResources().getColor(R.color.white_opaque));
			if(n != null) n.setTextColor(context.getResources().getColor(R.color.DarkGrey));
			if(t != null) t.setTextColor(context.getResources().getColor(R.color.DarkGrey));
		}

		return v;
	}
	
	/**
	 * Only rows whose name equals name get check; every other row is cleared. For example, rows a,
	 * b, c and name "b" give flags false, true, false, and a null name clears every row.
	 */
	public void updateChoose(String name, boolean check) {
		for (int loopCount = 0; loopCount < getCount(); loopCount++) {
			FileData data = getItem(loopCount);
			if( data.getFileName().equals(name)) {
				data.setChoice(check);
			} else {
				data.setChoice(false);
			}
		}
		this.notifyDataSetChanged();
	}
}
