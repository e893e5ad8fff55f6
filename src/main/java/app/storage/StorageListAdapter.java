/*
 * Feeds a sticky-header list with one row per storage volume, found once by StorageVolumeFinder at
 * construction. Header ids come from the label's hash, so volumes with equal labels share a header
 * id and header text. Each row shows total and free space as text, a chart of the free and used
 * percentages, and a check box ticked when the query string contains the volume's path. Layouts
 * and child views are found by name through ResourceLookup, so those resource names must exist in
 * the app package.
 */
package app.storage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.achartengine.GraphicalView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StorageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;
	private String query;
	/**
	 * Raw List of StorageVolume objects; every read casts to StorageVolume, and nothing in this
	 * class replaces it after the constructor.
	 */
	private List entries;
	private LayoutInflater inflater;

	public StorageListAdapter(final Context context, final String query) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.query = query;

		// The volume list is read once here and not reloaded later by this class.
		StorageVolumeFinder storageVolumeFinder = new StorageVolumeFinder();
		storageVolumeFinder.setContext(context);
		this.entries = storageVolumeFinder.getVolumes();
	}

	public final StorageVolume getEntry(int index) {
		return (StorageVolume) entries.get(index);
	}

	@Override
	public long getHeaderId(int index) {
		// Equal labels give equal ids; a null label throws NullPointerException here.
		return ((StorageVolume) entries.get(index)).label.hashCode();
	}

	/**
	 * Caches the header's text view, so a recycled header skips findViewById.
	 */
	class HeaderViewHolder {
		TextView titleView;

		HeaderViewHolder() {
		}
	}

	class MemoryViewHolder {
		TextView textView;

		MemoryViewHolder() {
		}
	}

	class CheckViewHolder {
		CheckBox checkBox;

		CheckViewHolder() {
		}
	}

	class ChartViewHolder {
		LinearLayout chartContainer;

		public void addChart(GraphicalView chartView) {
			// Removes any earlier chart first, so a recycled row never shows two charts.
			chartContainer.removeAllViews();
			chartContainer.addView(chartView);
		}

		ChartViewHolder() {
		}
	}

	@Override
	public View getHeaderView(int index, View view, ViewGroup parent) {
		HeaderViewHolder holder;
		// Only a new header view is inflated and searched. A recycled one brings its holder back
		// through getTag, which relies on the setTag call made when that view was created.
		if (view == null) {
			holder = new HeaderViewHolder();
			try {
				view = inflater.inflate(ResourceLookup.layoutId("header"), parent, false);
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
			try {
				holder.titleView = (TextView) view.findViewById(ResourceLookup.viewId("text1"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
			view.setTag(holder);
		} else {
			holder = (HeaderViewHolder) view.getTag();
		}
		// Concatenating with an empty string turns a null label into the text "null" instead of
		// throwing.
		String title = "" + ((StorageVolume) entries.get(index)).label;
		holder.titleView.setText(title);
		return view;
	}

	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return getEntry(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View view, ViewGroup parent) {
		// Unlike the header, each call builds new holders and looks up all four child views again;
		// only the inflated row view itself is reused when one is passed in.
		MemoryViewHolder memTotalHolder = new MemoryViewHolder();
		MemoryViewHolder memFreeHolder = new MemoryViewHolder();
		ChartViewHolder chartViewHolder = new ChartViewHolder();
		CheckViewHolder checkViewHolder = new CheckViewHolder();
		if (view == null) {
			try {
				view = inflater.inflate(ResourceLookup.layoutId("list_item_layout"), parent, false);
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			memTotalHolder.textView = (TextView) view.findViewById(ResourceLookup.viewId("storage_listview_text_total_memory"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		view.setTag(memTotalHolder);

		try {
			memFreeHolder.textView = (TextView) view.findViewById(ResourceLookup.viewId("storage_listview_text_free_memory"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		view.setTag(memFreeHolder);

		try {
			chartViewHolder.chartContainer = (LinearLayout) view.findViewById(ResourceLookup.viewId("storage_listview_chart"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		view.setTag(chartViewHolder);

		try {
			checkViewHolder.checkBox = (CheckBox) view.findViewById(ResourceLookup.viewId("storage_listview_chk"));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		view.setTag(checkViewHolder);

		if (memTotalHolder != null) {
			// The texts come from values StorageVolume cached in bindContext, and they read "?"
			// for a volume judged unavailable.
			String sTotal = "Total memory " + ((StorageVolume) entries.get(index)).totalText;
			memTotalHolder.textView.setText(sTotal);
		}
		if (memFreeHolder != null) {
			String sFree = "Free memory " + ((StorageVolume) entries.get(index)).freeText;
			memFreeHolder.textView.setText(sFree);
		}
		if (chartViewHolder != null) {
			long free = ((StorageVolume) entries.get(index)).freeBytes;
			long total = ((StorageVolume) entries.get(index)).totalBytes;
			long busy = ((StorageVolume) entries.get(index)).usedBytes;
			// Whole-number percentages by integer division, rounded down. For example, 3 GB free
			// and 7 GB used of 10 GB give {30, 70}, while 1 and 2 of 3 give {33, 66}, summing to
			// 99. totalBytes must be above zero, or the division throws ArithmeticException.
			int[] values = new int[]{(int) ((free * 100L) / total), (int) ((busy * 100L) / total)};

			m1.a_2 renderer = new m1.a_2("pie");
			renderer.a("Free memory", values[0]);
			renderer.a("Busy memory", values[1]);
			// One color per value, matched by index: the loop creates one n1.c_2 per color, in the
			// same order the two values were added to renderer.
			int[] colors = new int[]{Color.GREEN, Color.RED};

			n1.b_2 multipleRenderer = new n1.b_2();
			for (int i = 0; i < colors.length; i++) {
				n1.c_2 r = new n1.c_2();
				r.h(colors[i]);
				r.i(false);
				r.j(n1.a_2.h);
				multipleRenderer.a(r);
			}
			multipleRenderer.I(false);
			multipleRenderer.D(false);
			multipleRenderer.H(false);
			multipleRenderer.A(false);
			multipleRenderer.B(Color.WHITE);
			multipleRenderer.F(false);
			multipleRenderer.C(false);
			multipleRenderer.G(false);

			GraphicalView chartView = org.achartengine.a_2.b(context, renderer, multipleRenderer);
			chartViewHolder.addChart(chartView);

			// Checked when the query holds this volume's path, so a recycled row loses the old tick.
			if (checkViewHolder != null) {
				checkViewHolder.checkBox.setChecked(query.contains(((StorageVolume) entries.get(index)).path));
			}
		}
		return view;
	}
}
