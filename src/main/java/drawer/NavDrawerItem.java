package drawer;

/**
 * An entry of the navigation drawer: its title and icon.
 */
public class NavDrawerItem {
	public final String title;
	/**
	 * A drawable resource id, drawn left of the title.
	 */
	public final int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}
}
