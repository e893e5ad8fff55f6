/*
 * Shows each favourite in a two-line platform row, with the description on top and the stored code
 * below. The stock ArrayAdapter inflates or recycles the row, and getView only rewrites its two
 * text views.
 */
package poi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.poi.RouteItem;

/**
 * Lists favourites with the time they were added.
 */
public class FavoriteAdapter extends ArrayAdapter {
	public FavoriteAdapter(Context context, ArrayList items) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// super.getView has already written the item's toString into text1, so that text must be
		// overwritten here or it would show instead of the description.
		View row = super.getView(position, view, parent);
		RouteItem item = (RouteItem) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getDescription());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getCode());
		return row;
	}
}
