/*
 * Shows AddressItem rows in the platform's two-line list layout, with the name on the first line
 * and the distance on the second.
 */
package app.poi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists points of interest with their distance.
 */
public class SearchPoiAdapter extends ArrayAdapter {
	public SearchPoiAdapter(Context context, ArrayList items) {
		// Passing text1 as the field id makes the base adapter fill that TextView first, and
		// getView then overwrites it with the name.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = super.getView(position, view, parent);
		// DecimalFormat("#") drops the decimals by rounding, so a distance of 152.6 is shown as
		// "153 m".
		AddressItem item = (AddressItem) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
		((TextView) row.findViewById(android.R.id.text2)).setText(new DecimalFormat("#").format(item.distance) + " m");
		return row;
	}
}
