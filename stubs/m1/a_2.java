// Stand-in for the chart library's category series (not served by any registry).
package m1;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
	public final String title;
	public final List<String> categories = new ArrayList<>();
	public final List<Double> values = new ArrayList<>();

	public a_2(String title) {
		this.title = title;
	}

	/**
	 * Adds a named value.
	 */
	public void a(String category, double value) {
		categories.add(category);
		values.add(value);
	}
}
