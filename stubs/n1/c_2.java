// Stand-in for the chart library's renderer of one series (not served by any registry).
package n1;

public class c_2 {
	public int color;
	public boolean showValue = true;
	public a_2 valuePlacement = a_2.h;

	public void h(int color) {
		this.color = color;
	}

	public void i(boolean showValue) {
		this.showValue = showValue;
	}

	public void j(a_2 valuePlacement) {
		this.valuePlacement = valuePlacement;
	}
}
