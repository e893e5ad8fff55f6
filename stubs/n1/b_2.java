// Stand-in for the chart library's renderer of a whole chart (not served by any registry): the
// series renderers, the background colour and the switches for the chart's extras (legend,
// labels, zoom, pan and the like), which this plain pie leaves out.
package n1;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
	public final List<c_2> renderers = new ArrayList<>();
	public int background;
	public boolean legend, labels, zoomButtons, zoom, pan, clickable, externalZoom;

	public void a(c_2 renderer) {
		renderers.add(renderer);
	}

	public void B(int color) {
		background = color;
	}

	public void I(boolean on) {
		legend = on;
	}

	public void D(boolean on) {
		labels = on;
	}

	public void H(boolean on) {
		zoomButtons = on;
	}

	public void A(boolean on) {
		zoom = on;
	}

	public void F(boolean on) {
		pan = on;
	}

	public void C(boolean on) {
		clickable = on;
	}

	public void G(boolean on) {
		externalZoom = on;
	}
}
