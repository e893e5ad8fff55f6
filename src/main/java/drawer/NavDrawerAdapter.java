/*
 * Backs the navigation drawer list with a plain ArrayList of NavDrawerItem entries. Each row
 * reuses the platform's one-line layout as a single TextView, with the entry's icon drawn to the
 * left of the title.
 */
package drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the drawer's entries, each title with its icon.
 */
public class NavDrawerAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList items;

	public NavDrawerAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Inflates only when there is no recycled row, and passes false so the parent does not
			// attach the view itself.
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		NavDrawerItem item = (NavDrawerItem) items.get(position);
		// The cast works because the root of simple_list_item_1 is a TextView.
		TextView title = (TextView) view;
		title.setText(item.title);
		title.setTextColor(0xFF212121);
		title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
		// The padding value is in pixels, so the gap between icon and title does not scale with
		// screen density.
		title.setCompoundDrawablePadding(16);
		return view;
	}
}
