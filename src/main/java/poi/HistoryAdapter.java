/*
 * Shows each history entry in a two-line platform row and picks which fields go on the two lines
 * by whether the entry carries an address.
 */
package poi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.poi.PoiItem;

/**
 * Lists the search history: an address with its time, or a point of interest with its time.
 */
public class HistoryAdapter extends ArrayAdapter {
	public HistoryAdapter(Context context, ArrayList items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = super.getView(position, view, parent);
		PoiItem item = (PoiItem) getItem(position);
		// With an address the row reads address over name; without one it reads name over date. So
		// an address search and a point-of-interest search look different in the same list.
		boolean address = item.getAddress() != null;
		((TextView) row.findViewById(android.R.id.text1)).setText(address ? item.getAddress() : item.getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(address ? item.getName() : item.getDate());
		return row;
	}
}
