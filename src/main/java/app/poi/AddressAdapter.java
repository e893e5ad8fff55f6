/*
 * Shows AddressItem rows in the platform's one-line list layout, writing each row's name into the
 * TextView that the base adapter returns.
 */
package app.poi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists cities, streets or buildings by name.
 */
public class AddressAdapter extends ArrayAdapter {
	public AddressAdapter(Context context, ArrayList items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView text = (TextView) super.getView(position, view, parent);
		// The cast holds only while every element of the list is an AddressItem.
		text.setText(((AddressItem) getItem(position)).name);
		return text;
	}
}
