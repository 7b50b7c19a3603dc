/*
 * Binds LangData items to rows showing name, code and icon, with a white_opaque background for the
 * chosen row and DarkGrey for the others. It keeps the caller's list object, so items added or
 * sorted by the activity appear after notifyDataSetChanged. updateChoose sets the choice flags
 * that getView reads.
 */
package net.galnevel.measurement.lang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnevel.measurement.R;

public class LanguageAdapter extends ArrayAdapter<LangData> {

	private Context context;
	private List<LangData> appsList = null;
	private int selectPosition = 0;

	public LanguageAdapter(Context context, int textViewResourceId,
			List<LangData> appsList) {

		super(context, textViewResourceId, appsList);
		this.context = context;
		this.appsList = appsList;
	}

	// set select position
	public void setSelectPosition(int position) {
		this.selectPosition = position;
	}

	@Override
	public int getCount() {
		return ((null != appsList) ? appsList.size() : 0);
	}

	@Override
	public LangData getItem(int position) {
		return ((null != appsList) ? appsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is resorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (null == view) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the row layout's root layout params.
			view = layoutInflater.inflate(R.layout.langlist_row, null);
		}

		LangData data = appsList.get(position);
		if (null != data) {
			// full name
			TextView appName = (TextView) view.findViewById(R.id.lang_name);
			// short name
			TextView appShortName = (TextView) view.findViewById(R.id.lang_code);
			// image
			ImageView appIcon = (ImageView) view.findViewById(R.id.lang_icon);

			appName.setText(data.getLangName());
			appShortName.setText(data.getLangCode());
			appIcon.setImageDrawable(data.getLangIcon());
		}

		// Both branches set a color, so a recycled view never keeps the previous row's background.
		if (getItem(position).isChoice())
			view.setBackgroundColor(context.getResources().getColor(
					R.color.white_opaque));
		else
			view.setBackgroundColor(context.getResources().getColor(R.color.DarkGrey));
		
		return view;

	}

	/**
	 * For codes en, fr, de and langCode "fr", only fr gets state and the others get false; a null
	 * langCode clears all items.
	 */
	public void updateChoose(String langCode, boolean state) {

		for (int i = 0; i < getCount(); i++) {

			LangData item = getItem(i);

			if (item.getLangCode().equals(langCode)) {

				item.setChoice(state);

			} else {
				item.setChoice(false);
			}

		}
		this.notifyDataSetChanged();
	}

}
