/*
 * Turns a list of QuranJuza items into ListView rows: an item whose aya text is exactly "section"
 * becomes a header row showing its juza number, and any other item becomes a detail row with aya
 * text, page number, hezb number and a quarter icon. getView picks the layout per item, collects
 * its child views into a ViewHolder, tags the row, then binds the item's values.
 */
package com.evtavia.memorization.presentation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amr.holyquran.R;
import com.evtavia.memorization.business.models.QuranJuza;

import java.util.ArrayList;

public class JuzzCustomAdapter extends ArrayAdapter<QuranJuza> {

	// ArrayList that holds all the data to be displayed in each row of the
	// ListView
	private ArrayList<QuranJuza> juzzData;

	// used to inflate the header and row layouts
	private LayoutInflater mInflater;
	/**
	 * Context used in getView for string and drawable lookups and for the package name the icon
	 * lookup needs.
	 */
	Context c;

	public JuzzCustomAdapter(Context context, ArrayList<QuranJuza> objects) {
		super(context, R.layout.juza_list_row, objects); // assign fields

		this.juzzData = objects;
		this.c = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public static class ViewHolder {
		public TextView juzaIndex;
		public TextView ayaTxt;
		public ImageButton juzaImg;
		public TextView hezbNumber;
		public TextView section;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// a new row is inflated on every call; convertView is not reused
		QuranJuza cell = juzzData.get(position);
		ViewHolder vh = new ViewHolder();
		View view = null;
		// The literal "section" marks a header item; getAyaTxt() must not return null here, or
		// equals throws.
		if (cell.getAyaTxt().equals("section")) {
			view = mInflater.inflate(R.layout.list_header, parent, false);

			vh.section = (TextView) view.findViewById(R.id.textSeparator);

		} else {
			view = mInflater.inflate(R.layout.juza_list_row, parent, false);

			vh.juzaIndex = (TextView) view.findViewById(R.id.juzapage);
			vh.ayaTxt = (TextView) view.findViewById(R.id.ayatxt);
			vh.juzaImg = (ImageButton) view.findViewById(R.id.juzaimgg);
			vh.hezbNumber = (TextView) view.findViewById(R.id.qurterTxt);
		}

		view.setTag(vh);

		if (cell.getAyaTxt().equals("section")) {
			if (vh.section != null) {
				vh.section.setText(c.getResources().getString(R.string.space)
						+ cell.getJuzaNumber());
			}
		} else {
			if (vh.ayaTxt != null && vh.juzaIndex != null && vh.juzaImg != null) {
				vh.ayaTxt.setText(cell.getAyaTxt());
				vh.juzaIndex.setText(cell.getPageNo() + "");

				// Only a hezb's first quarter shows the hezb number; INVISIBLE keeps the other
				// rows' layout space, unlike GONE.
				if (cell.getQuarterNumber() == 1) {

					vh.hezbNumber.setText(cell.getHezbNumber() + "");
				} else {

					vh.hezbNumber.setVisibility(View.INVISIBLE);
				}
				// quarter icons are named c1, c2, ... in drawable resources
				String mDrawableName = "c" + cell.getQuarterNumber();
				// For quarter 3 this looks up drawable "c3"; a missing name gives id 0, and
				// getDrawable(0) then throws Resources.NotFoundException.
				int resID = c.getResources().getIdentifier(mDrawableName,
						"drawable", c.getPackageName());
				vh.juzaImg
						.setImageDrawable(c.getResources().getDrawable(resID));

			}
		}

		return view;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

}
