/*
 * Hosts an offline map screen. It loads the first map file found in the data directory, adds a
 * location-tracking layer, and lets the user search places, coordinates, favorites and history,
 * measure distances and build routes. onCreate sets up the map view, drawer, billing and ads, and
 * each onStart runs loadMap, which rebuilds every layer; onStop tears them down again. Almost
 * every overlay goes into layerManagers.get(0). Routing needs a graph that loads in the
 * background, and routeFrom and routeTo track whether the user has chosen a start point, a
 * destination, or neither. The purchase state in appState decides whether the drawer's buy entry
 * and the ad banner appear.
 */
package org.prirerel.mapyourtown;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import widget.drawer.ActionBarDrawerToggle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.GPXEntry;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prirerel.views.STextView;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Filter;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.util.MapViewPositionObserver;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.view.FrameBuffer;

import app.poi.AddressItem;
import poi.FavoriteAdapter;
import poi.HistoryAdapter;
import poi.PermissionUtil;
import poi.PoiDatabase;
import app.poi.PoiItem;
import app.poi.RouteItem;
import app.poi.SearchPoiAdapter;

import tasks.GraphLoader;
import routing.RouteProfile;
import drawer.NavDrawerAdapter;
import drawer.NavDrawerItem;

import app.storage.DebugLogger;
import util.NetworkUtil;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;
import app.storage.RandomStringGenerator;
import app.storage.DensityUtils;

import static app.storage.ResourceLookup.arrayId;
import static app.storage.ResourceLookup.drawableId;
import static app.storage.ResourceLookup.layoutId;
import static app.storage.ResourceLookup.mipmapId;
import static app.storage.ResourceLookup.stringId;
import static app.storage.ResourceLookup.viewId;

/**
 * This class is used to search for Places, POIs as well as various User Interface Connections.
 * various map interactions, access to information, setup and information about this app.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements GpsTracker.Listener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Product id for the one-time purchase, formed by appending ".purchased" to the app id.
	 * initBilling matches purchase SKUs against it and requestPurchase passes it to
	 * launchPurchase.
	 */
	static final String purchasedSku = TownMapApplication.getAppId() + ".purchased";
	private RelativeLayout mainLayout;
	private ActionBar actionBar;
	private ActionBarDrawerToggle drawerToggle;
	private CharSequence title;
	private CharSequence drawerTitle;
	protected TileCache tileCache;
	private String[] navDrawerItems;
	private TypedArray navDrawerIcons;
	/**
	 * Location layer. It is created in loadMap or ActivateMyPlace, and onPause stops it and sets
	 * it to null, so it is null between a pause and the next layer rebuild.
	 */
	private GpsTracker myLocationLayer;
	MapView mapView;
	private ArrayList navDrawerEntries;
	private NavDrawerAdapter navDrawerAdapter;
	/**
	 * Map position captured in onPause together with savedMapFileId. loadMap restores it only when
	 * the reloaded map has the same id, and clears it in both cases.
	 */
	private MapPosition savedMapPosition;
	private String savedMapFileId;
	protected TileRendererLayer tileRendererLayer;
	ImageView zoomInButton;
	ImageView zoomOutButton;
	/**
	 * Holds the single MapFile opened in loadMap. It is rebuilt on every loadMap call.
	 */
	MultiMapDataStore mapDataStore;
	private MapFile mapFile;
	/**
	 * Shared store for purchase flag, favorites, history and counters. Several methods fetch it
	 * lazily with getInstance when it is still null.
	 */
	PoiDatabase appState;
	private String dataDirPath;
	private String purchasePayload;
	private GraphHopper graphHopper;
	/**
	 * Start point of a route being built. When it is set and routeTo is null, the next "route"
	 * choice in showLocationMenu sets the destination; when both are set, that choice starts a new
	 * route.
	 */
	private LatLong routeFrom;
	ArrayList pendingLayers;
	/**
	 * Destination of the route being built; reset together with routeFrom once a route result
	 * arrives or the mode dialog is cancelled.
	 */
	private LatLong routeTo;
	private float screenDensity;
	private ArrayList searchResults;
	private ArrayList favoriteResults;
	/**
	 * Number of maps listed in loadMap. A value of 0 makes ActivateMyPlace and runSearch return at
	 * once.
	 */
	private int mapFileCount;
	/**
	 * Scratch bitmap reused by every marker builder in this class. Each builder overwrites it, so
	 * it only ever refers to the most recently rendered balloon or icon.
	 */
	Bitmap balloonBitmap;
	private boolean gpsEnabled;
	private BillingClient billingClient;
	private boolean networkEnabled;
	MapViewPositionObserver positionObserver;
	/**
	 * Latest non-null fix from onLocationChanged. hasAccurateFix, buildShareText and
	 * showLocationMenu read it; buildShareText needs it to be non-null.
	 */
	private Location lastLocation;
	List searchHistory;
	ArrayList searchHistoryResults;
	private Dialog aboutDialog;
	private Dialog gpsInfoDialog;
	private TextView latitudeText;
	private TextView longitudeText;
	private TextView qualityText;
	private TextView satsTotalText;
	Marker startMarker;
	private TextView satsUsedText;
	Marker endMarker;
	private TextView speedText;
	/**
	 * Current latitude; 0 is treated as "position not yet known" by loadMap and ActivateMyPlace.
	 */
	private double latitude;
	Polyline routeDashLine;
	private double longitude;
	Polyline routeLine;
	/**
	 * Markers created for the turn instructions of the last route, so they can be removed by
	 * clearRouteOverlays and rebuilt by reapplyRouteOverlays.
	 */
	ArrayList instructionMarkers;
	Button exitButton;
	/**
	 * Last route whose overlays were drawn; reapplyRouteOverlays rebuilds the instruction markers
	 * from it after the layers are reloaded.
	 */
	PathWrapper routeResult;
	private List favorites;
	private RouteItem selectedFavorite;
	private Marker selectedFavoriteMarker;
	/**
	 * Marker shown at the map centre while a route is being calculated; removed when the result
	 * arrives.
	 */
	Marker waitMarker;
	private Marker searchMarker;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * One LayerManager per entry in mapViews, filled by registerLayerManagers. Index 0 is the one
	 * almost all overlays use.
	 */
	protected ArrayList<LayerManager> layerManagers = new ArrayList<>();
	protected ArrayList<MapViewPosition> mapViewPositions = new ArrayList<MapViewPosition>();
	protected ArrayList<MapView> mapViews = new ArrayList<MapView>();
	/**
	 * Field initializers run before onCreate assigns mapView, so at construction this evaluates
	 * with mapView still null.
	 */
	private FrameBuffer frameBuffer = mapView != null ? mapView.getFrameBuffer() : null;
	/**
	 * Length of the text typed into whichever filter box fired last; shared by the POI, favorites
	 * and history filters.
	 */
	int searchTextLength = 0;
	protected AddressItem currentMap = null;
	AlertDialog cityDialog = null;
	AlertDialog buildingDialog = null;
	AlertDialog streetDialog = null;
	private AlertDialog poiSearchDialog = null;
	private AlertDialog favoritesDialog = null;
	private AlertDialog historyDialog = null;
	AddressItem chosenCity = null;
	AddressItem chosenStreet = null;
	AddressItem chosenBuilding = null;
	AddressItem searchMap = null;
	Boolean streetDialogOpen = false;
	Boolean cityDialogOpen = false;
	Boolean buildingDialogOpen = false;
	private long lastUpdateTime = 0;
	private float lastAccuracy = 0;
	/**
	 * Orientation computed in setupAdLayout and read by repositionAdControls to decide the button
	 * padding.
	 */
	private boolean landscape = false;
	private AdView adView = null;
	private boolean pendingRefresh = false;
	private boolean graphReady = false;
	/**
	 * Set by markGraphReady once the routing graph has loaded; until then the long-press menu only
	 * offers adding a favorite.
	 */
	private boolean routingReady = false;
	/**
	 * Balloon currently shown for a route instruction. Tapping another instruction removes it
	 * first, so at most one is on the map.
	 */
	Marker balloonMarker = null;
	CheckBox skipCheckBox = null;
	/**
	 * Vehicle profile used by calculateRoute; set from the mode dialog in showLocationMenu.
	 */
	RouteProfile routingMode = RouteProfile.CAR;
	/**
	 * Points tapped while measuring, in tap order. measureDistance holds the running sum of
	 * distances between consecutive points; clearMeasurement resets all measurement fields.
	 */
	List measurePoints = null;
	Polyline measureLine = null;
	double measureDistance = 0;
	Marker measureLabelMarker = null;
	Marker measureStartMarker = null;
	/**
	 * True while tap-to-measure is active; addMeasurePoint ignores taps otherwise.
	 */
	boolean measuring = false;
	/**
	 * Drawable ids for the route end, start and wait markers. They stay 0 until the route branch
	 * of showLocationMenu resolves them, and 0 disables creating that marker.
	 */
	int endIconRes = 0;
	int startIconRes = 0;
	int waitIconRes = 0;

	/**
	 * Maps drawer rows to actions by position. Row 5 (buy) exists only when onCreate added a sixth
	 * entry, which it does only for users without a purchase.
	 */
	private class NavDrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Display item selected
			switch (position) {
				// Favorites list for the current map.
				case 0: {
					showFavoritesDialog();
					break;
				}
				case 1: {
					showCoordinateSearch();
					break;
				}
				case 2: {
					showGpsInfo();
					break;
				}
				case 3: {
					// Failures while opening preferences or the about dialog are swallowed, so the
					// drawer still closes below.
					try {
						openQuickPrefs();
					} catch (Exception e) {
					}
					break;
				}
				case 4: {
					try {
						showAboutDialog();
					} catch (Exception e) {
					}
					break;
				}
				case 5: {
					requestPurchase();
					break;
				}
				// Unknown positions return without closing the drawer.
				default:
					return;
			}
			// Close drawer.
			drawerLayout.closeDrawers();
		}
	}

	/**
	 * Banner ad unit id read from string resources; throws if the resource name is not found.
	 */
	private final String getBannerAdUnitId() throws ResourceLookup.ResourceNotFoundException {
		return getResources().getString(stringId("adUnitIdBanner"));
	}

	/**
	 * Starts the purchase flow only when no purchase is recorded. The 36-character random payload
	 * is kept in purchasePayload before the flow starts.
	 */
	private void requestPurchase() {
		if (appState == null) {
			appState = PoiDatabase.getInstance(MainActivity.this);
		}
		if (!appState.purchased) {
			purchasePayload = new RandomStringGenerator(36).nextString();
			launchPurchase(purchasedSku);
		}
	}

	/**
	 * Enables zoom buttons only inside zoom levels 6 to 19. For example, level 19 disables zoom-in
	 * and shows its pressed image, and level 6 disables zoom-out, matching the minimum set in
	 * loadMap.
	 */
	private void updateZoomButtons(int zoomLevel) {
		boolean canZoomIn = zoomLevel < 19;
		boolean canZoomOut = zoomLevel > 6;
		zoomInButton.setEnabled(canZoomIn);
		zoomOutButton.setEnabled(canZoomOut);
		// The image follows the enabled state just set, so a disabled button shows the "pressed"
		// drawable.
		if (zoomInButton.isEnabled()) {
			try {
				zoomInButton.setImageResource(drawableId("zoom_plus_translucent"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				zoomInButton.setImageResource(drawableId("zoom_plus_pressed_translucent"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (zoomOutButton.isEnabled()) {
			try {
				zoomOutButton.setImageResource(drawableId("zoom_minus_translucent"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			try {
				zoomOutButton.setImageResource(drawableId("zoom_minus_pressed_translucent"));
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a favorite marker whose colour comes from rank 1 to 8. Any other rank keeps the blue
	 * default set before the switch. Taps open an edit dialog for the stored favorite at exactly
	 * this position.
	 */
	private Marker createFavoriteMarker(final String caption, LatLong latLong, int rank) {
		int resource = 1;
		TextView balloonTextView = new TextView(this);
		try {
			resource = drawableId("fav_blue");
			switch (rank) {
				case 1:
					resource = drawableId("fav_blue");
					break;
				case 2:
					resource = drawableId("fav_brown");
					break;
				case 3:
					resource = drawableId("fav_green");
					break;
				case 4:
					resource = drawableId("fav_orange");
					break;
				case 5:
					resource = drawableId("fav_pink");
					break;
				case 6:
					resource = drawableId("fav_purple");
					break;
				case 7:
					resource = drawableId("fav_red");
					break;
				case 8:
					resource = drawableId("fav_yellow");
					break;
			}
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// The drawable is rendered through a TextView into a mapsforge bitmap, and its reference
		// count is raised so the marker keeps it alive.
		DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(resource));
		balloonBitmap = DisplayUtil.toBitmap(this, balloonTextView);
		balloonBitmap.incrementRefCount();
		// A vertical offset of minus half the height lifts the bitmap so its bottom edge, not its
		// centre, sits on the coordinate.
		return new Marker(latLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
				// Long presses on the marker are consumed so they do not reach the tile layer's
				// location menu.
				if (contains(layerXY, tapXY)) {
					// tapped on current marker, open menu
					return true;
				}
				return false;
			}

			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				// Only taps inside the bitmap count. The stored favorites for the current map are
				// scanned for one whose coordinates equal this marker's exactly.
				if (contains(layerXY, tapXY)) {
					List allPois = appState.getFavorites(MainActivity.this, currentMap.detail);
					if (allPois != null) {
						if (allPois.size() > 0) {
							for (int i = 0; i < allPois.size(); i++) {
								// selectedFavorite and selectedFavoriteMarker are overwritten on
								// every iteration; after the break they hold the matching entry,
								// which the dialog buttons below rely on.
								selectedFavorite = (RouteItem) allPois.get(i);
								selectedFavoriteMarker = this;
								// Exact double comparison. Marker positions are built from the
								// same stored latitude and longitude values in
								// reloadFavoriteMarkers and the add dialogs.
								if (getLatLong().latitude == selectedFavorite.getLatitude() && getLatLong().longitude == selectedFavorite.getLongitude()) {
									try {
										String meter;
										if (lastLocation != null) {
											DecimalFormat f = new DecimalFormat("#.##");
											Double distance = MapDatabaseQueries.distanceMeters(lastLocation.getLatitude(), lastLocation.getLongitude(), getLatLong().latitude, getLatLong().longitude);
											meter = f.format(distance) + " " + getResources().getString(stringId("l_meter_value"));
										}
										meter = ((RouteItem) allPois.get(i)).getDescription() + "\n" + getResources().getString(stringId("mp_added")) + " " + ((RouteItem) allPois.get(i)).getCode();
									} catch (ResourceLookup.ResourceNotFoundException e) {
										e.printStackTrace();
									}
									// The colour picker starts on blue with tag 1 and is switched
									// below to the stored rank, so pressing OK without touching it
									// keeps the current colour.
									final ImageView colorIcon = createColorIcon();
									try {
										if (((RouteItem) allPois.get(i)).getRank() != 0) {
											int markerColorIcon = drawableId("fav_blue");
											switch (((RouteItem) allPois.get(i)).getRank()) {
												case 1:
													markerColorIcon = drawableId("fav_blue");
													break;
												case 2:
													markerColorIcon = drawableId("fav_brown");
													break;
												case 3:
													markerColorIcon = drawableId("fav_green");
													break;
												case 4:
													markerColorIcon = drawableId("fav_orange");
													break;
												case 5:
													markerColorIcon = drawableId("fav_pink");
													break;
												case 6:
													markerColorIcon = drawableId("fav_purple");
													break;
												case 7:
													markerColorIcon = drawableId("fav_red");
													break;
												case 8:
													markerColorIcon = drawableId("fav_yellow");
													break;
											}
											colorIcon.setImageResource(markerColorIcon);
											// The tag carries the rank number that the OK button
											// reads back with Integer.valueOf.
											colorIcon.setTag((Integer.valueOf(((RouteItem) allPois.get(i)).getRank())));
										}
									} catch (ResourceLookup.ResourceNotFoundException e) {
										e.printStackTrace();
									}
									final EditText editText = new EditText(MainActivity.this);
									final LatLong ll = new LatLong(((RouteItem) allPois.get(i)).getLatitude(), ((RouteItem) allPois.get(i)).getLongitude());
									LinearLayout linearLayout = new LinearLayout(MainActivity.this);
									linearLayout.setOrientation(LinearLayout.HORIZONTAL);
									final EditText editText1 = new EditText(MainActivity.this);
									try {
										editText1.setText(getResources().getString(stringId("fv_color")) + "  ");
									} catch (ResourceLookup.ResourceNotFoundException e) {
										e.printStackTrace();
									}
									editText1.setFocusable(false);
									final EditText editText2 = new EditText(MainActivity.this);
									try {
										editText2.setText(getResources().getString(stringId("mp_added")) + " " + ((RouteItem) allPois.get(i)).getCode());
									} catch (ResourceLookup.ResourceNotFoundException e) {
										e.printStackTrace();
									}
									editText2.setFocusable(false);
									linearLayout.addView(editText1);
									linearLayout.addView(colorIcon);
									try {
										editText.setHint(getResources().getString(stringId("mp_addcomment")));
									} catch (ResourceLookup.ResourceNotFoundException e) {
										e.printStackTrace();
									}
									editText.setText(((RouteItem) allPois.get(i)).getDescription());
									LinearLayout layout = new LinearLayout(MainActivity.this);
									layout.setOrientation(LinearLayout.VERTICAL);
									layout.setPadding(10, 10, 10, 10);
									layout.addView(linearLayout);
									layout.addView(editText);
									layout.addView(editText2);
									try {
										// OK replaces the favorite: it removes the tapped marker,
										// builds a new RouteItem with the edited text, chosen
										// colour and a fresh time stamp, stores it via
										// updateFavorite with the old entry, and adds a new
										// marker.
										new AlertDialog.Builder(MainActivity.this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(getResources().getString(stringId("mp_favorites"))).setView(layout).setPositiveButton(getResources().getString(stringId("ok")), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												layerManagers.get(0).getLayers().remove(selectedFavoriteMarker);
												RouteItem favItem = new RouteItem();
												favItem.setTitle(currentMap.detail);
												String description = "";
												if (editText.getText().toString().trim().length() > 0) {
													description = editText.getText().toString().trim();
												} else {
													// An empty comment becomes the coordinates with
													// three decimals. For example, 48.13743, 11.57549
													// becomes "48.137, 11.575"; commas are replaced so
													// locales with a decimal comma still give dots.
													DecimalFormat df1 = new DecimalFormat("#.000");
													description = df1.format(ll.latitude).replace(",", ".") + ", "
															+ df1.format(ll.longitude).replace(",", ".");
												}
												favItem.setDescription(description);
												favItem.setLatitude(ll.latitude);
												favItem.setLongitude(ll.longitude);
												// The code field holds the save time as "yyyy-MM-dd
												// HH:mm:ss"; the dialog shows it after the "added"
												// label.
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												Date d = new Date();
												String date = formatter.format(d);
												favItem.setCode(date);
												favItem.setRank(Integer.valueOf(colorIcon.getTag().toString()));
												appState.updateFavorite(MainActivity.this, favItem, selectedFavorite, currentMap.detail);
												layerManagers.get(0).getLayers().add(createFavoriteMarker(favItem.getDescription(), ll, Integer.valueOf(colorIcon.getTag().toString())));
											}
										}).setNeutralButton(getResources().getString(stringId("share")), new DialogInterface.OnClickListener() {
											// Share sends the description and the coordinates with
											// up to six decimals through the system chooser.
											public void onClick(DialogInterface dialog, int whichButton) {
												String vars = "";
												try {
													DecimalFormat df1 = new DecimalFormat("#.######");
													vars = df1.format(selectedFavorite.getLatitude()).replace(",", ".") + ","
															+ df1.format(selectedFavorite.getLongitude()).replace(",", ".") + ". "
															+ getResources().getString(stringId("sendBy")) + " " + getResources().getString(stringId("app_name"));
												} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
													e.printStackTrace();
												}
												try {
													shareText(getResources().getString(stringId("bookmark_share_sms")), getResources().getString(stringId("bookmark_share_sms")) + " "
															+ selectedFavorite.getDescription() + ". " + getResources().getString(stringId("bookmark_share_coordinates")) + vars);
												} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
													e.printStackTrace();
												}
											}
										}).setNegativeButton(getResources().getString(stringId("mp_Delete")), new DialogInterface.OnClickListener() {
											// Delete removes the first marker at the favorite's
											// exact coordinates from each layer manager, then
											// deletes the stored entry for the current map.
											public void onClick(DialogInterface dialog, int whichButton) {
												for (LayerManager layerManager : layerManagers) {
													for (Layer layer : layerManager.getLayers()) {
														if (layer instanceof Marker && layer.getPosition().latitude == selectedFavorite.getLatitude() && layer.getPosition().longitude == selectedFavorite.getLongitude()) {
															layerManager.getLayers().remove(layer);
															break;
														}
													}
												}
												appState.removeFavorite(MainActivity.this, selectedFavorite, currentMap.detail);
											}
										}).show();
									} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}
				}
				// Returning false lets the tap continue to layers below even after the dialog
				// opened.
				return false;
			}
		};
	}

	/**
	 * Marker whose bitmap bottom sits on the position; used for the route start and end icons.
	 */
	private Marker createIconMarker(LatLong position, int drawable) {
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(drawable));
		
		return new Marker(position, bitmap, 0, -bitmap.getHeight() / 2);
	}

	/**
	 * Turns the route's instructions into tappable markers. Each instruction map is copied into a
	 * JSONObject, its interval is parsed, and a marker is placed at the first point of that
	 * interval. All markers share one cursor bitmap, and null is returned if that bitmap cannot be
	 * made.
	 */
	private ArrayList createInstructionMarkers(final PathWrapper path) {
		ArrayList markers = new ArrayList();
		InstructionList il = path.getInstructions();
		List<Map<String, Object>> instructions = il.createJson();
		List<GPXEntry> instructionsList = il.createGPXList();
		int resource = -1;
		try {
			resource = drawableId("cursor");
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		TextView balloonTextView = new TextView(MainActivity.this);
		DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(resource));
		balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, balloonTextView);
		if (balloonBitmap == null) {
			return null;
		}
		balloonBitmap.incrementRefCount();

		// Copying into JSON lets the loop below read sign, text and interval by key with a uniform
		// toString.
		JSONArray inst = new JSONArray();
		for (Map<String, Object> map : instructions) {
			JSONObject jsonObject = new JSONObject();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object val = entry.getValue();
				try {
					jsonObject.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			inst.put(jsonObject);
		}
		for (int i = 0; i < inst.length(); i++) {
			try {
				JSONObject obj = inst.getJSONObject(i);
				final String sign = obj.get("sign").toString();
				final String text = obj.get("text").toString();
				String time = obj.get("time").toString();
				String distance = obj.get("distance").toString();
				String interval = obj.get("interval").toString();
				// The interval arrives as text such as "[0, 12]"; stripping brackets and spaces
				// gives "0,12", which splits into {0, 12}.
				interval = interval.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll(" ", "");
				String[] splitted = interval.split(",");
				int interv[] = new int[splitted.length];
				for (int j = 0; j < splitted.length; j++) {
					try {
						// A piece that does not parse leaves its slot at 0.
						interv[j] = Integer.parseInt(splitted[j]);
					} catch (final NumberFormatException e) {
					}
				}
				final int first = interv[0];
				final int second = interv[1];
				// The first index of the interval selects the GPX entry where this instruction's
				// marker is drawn.
				GPXEntry l = (GPXEntry) instructionsList.get(first);
				// Offsets of 0 centre the cursor bitmap on the turn point.
				Marker marker = new Marker(new LatLong(l.lat, l.lon), balloonBitmap, 0, 0) {
					@Override
					public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
						// A tap on this marker removes any previous instruction balloon, builds a
						// new one with the turn icon and text, centres the map on it and shows it.
						if (contains(viewPosition, tapPoint)) {
							if (balloonMarker != null) {
								layerManagers.get(0).getLayers().remove(balloonMarker);
							}
							LinearLayout horizontalLayout = new LinearLayout(MainActivity.this);
							horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
							try {
								final ImageView imageView = new ImageView(MainActivity.this);
								int resource = -1;
								// Sign values -3 to 6 pick turn, finish, via or roundabout icons;
								// any other value shows the "none" icon.
								switch (Integer.parseInt(sign)) {
									case -3:
										resource = drawableId("routing_turn_sharp_left");
										break;
									case -2:
										resource = drawableId("routing_turn_left");
										break;
									case -1:
										resource = drawableId("routing_turn_slight_left");
										break;
									case 0:
										resource = drawableId("routing_turn_straight");
										break;
									case 1:
										resource = drawableId("routing_turn_slight_right");
										break;
									case 2:
										resource = drawableId("routing_turn_right");
										break;
									case 3:
										resource = drawableId("routing_turn_sharp_right");
										break;
									case 4:
										resource = drawableId("routing_finish");
										break;
									case 5:
										resource = drawableId("routing_via");
										break;
									case 6:
										resource = drawableId("routing_roundabout");
										break;
									default:
										resource = drawableId("routing_turn_none");
								}
								imageView.setImageResource(resource);
								horizontalLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							} catch (ResourceNotFoundException e) {
								e.printStackTrace();
							}
							TextView textView = new STextView(MainActivity.this);
							textView.setTypeface(null, Typeface.BOLD);
							textView.setMaxEms(14);
							textView.setTextSize(16);
							textView.setTextColor(Color.BLACK);
							textView.setText(text);
							horizontalLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							try {
								DisplayUtil.setBackground(horizontalLayout, getResources().getDrawable(drawableId("balloon_overlay_unfocused")));
							} catch (ResourceNotFoundException e) {
								e.printStackTrace();
							}
							balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, horizontalLayout);
							if (balloonBitmap != null) {
								balloonBitmap.incrementRefCount();
							}
							// The balloon removes itself when tapped and is kept in balloonMarker
							// so the next instruction tap can replace it.
							balloonMarker = new Marker(geoPoint, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
								@Override
								public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
									if (contains(viewPosition, tapPoint)) {
										layerManagers.get(0).getLayers().remove(this);
									}
									return false;
								}
							};
							mapViewPositions.get(0).animateTo(geoPoint);
							layerManagers.get(0).getLayers().add(balloonMarker);
							return true;
						}
						// Taps outside the bitmap fall back to the default Marker handling.
						return super.onTap(geoPoint, viewPosition, tapPoint);
					}
				};
				markers.add(marker);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return markers;
	}

	/**
	 * Creates a clickable color icon that opens a color picker dialog; the chosen color number is kept in the tag.
	 */
	private ImageView createColorIcon() {
		// The tag starts at 1 (blue), so callers that read it without the user opening the picker
		// still get a valid rank.
		final ImageView icon = new ImageView(this);
		try {
			icon.setImageResource(drawableId("fav_blue"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		icon.setClickable(true);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog dialog;
				// From Lollipop on, the picker uses the Material light alert theme; older versions
				// use the default dialog theme.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					dialog = new Dialog(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
				} else {
					dialog = new Dialog(MainActivity.this);
				}
				LinearLayout mainLayout = new LinearLayout(MainActivity.this);
				mainLayout.setOrientation(LinearLayout.VERTICAL);
				/**
				 * Line 1
				 */
				LinearLayout horizontalLayout = new LinearLayout(MainActivity.this);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalLayout.setGravity(Gravity.CENTER);
				horizontalLayout.setPadding(10, 10, 10, 10);
				// First row offers ranks 1 to 4. Each swatch shows the "_pr" variant, and a click
				// sets the plain icon, stores the rank in the tag and closes the picker.
				ImageView color1 = new ImageView(MainActivity.this);
				// Equal weight 1.0 spreads the four swatches evenly across the row.
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color1.setLayoutParams(layoutParams);
				try {
					color1.setImageResource(drawableId("fav_blue_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color1.setClickable(true);
				color1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_blue"));
							icon.setTag((Integer.valueOf(1)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				ImageView color2 = new ImageView(MainActivity.this);
				try {
					color2.setImageResource(drawableId("fav_brown_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color2.setLayoutParams(layoutParams);
				color2.setClickable(true);
				color2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_brown"));
							icon.setTag((Integer.valueOf(2)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				ImageView color3 = new ImageView(MainActivity.this);
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color3.setLayoutParams(layoutParams);
				try {
					color3.setImageResource(drawableId("fav_green_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color3.setClickable(true);
				color3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_green"));
							icon.setTag((Integer.valueOf(3)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				ImageView color4 = new ImageView(MainActivity.this);
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color4.setLayoutParams(layoutParams);
				try {
					color4.setImageResource(drawableId("fav_orange_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color4.setClickable(true);
				color4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_orange"));
							icon.setTag((Integer.valueOf(4)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				horizontalLayout.addView(color1);
				horizontalLayout.addView(color2);
				horizontalLayout.addView(color3);
				horizontalLayout.addView(color4);
				/**
				 * Line 2
				 */
				LinearLayout horizontalLayout1 = new LinearLayout(MainActivity.this);
				horizontalLayout1.setOrientation(LinearLayout.HORIZONTAL);
				horizontalLayout1.setGravity(Gravity.CENTER);
				horizontalLayout1.setPadding(10, 10, 10, 10);
				// Second row offers ranks 5 to 8 with the same pattern as the first.
				color1 = new ImageView(MainActivity.this);
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color1.setLayoutParams(layoutParams);
				try {
					color1.setImageResource(drawableId("fav_pink_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color1.setClickable(true);
				color1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_pink"));
							icon.setTag((Integer.valueOf(5)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				color2 = new ImageView(MainActivity.this);
				try {
					color2.setImageResource(drawableId("fav_purple_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color2.setLayoutParams(layoutParams);
				color2.setClickable(true);
				color2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_purple"));
							icon.setTag((Integer.valueOf(6)));
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				color3 = new ImageView(MainActivity.this);
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color3.setLayoutParams(layoutParams);
				try {
					color3.setImageResource(drawableId("fav_red_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color3.setClickable(true);
				color3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_red"));
							icon.setTag((Integer.valueOf(7)));
							dialog.dismiss();
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
				color4 = new ImageView(MainActivity.this);
				layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				color4.setLayoutParams(layoutParams);
				try {
					color4.setImageResource(drawableId("fav_yellow_pr"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				color4.setClickable(true);
				color4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							icon.setImageResource(drawableId("fav_yellow"));
							icon.setTag((Integer.valueOf(8)));
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				horizontalLayout1.addView(color1);
				horizontalLayout1.addView(color2);
				horizontalLayout1.addView(color3);
				horizontalLayout1.addView(color4);
				try {
					dialog.setTitle(getResources().getString(stringId("fv_color")));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				mainLayout.addView(horizontalLayout);
				mainLayout.addView(horizontalLayout1);
				// The picker content is two stacked rows of four swatches.
				dialog.setContentView(mainLayout);
				dialog.show();
			}
		});
		icon.setTag((Integer.valueOf(1)));
		return icon;
	}

	/**
	 * Marker centred on the position, with no offset; used for the wait icon shown during route
	 * calculation.
	 */
	private Marker createCenteredMarker(LatLong position, int drawable) {
		Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(drawable));
		return new Marker(position, bitmap, 0, 0);
	}

	/**
	 * Solid route line with alpha 210 of 255, 8 dp wide: with density 2.0 the stroke is 16 px. It
	 * copies every point of the route's point list.
	 */
	private Polyline createRouteLine(PathWrapper path) {
		Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.argb(210, 113, 105, 252));
		paint.setStrokeWidth(screenDensity * 8);
		Polyline line = new Polyline(paint, AndroidGraphicFactory.INSTANCE);
		List<LatLong> geoPoints = line.getLatLongs();
		PointList pointList = path.getPoints();
		for (int i = 0; i < (path.getPoints()).getSize(); i++) {
			double lat = pointList.getLatitude(i);
			double lon = pointList.getLongitude(i);
			geoPoints.add(new LatLong(lat, lon));
		}
		return line;
	}

	/**
	 * Removes all route overlays from layer manager 0 but keeps the fields, so
	 * reapplyRouteOverlays can add the lines back.
	 */
	private void clearRouteOverlays() {
		if (startMarker != null) {
			layerManagers.get(0).getLayers().remove(startMarker);
		}
		if (endMarker != null) {
			layerManagers.get(0).getLayers().remove(endMarker);
		}
		if (routeDashLine != null) {
			layerManagers.get(0).getLayers().remove(routeDashLine);
		}
		if (routeLine != null) {
			layerManagers.get(0).getLayers().remove(routeLine);
		}
		if (instructionMarkers != null) {
			for (int i = 0; i < instructionMarkers.size(); i++) {
				layerManagers.get(0).getLayers().remove(((Layer) instructionMarkers.get(i)));
			}
		}
		if (waitMarker != null) {
			layerManagers.get(0).getLayers().remove(waitMarker);
		}
	}

	/**
	 * Overlay line that stamps arrow shapes, 8 by 6 dp, every 32 dp along the route, rotated with
	 * the path direction. It is added after the solid line, so the arrows draw on top.
	 */
	private Polyline createDashedRouteLine(PathWrapper path) {
		Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
		paintStroke.setColor(Color.BLACK);
		paintStroke.setStyle(Style.STROKE);
		Path pathDash = createArrowPath(8 * screenDensity, 6 * screenDensity);
		// The path effect is set on the underlying Android paint, because the mapsforge Paint
		// wrapper is used for everything else.
		AndroidGraphicFactory.getPaint(paintStroke).setPathEffect(new PathDashPathEffect(pathDash, 32 * screenDensity, 0 * screenDensity, PathDashPathEffect.Style.ROTATE));
		Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
		List<LatLong> geoPoints = line.getLatLongs();
		PointList pointList = path.getPoints();
		for (int i = 0; i < (path.getPoints()).getSize(); i++) {
			double lat = pointList.getLatitude(i);
			double lon = pointList.getLongitude(i);
			geoPoints.add(new LatLong(lat, lon));
		}
		return line;
	}

	/**
	 * Create a text intent to share GPS coordinates
	 */
	private String buildShareText() {
		// Builds the share text with the last fix at six decimals and an OpenStreetMap link at
		// zoom 18. lastLocation must be non-null. Labels whose lookup fails stay null and appear
		// as "null" in the concatenation.
		String locationText = null, sendByText = null, appName = null, latitudeLabel = null, longitudeLabel = null;
		try {
			locationText = getResources().getString(stringId("GetLocation1"));
			sendByText = getResources().getString(stringId("sendBy"));
			appName = getResources().getString(stringId("app_name"));
			latitudeLabel = getResources().getString(stringId("gpsinfo_Latitude"));
			longitudeLabel = getResources().getString(stringId("gpsinfo_Longitude"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		DecimalFormat format = new DecimalFormat("#.######");
		return locationText + " " + "\n\n" + latitudeLabel + " " + format.format(lastLocation.getLatitude()).replace(",", ".") + "\n\n" + longitudeLabel
				+ " " + format.format(lastLocation.getLongitude()).replace(",", ".") + "\n\n" + "http://www.openstreetmap.org/?mlat="
				+ format.format(lastLocation.getLatitude()).replace(",", ".") + "&mlon="
				+ format.format(lastLocation.getLongitude()).replace(",", ".") + "#map=18/"
				+ format.format(lastLocation.getLatitude()).replace(",", ".") + "/"
				+ format.format(lastLocation.getLongitude()).replace(",", ".") + "\n\n" + " " + sendByText + " " + appName;
	}

	/**
	 * Tile layer that also handles gestures. Long press opens the location menu, and every tap
	 * goes to addMeasurePoint, which ignores it unless measuring. Returning true marks the tap as
	 * handled.
	 */
	final TileRendererLayer createTileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition, MultiMapDataStore mapDataStore,
													XmlRenderTheme renderTheme, boolean hasAlpha, boolean cacheLabels) {
		TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore, mapViewPosition, hasAlpha, cacheLabels, false, AndroidGraphicFactory.INSTANCE) {
			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
				return showLocationMenu(tapLatLong, layerXY, tapXY);
			}

			@Override
			public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
				addMeasurePoint(tapLatLong);
				return true;
			}
		};
		tileRendererLayer.setXmlRenderTheme(renderTheme);
		return tileRendererLayer;
	}

	/**
	 * Offered when the user's position lies outside the loaded map. The click handler checks the
	 * chosen label against three resource strings, while the list itself shows only the last two:
	 * share position and move to the map area.
	 */
	private void showOutsideMapDialog(final MapFileInfo info) throws ResourceNotFoundException {
		final AlertDialog.Builder mapDialog = new AlertDialog.Builder(this);
		final String[] items = {getResources().getString(stringId("outsideLocation3")), getResources().getString(stringId("outsideLocation4"))};
		mapDialog.setTitle(getResources().getString(stringId("outsideLocation1")));
		mapDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				try {
					if (items[item] == getResources().getString(stringId("outsideLocation2"))) {
						try {
							// Tries the store app's market scheme first and falls back to the web
							// store page when that start throws.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.example.cityguide"));
							startActivity(intent);
						} catch (Exception e) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.cityguide"));
							startActivity(intent);
						}
					}
					if (items[item] == getResources().getString(stringId("outsideLocation3"))) {
						try {
							shareText(getResources().getString(stringId("SendSimpleEmail")), buildShareText());
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
					}
					if (items[item] == getResources().getString(stringId("outsideLocation4"))) {
						moveToMapArea(info);
					}
				} catch (ResourceLookup.ResourceNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		mapDialog.show();
	}

	/**
	 * Called on the UI thread after the background graph load; from then on the long-press menu
	 * offers routing.
	 */
	private void markGraphReady() {
		routingReady = true;
	}

	/**
	 * Re-adds the route after loadMap has removed and destroyed all layers. The lines are added
	 * back as they are, while the start, end and instruction markers are rebuilt from their stored
	 * positions and routeResult. It does nothing when no route line exists.
	 */
	private void reapplyRouteOverlays() {
		if (routeLine == null) {
			return;
		}
		mapView.getLayerManager().getLayers().add(routeLine);
		mapView.getLayerManager().getLayers().add(routeDashLine);
		// Rebuilds the start marker at its old position with the icon resolved when the route was
		// started.
		if (startIconRes != 0 && startMarker != null) {
			layerManagers.get(0).getLayers().remove(startMarker);
			startMarker = createIconMarker(startMarker.getLatLong(), startIconRes);
			if (startMarker != null) {
				layerManagers.get(0).getLayers().add(startMarker);
			}
		}
		if (endIconRes != 0 && endMarker != null) {
			layerManagers.get(0).getLayers().remove(endMarker);
			endMarker = createIconMarker(endMarker.getLatLong(), endIconRes);
			if (endMarker != null) {
				layerManagers.get(0).getLayers().add(endMarker);
			}
		}
		if (instructionMarkers != null) {
			for (int i = 0; i < instructionMarkers.size(); i++) {
				layerManagers.get(0).getLayers().remove(((Layer) instructionMarkers.get(i)));
			}
		}
		if (routeResult != null) {
			instructionMarkers = createInstructionMarkers(routeResult);
			if (instructionMarkers.size() > 0) {
				for (int i = 0; i < instructionMarkers.size(); i++) {
					layerManagers.get(0).getLayers().add(((Layer) instructionMarkers.get(i)));
				}
			}
		}
	}

	/**
	 * Searches POIs of one category in a box of about 4 km around the map centre and shows them
	 * nearest first. Nothing is shown when there is no result.
	 */
	final void searchNearbyPois(int poiCategory) {
		double lat = mapViewPositions.get(0).getCenter().latitude;
		double lon = mapViewPositions.get(0).getCenter().longitude;
		// calculate bounding box (+/- 4 km) to improve search speed
		double radial = 4000;
		// Half-widths of the box in degrees. dLat = asin(4000/6378000) in degrees, about 0.0359.
		// At latitude 48 the cosine is about 0.669, so dLon is about 0.0537, widening the
		// longitude span as meridians converge.
		double dLon = Math.asin(radial / (6378000 * (Math.cos(lat * Math.PI / 180)))) * 180 / Math.PI;
		double dLat = Math.asin(radial / 6378000) * 180 / Math.PI;
		double latitudeInc = lat + dLat;
		double latitudeDec = lat - dLat;
		double longitudeInc = lon + dLon;
		double longitudeDec = lon - dLon;
		// trigger a poi search
		ArrayList results = MapDatabaseQueries.loadPoisByType(getDataDirectory(), lat, lon, currentMap.detail, getResources().getConfiguration().locale.getLanguage(), poiCategory, latitudeInc, latitudeDec, longitudeInc, longitudeDec);
		if (results.size() == 0) {
			return;
		}
		// Sorts by the distance field of each AddressItem, ascending.
		Collections.sort(results, new Comparator() {
			public int compareByDistance(AddressItem a, AddressItem b) {
				return Double.compare(a.distance, b.distance);
			}

			@Override
			public int compare(Object a, Object b) {
				return compareByDistance((AddressItem) a, (AddressItem) b);
			}
		});
		showPoiSearchResults(results);
	}


	/**
	 * Shows POI results in a filterable list. Choosing one centres the map at zoom 19, drops a
	 * balloon marker that can be saved as a favorite, and records the place in the history with
	 * category 2.
	 */
	private void showPoiSearchResults(final ArrayList results) {
		AlertDialog.Builder poiBuilder = new AlertDialog.Builder(this);
		try {
			final EditText filterEdit = new EditText(this);
			int at = 0;
			try {
				at = ResourceLookup.attrId("customListViewStyle");
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			// The list uses the "customListViewStyle" theme attribute, or default style 0 when
			// that lookup fails.
			final ListView mainListView = new ListView(this, null, at);
			try {
				filterEdit.setHint(getResources().getString(stringId("SearchPOI")));
				filterEdit.setCompoundDrawablesWithIntrinsicBounds(drawableId("discoverseed_larg1"), 0, 0, 0);
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			// searchResults is replaced with a copy of the results, because the filter clears and
			// refills it while results stays the full set.
			if (searchResults != null) {
				searchResults.clear();
				searchResults.trimToSize();
				searchResults = null;
			}
			searchResults = new ArrayList();
			for (int i = 0; i < results.size(); i++) {
				searchResults.add((AddressItem) results.get(i));
			}
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.addView(filterEdit);
			linearLayout.addView(mainListView);
			poiBuilder.setView(linearLayout);
			mainListView.setAdapter(new SearchPoiAdapter(this, this.searchResults));
			mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View view, final int position, long id) {
					// poiSearchDialog is assigned at the end of this method by show(), before any
					// item can be clicked.
					poiSearchDialog.dismiss();
					AddressItem mapItem = (AddressItem) searchResults.get(position);
					final MapPosition mapPsn = new MapPosition(new LatLong(mapItem.latitude, mapItem.longitude), (byte) 19);
					mapView.getModel().mapViewPosition.setMapPosition(mapPsn);
					TextView balloonTextView = new TextView(MainActivity.this);
					try {
						DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(drawableId("balloon_overlay_unfocused")));
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}
					balloonTextView.setGravity(Gravity.CENTER);
					balloonTextView.setMaxEms(20);
					balloonTextView.setTextSize(15);
					balloonTextView.setTextColor(Color.BLACK);
					balloonTextView.setText(mapItem.name);
					final String poiName = mapItem.name;
					balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, balloonTextView);
					balloonBitmap.incrementRefCount();
					// The search balloon is bottom-anchored. Tapping it opens an add-to-favorites
					// dialog prefilled with the POI name, and both buttons remove the balloon.
					searchMarker = new Marker(mapPsn.latLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
						@Override
						public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
							if (contains(layerXY, tapXY)) {
								// tapped on current marker, open menu
								return true;
							}
							return false;
						}

						@Override
						public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
							if (contains(layerXY, tapXY)) {
								// tapped on current marker, offer to add it to the favorites
								AlertDialog.Builder mapDialog = new AlertDialog.Builder(MainActivity.this);
								final LatLong ll = mapPsn.latLong;
								final EditText editText = new EditText(MainActivity.this);
								LinearLayout linearLayout = new LinearLayout(MainActivity.this);
								linearLayout.setOrientation(LinearLayout.HORIZONTAL);
								final ImageView colorIcon = createColorIcon();
								final EditText editText1 = new EditText(MainActivity.this);
								try {
									editText1.setText(getResources().getString(stringId("fv_color")) + "  ");
								} catch (ResourceNotFoundException | Resources.NotFoundException e) {
									e.printStackTrace();
								}
								editText1.setFocusable(false);
								linearLayout.addView(editText1);
								linearLayout.addView(colorIcon);
								try {
									editText.setHint(getResources().getString(stringId("mp_addcomment")));
								} catch (ResourceNotFoundException | Resources.NotFoundException e) {
									e.printStackTrace();
								}
								editText.setText(poiName);
								LinearLayout layout = new LinearLayout(MainActivity.this);
								layout.setOrientation(LinearLayout.VERTICAL);
								layout.addView(linearLayout);
								layout.addView(editText);
								mapDialog.setView(layout);
								mapDialog.setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()));
								try {
									mapDialog.setTitle(getResources().getString(stringId("mp_favorites"))).setMessage(getResources().getString(stringId("mp_addfavoritestext")));
									mapDialog.setPositiveButton(getResources().getString(stringId("mp_addfavorites")), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, final int whichButton) {
											RouteItem favItem = new RouteItem();
											favItem.setTitle(currentMap.detail);
											String description = "";
											if (editText.getText().toString().trim().length() > 0) {
												description = editText.getText().toString().trim();
											} else {
												DecimalFormat df1 = new DecimalFormat("#.000");
												description = df1.format(ll.latitude).replace(",", ".") + ", "
														+ df1.format(ll.longitude).replace(",", ".");
											}
											favItem.setDescription(description);
											favItem.setLatitude(ll.latitude);
											favItem.setLongitude(ll.longitude);
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											Date d = new Date();
											String date = formatter.format(d);
											favItem.setCode(date);
											favItem.setRank(Integer.valueOf(colorIcon.getTag().toString()));
											// The favorite is stored for the current map and
											// replaced on screen by a coloured favorite marker.
											appState.addFavorite(MainActivity.this, favItem, currentMap.detail);
											layerManagers.get(0).getLayers().add(createFavoriteMarker(favItem.getDescription(), ll, Integer.valueOf(colorIcon.getTag().toString())));
											layerManagers.get(0).getLayers().remove(searchMarker);
										}
									});
								} catch (ResourceNotFoundException | Resources.NotFoundException e) {
									e.printStackTrace();
								}
								try {
									mapDialog.setNegativeButton(getResources().getString(stringId("cancel")), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, final int whichButton) {
											layerManagers.get(0).getLayers().remove(searchMarker);
										}
									});
								} catch (ResourceNotFoundException | Resources.NotFoundException e) {
									e.printStackTrace();
								}
								mapDialog.show();
							}
							return false;
						}
					};
					layerManagers.get(0).getLayers().add(searchMarker);
					// Each opened POI is recorded in the search history with name, position and
					// time stamp.
					PoiItem historyItem = new PoiItem();
					historyItem.setName(mapItem.name);
					historyItem.setLatitude(mapItem.latitude);
					historyItem.setLongitude(mapItem.longitude);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d = new Date();
					String date = formatter.format(d);
					historyItem.setDate(date);
					historyItem.setCategory(2);
					appState.addHistory(MainActivity.this, historyItem);
				}
			});
			filterEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Any text change hides the search icon and rebuilds searchResults from the
					// full result list.
					filterEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					searchTextLength = filterEdit.getText().length();
					searchResults.clear();
					String title = "";
					// With two or more characters the filter becomes first letter upper case and
					// the rest lower case, so "bAKer" becomes "Baker", and the case-sensitive
					// contains test matches names written that way. Shorter input is matched as
					// typed.
					if (filterEdit.getText().toString().length() >= 2) {
						title = filterEdit.getText().toString().trim().substring(0, 1).toUpperCase() + filterEdit.getText().toString().trim().substring(1).toLowerCase();
					}
					for (int i = 0; i < results.size(); i++) {
						// Names shorter than the typed text are skipped before the contains test.
						if (searchTextLength <= ((AddressItem) results.get(i)).name.length()) {
							if (filterEdit.getText().toString().length() >= 2) {
								if (((AddressItem) results.get(i)).name.contains(title)) {
									searchResults.add((AddressItem) results.get(i));
								}
							} else {
								if (((AddressItem) results.get(i)).name.contains(filterEdit.getText().toString().trim())) {
									searchResults.add((AddressItem) results.get(i));
								}
							}
						}
					}
					mainListView.setAdapter(new SearchPoiAdapter(MainActivity.this, searchResults));
				}

				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
			String cancelText = null;
			try {
				cancelText = getResources().getString(stringId("cancel"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			poiBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}
		// The dialog is shown even if building its content threw, since those exceptions are
		// swallowed above.
		poiSearchDialog = poiBuilder.show();
	}

	/**
	 * Picks where to place the map. A saved position wins; otherwise the largest city is used at
	 * zoom 17 when the query returns exactly one, else the centre of the map file's bounding box.
	 */
	private void moveToMapArea(MapFileInfo info) {
		try {
			if (savedMapPosition != null) {
				mapView.getModel().mapViewPosition.setMapPosition(savedMapPosition);
			} else {
				ArrayList items = MapDatabaseQueries.loadLargestCity(getDataDirectory(), currentMap.detail);
				if (items.size() == 1) {
					mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(((AddressItem) items.get(0)).latitude,
							((AddressItem) items.get(0)).longitude), (byte) 17));
				} else {
					mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(info.boundingBox.getCenterPoint(), (byte) 17));
				}
			}
		} catch (Exception e) {
		}
	}

	private void onLayoutSetup() {
	}

	/**
	 * A fix counts as accurate when a provider is enabled and the last location reports an
	 * accuracy of 50 m or better.
	 */
	private boolean hasAccurateFix() {
		if (gpsEnabled || networkEnabled) {
			if (lastLocation != null) {
				if (lastLocation.getAccuracy() <= 50) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Places the banner ad at the top when online, pushes the map down by the banner height, and
	 * pads the warning and search buttons. They go below the banner only when it spans the screen
	 * or leaves room beside it wider than the warning button.
	 */
	private void setupAdLayout() {
		if (drawerLayout == null) {
			try {
				this.drawerLayout = (DrawerLayout) findViewById(viewId("drawer_layout"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (mainLayout == null) {
			try {
				this.mainLayout = (RelativeLayout) findViewById(viewId("mainLayout"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			// The banner sits at the top; the map and the corner buttons are moved below it.
			Display display = getWindowManager().getDefaultDisplay();
			android.graphics.Point screenSize = new android.graphics.Point();
			display.getSize(screenSize);
			int width = screenSize.x;
			int height = screenSize.y;
			int screenOrientation = getResources().getConfiguration().orientation;
			// When the configuration reports no orientation it is derived from the screen size:
			// equal sides give square, a narrower width gives portrait, otherwise landscape.
			if (screenOrientation == Configuration.ORIENTATION_UNDEFINED) {
				if (width == height) {
					screenOrientation = Configuration.ORIENTATION_SQUARE;
				} else { // if device width smaller than height it's portrait
					if (width < height) {
						screenOrientation = Configuration.ORIENTATION_PORTRAIT;
					} else { // if device width is larger than height is landscape
						screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
					}
				}
			}
			landscape = screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
			int pixelWidth1 = AdSize.SMART_BANNER.getWidthInPixels(this);
			int pixelHeight1 = AdSize.SMART_BANNER.getHeightInPixels(this);
			ImageButton imageWarning = null;
			ImageButton imageSearch = null;
			try {
				imageWarning = (ImageButton) findViewById(viewId("imageWarning"));
				imageSearch = (ImageButton) findViewById(viewId("imageSearch"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			RelativeLayout.LayoutParams params4left = (RelativeLayout.LayoutParams) imageWarning.getLayoutParams();
			RelativeLayout.LayoutParams params4right = (RelativeLayout.LayoutParams) imageSearch.getLayoutParams();
			Boolean layoutIsFullscreen;
			if (width != 0 && pixelWidth1 != 0) {
				// Example: a 1080 px screen with a 728 px banner leaves (1080 - 728) / 2 = 176 px
				// per side; if the warning button is narrower than 176 px, the layout counts as
				// full-width and the buttons move below the banner.
				if (width == pixelWidth1 || width != 0 && pixelWidth1 != 0 && width > pixelWidth1 && ((width - pixelWidth1) / 2) > imageWarning.getWidth()) {
					layoutIsFullscreen = true;
				} else {
					layoutIsFullscreen = false;
				}
			} else {
				layoutIsFullscreen = false;
			}
			int topMargin = 10;
			// 10 dp converted to pixels, then increased by the banner height when the buttons must
			// clear the banner.
			int newMarginInPixels = (int) DensityUtils.dpToPixels(topMargin, this);
			int newMarginAddeddAdHeightInPixels = newMarginInPixels + pixelHeight1;
			if (NetworkUtil.isOnline(this)) {
				if (adView == null) {
					adView = new AdView(this);
				}
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
				// The map's top margin equals the banner height, so the banner does not cover map
				// content.
				params1.setMargins(0, pixelHeight1, 0, 0);
				mapView.setLayoutParams(params1);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				adView.setLayoutParams(layoutParams);
				adView.setAdUnitId(getBannerAdUnitId());
				adView.setAdSize(AdSize.SMART_BANNER);
				mainLayout.addView(adView);
				// The banner is placed for all online users who reach this method, but an ad
				// request is only made when the app is not premium.
				if (!TownMapApplication.isPremium()) {
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				if (layoutIsFullscreen) {
					imageWarning.setPadding(newMarginInPixels, newMarginAddeddAdHeightInPixels, 0, 0);
					imageWarning.setLayoutParams(params4left);
					imageSearch.setPadding(0, newMarginAddeddAdHeightInPixels, newMarginInPixels, 0);
				} else {
					imageWarning.setPadding(newMarginInPixels, newMarginInPixels, 0, 0);
					imageWarning.setLayoutParams(params4left);
					imageSearch.setPadding(0, newMarginInPixels, newMarginInPixels, 0);
				}
			} else {
				imageWarning.setPadding(newMarginInPixels, newMarginInPixels, 0, 0);
				imageWarning.setLayoutParams(params4left);
				imageSearch.setPadding(0, newMarginInPixels, newMarginInPixels, 0);
			}
			imageSearch.setLayoutParams(params4right);
		} catch (Exception e) {
		}
	}

	/**
	 * Connects to the billing service. New purchases of purchasedSku set the stored flag and
	 * recreate the activity, so the drawer and ad setup in onCreate run again. On connect,
	 * existing in-app purchases are queried to acknowledge them and to sync the flag both ways.
	 */
	private void initBilling() {
		billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
					if (appState == null) {
						appState = PoiDatabase.getInstance(MainActivity.this);
					}
					for (Purchase purchase : purchases) {
						// Only completed purchases count; pending ones are skipped until a later
						// update.
						if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
							continue;
						}
						if (purchase.getSkus() == null || !purchase.getSkus().contains(purchasedSku)) {
							continue;
						}
						// The first matching purchase is enough, so the loop stops after
						// recreating.
						appState.purchased = true;
						appState.savePurchase(MainActivity.this);
						recreateActivity(MainActivity.this);
						break;
					}
				}
			}
		}).enablePendingPurchases().build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// The billing client is ready. You can query purchases here.
					billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> liste) {
							if (appState == null) {
								appState = PoiDatabase.getInstance(MainActivity.this);
							}
							// An empty purchase list while the flag is set clears the flag,
							// persists it and recreates, so ads and the buy entry return.
							if (liste.size() == 0) {
								if (appState.purchased) {
									appState.purchased = false;
									appState.savePurchase(MainActivity.this);
									recreateActivity(MainActivity.this);
								}
							}

							for (int i = 0; i < liste.size(); i++) {
								// Process the result.
								AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
									@Override
									public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
									}
								};
								if (liste.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
									// Completed purchases not yet acknowledged are acknowledged
									// here; the response is ignored.
									if (!liste.get(i).isAcknowledged()) {
										AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(liste.get(i).getPurchaseToken()).build();
										billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
									}
								}
								if (liste.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
									continue;
								}
								ArrayList skus = liste.get(i).getSkus();
								for (int s = 0; s < skus.size(); s++) {
									if (TextUtils.equals(purchasedSku, (CharSequence) skus.get(s))) {
										// The flag is only written and the activity only recreated
										// when it changes from false, so repeated queries do not
										// loop through recreate.
										if (!appState.purchased) {
											appState.purchased = true;
											appState.savePurchase(MainActivity.this);
											recreateActivity(MainActivity.this);
										}
									}
								}
							}
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	private void onAdsSetup() {
	}

	/**
	 * Refreshes provider states from the tracker and shows the info button only while
	 * hasAccurateFix holds.
	 */
	private void updateInfoButton() {
		if (myLocationLayer != null) {
			gpsEnabled = myLocationLayer.isGpsEnabled();
			networkEnabled = myLocationLayer.isNetworkEnabled();
		}
		try {
			if (hasAccurateFix()) {
				findViewById(viewId("imageButtonInfo")).setVisibility(View.VISIBLE);
			} else {
				findViewById(viewId("imageButtonInfo")).setVisibility(View.INVISIBLE);
			}
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrow head pointing along +x for the dashed route line. For width 8 and height 6 the corners
	 * are (0,-3), (8,0), (0,3) and a notch at (1.5,0).
	 */
	static Path createArrowPath(float width, float height) {
		Path path = new Path();
		path.moveTo(0, -height / 2);
		path.lineTo(width, 0);
		path.lineTo(0, height / 2);
		path.lineTo(height / 4 + 0, 0);
		path.close();
		return path;
	}

	/**
	 * Shown after a denied permission. Settings opens this app's details page with request code
	 * 123, and the dialog cannot be cancelled by tapping outside.
	 */
	private void showPermissionDeniedDialog() {
		try {
			final String message = getResources().getString(stringId("location_services_disabled_header")) + ". "
					+ getResources().getString(stringId("location_services_disabled_message"));
			final String packageName = getPackageName();
			new AlertDialog.Builder(this).setIcon(drawableId("smartmaps")).setTitle(stringId("onboarding_storage_permissions_title")).setMessage(message)
					.setPositiveButton(stringId("action_settings"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", packageName, null);
							intent.setData(uri);
							startActivityForResult(intent, 123);
						}
					}).setNegativeButton(stringId("dialog_exit"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Recreates the given activity so onCreate runs again with the current stored state.
	 */
	public static final void recreateActivity(Activity activity) {
		activity.recreate();
	}

	/**
	 * Recomputes button padding after rotation using the banner's measured width. When the widths
	 * differ, a wide side margin yields the stored landscape value and a narrow one yields its
	 * opposite; offline, the padding is always the plain 10 dp.
	 */
	private void repositionAdControls() {
		try {
			Display display = getWindowManager().getDefaultDisplay();
			AdSize adViewSize = AdSize.SMART_BANNER;
			int pixelHeight1 = adViewSize.getHeightInPixels(this);
			int pixelWidth2 = adView.getMeasuredWidth();
			android.graphics.Point screenSize = new android.graphics.Point();
			display.getSize(screenSize);
			int width = screenSize.x;
			ImageButton imageWarning = null;
			ImageButton imageSearch = null;
			try {
				imageWarning = (ImageButton) findViewById(viewId("imageWarning"));
				imageSearch = (ImageButton) findViewById(viewId("imageSearch"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			RelativeLayout.LayoutParams params4left = (RelativeLayout.LayoutParams) imageWarning.getLayoutParams();
			RelativeLayout.LayoutParams params4right = (RelativeLayout.LayoutParams) imageSearch.getLayoutParams();
			int newMarginInPixels = (int) DensityUtils.dpToPixels(10, this);
			int newMarginAddeddAdHeightInPixels = newMarginInPixels + pixelHeight1;
			Boolean layoutIsFullscreen;
			if (width != 0 && pixelWidth2 != 0) {
				if (width == 0 || pixelWidth2 == 0) {
					layoutIsFullscreen = false;
				} else {
					if (width == pixelWidth2) {
						layoutIsFullscreen = true;
					} else {
						layoutIsFullscreen = width > pixelWidth2 && ((width - pixelWidth2) / 2) > imageWarning.getWidth() ? landscape : !landscape;
					}
				}
			} else {
				layoutIsFullscreen = false;
			}
			if (NetworkUtil.isOnline(this)) {
				if (layoutIsFullscreen) {
					imageWarning.setPadding(newMarginInPixels, newMarginAddeddAdHeightInPixels, 0, 0);
					imageWarning.setLayoutParams(params4left);
					imageSearch.setPadding(0, newMarginAddeddAdHeightInPixels, newMarginInPixels, 0);
				} else {
					imageWarning.setPadding(newMarginInPixels, newMarginInPixels, 0, 0);
					imageWarning.setLayoutParams(params4left);
					imageSearch.setPadding(0, newMarginInPixels, newMarginInPixels, 0);
				}
			} else {
				imageWarning.setPadding(newMarginInPixels, newMarginInPixels, 0, 0);
				imageWarning.setLayoutParams(params4left);
				imageSearch.setPadding(0, newMarginInPixels, newMarginInPixels, 0);
			}
			imageSearch.setLayoutParams(params4right);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies tracker values into the GPS info dialog: coordinates with six decimals, speed with
	 * its unit label, fix quality and satellite counts. Any failure is swallowed.
	 */
	private void refreshGpsInfo() {
		try{	
		if (myLocationLayer != null) {
			double latitudeTmp = myLocationLayer.getLatitude();
			double longitudeTmp = myLocationLayer.getLongitude();
			int speed = myLocationLayer.getSpeed();
			latitudeText.setText(String.format("%.6f", latitudeTmp));
			longitudeText.setText(String.format("%.6f", longitudeTmp));
			try {
				speedText.setText(String.valueOf(speed) + " " + getResources().getString(stringId("gpsinfo_Speed_Meter")));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			qualityText.setText(myLocationLayer.getQuality());
			satsTotalText.setText(Integer.toString(myLocationLayer.getSatsTotal()));
			satsUsedText.setText(Integer.toString(myLocationLayer.getSatsUsed()));
		}
		}catch(Exception e){}
	}

	/**
	 * Toggles measuring. Turning it on swaps the measure button for the clear button; turning it
	 * off runs clearMeasurement, which also restores the buttons.
	 */
	public void ActivateMeasure(View v) {
		try {
			if (measuring == false) {
				measuring = true;
				(findViewById(viewId("imageMeasure"))).setVisibility(View.GONE);
				(findViewById(viewId("imageButtonMeasureClear"))).setVisibility(View.VISIBLE);
			} else {
				measuring = false;
				clearMeasurement();
			}
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Centres the map on the user's position at zoom 18. It first creates the tracker if needed,
	 * asks to enable providers when both are off, reports an unknown position, and offers the
	 * outside-map dialog when the fix lies outside the map. Without permission it explains and
	 * requests it with code 1.
	 */
	public void ActivateMyPlace(View v) throws ResourceLookup.ResourceNotFoundException {
		if (mapFileCount == 0) {
			return;
		}
		// Providers may have been switched in system settings since the tracker was made, so the
		// states are read again when the tracker is created here.
		if (PermissionUtil.hasLocationPermission(this)) {
			// user may have changed the gps setting
			if (myLocationLayer == null) {
				Drawable drawable = null;
				try {
					drawable = getResources().getDrawable(drawableId("follow_cursor"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				Bitmap arrowBitmap1 = AndroidGraphicFactory.convertToBitmap(drawable);
				myLocationLayer = new GpsTracker(this, mapViewPositions.get(0), arrowBitmap1, mapFile);
				myLocationLayer.setMinDistance(0);
				myLocationLayer.setMinTime(0);
				layerManagers.get(0).getLayers().add(myLocationLayer);
				myLocationLayer.setRunning(true);
				gpsEnabled = myLocationLayer.isGpsEnabled();
				networkEnabled = myLocationLayer.isNetworkEnabled();
			}
			if (!gpsEnabled && !networkEnabled) {
				String title = null;
				String message = null;
				String settings = null;
				String cancel = null;
				try {
					title = getResources().getString(stringId("gps_not_enabled"));
					message = getResources().getString(stringId("gps_not_enabled_info"));
					settings = getResources().getString(stringId("Settings"));
					cancel = getResources().getString(stringId("Cancel"));
				} catch (ResourceLookup.ResourceNotFoundException e1) {
					e1.printStackTrace();
				}
				new AlertDialog.Builder(this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(title)
						.setMessage(message).setPositiveButton(settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
					}
				})
						.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
			} else {
				// latitude is 0 until a fix arrives, so a toast replaces the zoom.
				if (latitude == 0) {
					try {
						Toast.makeText(this, stringId("Position_not_yet_known"), Toast.LENGTH_LONG).show();
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// zoom to new location
					final LatLong geoPoint = new LatLong(latitude, longitude);
					MapPosition curPosition = new MapPosition(geoPoint, (byte) 18);
					// Positions outside the loaded map's bounding box open the outside-map dialog
					// instead of moving the map.
					if (!tileRendererLayer.getMapDataStore().boundingBox().contains(geoPoint)) {
						showOutsideMapDialog(mapFile.getMapFileInfo());
						return;
					}
					mapView.getModel().mapViewPosition.setMapPosition(curPosition);
					if (myLocationLayer == null) {
						Drawable drawable = null;
						try {
							drawable = getResources().getDrawable(drawableId("follow_cursor"));
						} catch (ResourceNotFoundException e) {
							e.printStackTrace();
						}
						Bitmap arrowBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
						myLocationLayer = new GpsTracker(this, mapViewPositions.get(0), arrowBitmap, mapFile);
						myLocationLayer.setMinDistance(0);
						myLocationLayer.setMinTime(0);
						layerManagers.get(0).getLayers().add(myLocationLayer);
						myLocationLayer.setRunning(true);
					}
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
					// Follow mode is turned on only when the "is_center_position" preference is
					// set.
					boolean centerPosition = sharedPreferences.getBoolean("is_center_position", false);
					if (centerPosition) {
						myLocationLayer.setFollowPosition(true);
					}
				}
			}
		} else {
			try {
				String message =
						getResources().getString(stringId("undefined_location")) + "\n" + getResources().getString(stringId("app_name")) + " "
								+ getResources().getString(stringId("onboarding_detail_permissions_title")) + "\n - " + getResources().getString(stringId(
								"onboarding_detail_permissions_location_title"));
				new AlertDialog.Builder(this).setIcon(drawableId("smartmaps")).setTitle(stringId("onboarding_storage_permissions_title")).setMessage(
						message).setPositiveButton(stringId("accept"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionUtil.requestLocationPermission(MainActivity.this, 1);
					}
				}).setNegativeButton(stringId("cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Calculates a route off the UI thread and draws it when done. The background part returns the
	 * best path, or null on errors; the UI part adds the solid and arrow lines and instruction
	 * markers, clears the route state and shows the distance. A null result clears overlays and
	 * shows a failure toast.
	 */
	public void calculateRoute(final double startLatitude, final double startLongitude, final double endLatitude, final double endLongitude) {
		try {
			Log.i("MainActivity", "calculating path ...");
			new AsyncTask()
            {
                protected PathWrapper routeInBackground(Void... v) {
                    // Uses the bidirectional Dijkstra algorithm with instructions enabled, in the
                    // device language, for the vehicle of the chosen profile.
                    GHRequest request = new GHRequest(startLatitude, startLongitude, endLatitude, endLongitude).setAlgorithm("dijkstrabi");
                    request.getHints().put("instructions", "true");
                    request.setLocale(new Locale(getResources().getConfiguration().locale.getLanguage()));
                    request.setVehicle(routingMode.vehicle);
                    GHResponse resp = graphHopper.route(request);
                    if (resp.hasErrors()) {
                        return null;
                    }
                    return resp.getBest();
                }

                protected void onRouteReady(PathWrapper route) {
                    if (route != null) {
                        if (!route.hasErrors()) {
                            routeLine = createRouteLine(route);
                            mapView.getLayerManager().getLayers().add(routeLine);
                            routeDashLine = createDashedRouteLine(route);
                            mapView.getLayerManager().getLayers().add(routeDashLine);
                            instructionMarkers = createInstructionMarkers(route);
                            if (instructionMarkers.size() > 0) {
                                for (int k = 0; k < instructionMarkers.size(); k++) {
                                    layerManagers.get(0).getLayers().add(((Layer) instructionMarkers.get(k)));
                                }
                            }
                            // The route is kept so reapplyRouteOverlays can rebuild its
                            // instruction markers after the next layer reload.
                            routeResult = route;
                            if (waitMarker != null) {
                                layerManagers.get(0).getLayers().remove(waitMarker);
                            }
                            // Clearing both ends means the next long press starts a new route.
                            routeFrom = routeTo = null;
							final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
							// The disclaimer is shown by default and stops only after the user
							// ticks the skip box and presses OK, which stores false under the same
							// key.
							if (sharedPreferences.getBoolean("dont_warning_routingmessage", true)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
								LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								try {
									View checkBoxView = inflater.inflate(layoutId("checkbox"), null);
									if (checkBoxView != null) {
										skipCheckBox = (CheckBox) checkBoxView.findViewById(viewId("skip"));
										builder.setView(checkBoxView);
										builder.setMessage(getResources().getString(stringId("dialog_routing_disclaimer_precision")) +
												"\n" +
												getResources().getString(stringId("dialog_routing_disclaimer_recommendations")));
										builder.setTitle(getResources().getString(stringId("dialog_routing_disclaimer_title")));
									}
								} catch (ResourceNotFoundException e) {
									e.printStackTrace();
								}
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if (skipCheckBox != null && skipCheckBox.isChecked()) {
											SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
											sharedPreferencesEditor.putBoolean("dont_warning_routingmessage", false);
											sharedPreferencesEditor.commit();
										}
									}
								});
								builder.create();
								builder.show();
							}

							try {
								final String generalInformation = getResources().getString(stringId("route_general_information"));
								DecimalFormat df = new DecimalFormat("#.###");
								// Distance in kilometres with up to three decimals; for example
								// 12345 m shows as 12.345.
								String routeText = generalInformation + " " + df.format(route.getDistance() / 1000.d) + " " + getResources()
										.getString(stringId("kilometer_value"));
								Toast.makeText(MainActivity.this, routeText, Toast.LENGTH_LONG).show();
							} catch (ResourceLookup.ResourceNotFoundException e) {
								e.printStackTrace();
							}
                        }
                    } else {
                        routeFrom = routeTo = null;
                        clearRouteOverlays();
                        try {
                            Toast.makeText(MainActivity.this, stringId("dialog_routing_cant_build_route"), Toast.LENGTH_LONG).show();
                        } catch (ResourceNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The raw AsyncTask hands its Object array to the typed helper, and
                    // onPostExecute casts the result back, so both helpers run in the usual
                    // background and UI phases.
                    return routeInBackground((Void[]) params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onRouteReady((PathWrapper) o);
                }
            }.execute(new Void[0]);
		} catch (AssertionError ae) {
			ae.printStackTrace();
		}
	}

	/**
	 * Collects each map view's layer manager; index 0 matches mapViews index 0.
	 */
	protected void registerLayerManagers() {
		for (MapView mapView : mapViews) {
			layerManagers.add(mapView.getLayerManager());
		}
	}
	/**
	 * Rebuilds the whole map from scratch. It lists the maps, clears and destroys all layers,
	 * purges the tile cache, opens the first map, adds the tile layer, favorites, route overlays
	 * and tracker, positions the map and applies display preferences. Any exception ends it with a
	 * toast of the message.
	 */
	protected void loadMap() {
		try {
			if (appState == null) {
				appState = PoiDatabase.getInstance(MainActivity.this);
			}
			// Only the first listed map is opened; mapFileCount keeps the total for the guards in
			// ActivateMyPlace and runSearch.
			ArrayList items = MapDatabaseQueries.listMaps(getDataDirectory(), TownMapApplication.getAppId());
			mapFileCount = items.size();
			currentMap = null;
			tileRendererLayer = null;
			removeAllLayers();
			purgeTileCache();
			Drawable drawable = null;
			try {
				drawable = getResources().getDrawable(drawableId("follow_cursor"));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap arrowBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
			try {
				((ImageButton) findViewById(viewId("imageSearch"))).setVisibility(ImageButton.VISIBLE);
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			mapDataStore = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
			mapFile = new MapFile(getMapFile(((AddressItem) items.get(0)).detail + ".map"));
			mapDataStore.addMapDataStore(mapFile, false, false);
			currentMap = ((AddressItem) items.get(0));
			// The tile layer uses the cache from createTileCache and the first map position, with
			// no alpha and label caching on.
			tileRendererLayer = createTileRendererLayer(tileCache, mapViewPositions.get(0), mapDataStore, createRenderTheme(), false, true);
			layerManagers.get(0).getLayers().add(tileRendererLayer);
			MapFileInfo mapInfo = mapFile.getMapFileInfo();
			// Favorites and route overlays are added after the tile layer so they draw above it.
			reloadFavoriteMarkers();
			reapplyRouteOverlays();
			if (PermissionUtil.hasLocationPermission(this)) {
				myLocationLayer = new GpsTracker(MainActivity.this, mapViewPositions.get(0), arrowBitmap, mapFile);
				myLocationLayer.setMinDistance(0);
				myLocationLayer.setMinTime(0);
				gpsEnabled = myLocationLayer.isGpsEnabled();
				networkEnabled = myLocationLayer.isNetworkEnabled();
				Location currentLocation = null;
				// A network fix is preferred. The GPS fix is used only when there is no network
				// location, and both fill the latitude and longitude fields.
				if (myLocationLayer.isNetworkEnabled()) {
					currentLocation = myLocationLayer.getNetworkLocation();
					if (currentLocation != null) {
						latitude = currentLocation.getLatitude();
						longitude = currentLocation.getLongitude();
					}
				}
				if (myLocationLayer.isGpsEnabled()) {
					if (currentLocation == null) {
						Location gpsLocation = myLocationLayer.getGpsLocation();
						if (gpsLocation != null) {
							latitude = gpsLocation.getLatitude();
							longitude = gpsLocation.getLongitude();
						}
					} else {
						latitude = currentLocation.getLatitude();
						longitude = currentLocation.getLongitude();
					}
				}
				layerManagers.get(0).getLayers().add(myLocationLayer);
				myLocationLayer.setRunning(true);
			}
			// A known position inside the map centres it at zoom 18 unless a saved position will
			// be restored. A position outside the map shows the dialog and still moves into the
			// map area.
			if (latitude != 0) {
				LatLong geoPoint = new LatLong(latitude, longitude);
				if (mapInfo.boundingBox.contains(geoPoint)) {
					if (savedMapPosition == null) {
						mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(latitude, longitude), (byte) 18));
					}
				} else {
					if (savedMapPosition == null) {
						showOutsideMapDialog(mapInfo);
						moveToMapArea(mapInfo);
					}
				}
			} else {
				if (savedMapPosition == null) {
					moveToMapArea(mapInfo);
				}
			}
			updateInfoButton();
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			mapView.getMapScaleBar().setVisible(false);
			
			
			if (!sharedPreferences.getBoolean("is_showzoombuttons", true)) {
				zoomInButton.setVisibility(View.INVISIBLE);
				zoomOutButton.setVisibility(View.INVISIBLE);
			} else {
				zoomInButton.setVisibility(View.VISIBLE);
				zoomOutButton.setVisibility(View.VISIBLE);
			}
			
			mapView.setZoomLevelMin((byte)6);
			
			if (sharedPreferences.getBoolean("is_keepscreenon", true)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			if (sharedPreferences.getBoolean("is_NightMode", false)) {
				(mapView).getModel().displayModel.setFilter(Filter.INVERT);
			} else {
				(mapView).getModel().displayModel.setFilter(Filter.NONE);
			}
			if (myLocationLayer != null) {
				if (sharedPreferences.getBoolean("is_center_position", false)) {
					myLocationLayer.setFollowPosition(true);
				}
			}
			// Text scale comes from a string preference, defaulting to "1.0", and is only applied
			// when it differs from the default user scale.
			float textScale = Float.valueOf(sharedPreferences.getString("settextmapsize_vector", "1.0"));
			if (textScale != DisplayModel.getDefaultUserScaleFactor()) {
				tileRendererLayer.setTextScale(textScale);
			}
			if (savedMapPosition != null) {
				// The saved position is restored only for the same map file, and it is cleared
				// either way so it is used once.
				if (savedMapFileId.equals(currentMap.detail)) {
					if (mapViewPositions != null && mapViewPositions.get(0) != null) {
						mapViewPositions.get(0).setMapPosition(savedMapPosition);
					}
					savedMapPosition = null;
				}
				savedMapPosition = null;
			}
			// The routing graph loads last, after the map and layers are in place.
			loadRoutingGraph();
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Collects each map view's position model, so index 0 is the main map's position.
     */
    protected void collectMapViewPositions() {
		for (MapView mapView : mapViews) {
			mapViewPositions.add((MapViewPosition) mapView.getModel().mapViewPosition);
		}
	}
	/**
	 * Configures the map view and registers it. The observer's onChange forwards each position
	 * change's zoom level to onZoomChanged to refresh the zoom buttons.
	 */
	protected void setupMapView() {
		mapView.setClickable(true);
		mapView.getMapScaleBar().setVisible(true);
		mapView.setBuiltInZoomControls(false);
		mapViews.add(mapView);
		positionObserver = new MapViewPositionObserver(mapView.getModel().mapViewPosition, mapView.getModel().mapViewPosition) {
			@Override
			public void onChange() {
				onZoomChanged(mapView.getModel().mapViewPosition.getZoomLevel());
			}
		};
	}

	/**
	 * Switches to fullscreen and hides the action bar.
	 */
	protected void setupActionBar() {
		// Fullscreen is requested on the window before the action bar is looked up and hidden.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			actionBar = getSupportActionBar();
			if (actionBar != null) {
                actionBar.hide();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Removes the measurement line, label and start marker, restores the measure button, and
	 * resets all measurement state so the next measurement starts from zero.
	 */
	public void clearMeasurement() {
		if (measureLine != null) {
			layerManagers.get(0).getLayers().remove(measureLine);
		}
		if (measureLabelMarker != null) {
			layerManagers.get(0).getLayers().remove(measureLabelMarker);
		}
		if (measureStartMarker != null) {
			layerManagers.get(0).getLayers().remove(measureStartMarker);
		}
		try {
			(findViewById(viewId("imageMeasure"))).setVisibility(View.VISIBLE);
			(findViewById(viewId("imageButtonMeasureClear"))).setVisibility(View.GONE);
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		measuring = false;
		measurePoints = null;
		measureLine = null;
		measureDistance = 0;
		measureLabelMarker = null;
		measureStartMarker = null;
	}
    /**
     * Redraws the favorite markers of the current map when the "is_showfavorites" preference is
     * on. It first removes Marker layers from layer manager 0, then adds one marker per stored
     * favorite.
     */
    public void reloadFavoriteMarkers() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		if (sharedPreferences.getBoolean("is_showfavorites", true)) {
			Marker m = null;
			for (Object layer : layerManagers.get(0).getLayers()) {
				if (layer instanceof Marker) {
					m = (Marker) layer;
					layerManagers.get(0).getLayers().remove(m);
				}
			}
            List allPois = appState.getFavorites(MainActivity.this, currentMap.detail);
            if (allPois != null) {
				if (allPois.size() > 0) {
					for (int d = 0; d < allPois.size(); d++) {
						LatLong ll = new LatLong(((RouteItem) allPois.get(d)).getLatitude(), ((RouteItem) allPois.get(d)).getLongitude());
						int rank = ((RouteItem) allPois.get(d)).getRank();
						// Rank 0 is shown as rank 1, blue.
						if (rank==0) {
							rank = 1;
						}
						// older entries stored drawable resource ids instead of color numbers
						if (rank > 8) {
							// Each listed stored value maps to one colour number from 1 to 8;
							// values matching none of them are passed on unchanged.
							if (rank == 2130837662) {
								rank = 1;
							}
							if (rank == 2130837664) {
								rank = 2;
							}
							if (rank == 2130837666) {
								rank = 3;
							}
							if (rank == 2130837668) {
								rank = 4;
							}
							if (rank == 2130837670) {
								rank = 5;
							}
							if (rank == 2130837672) {
								rank = 6;
							}
							if (rank == 2130837674) {
								rank = 7;
							}
							if (rank == 2130837676) {
                                rank = 8;
							}
						}
						layerManagers.get(0).getLayers().add(createFavoriteMarker(((RouteItem) allPois.get(d)).getDescription(), ll, rank));
					}
				}
			}
		}
	}
    /**
     * Creates the tile cache named after the class, sized from the first map view's tile size and
     * overdraw factor, with the last argument set to true.
     */
    protected void createTileCache() {
		tileCache = AndroidUtil.createTileCache(this, getCacheId(), mapViews.get(0).getModel().displayModel.getTileSize(), getOverdrawScale(), mapViews.get(0).getModel().frameBufferModel.getOverdrawFactor(), true);
	}
    /**
     * Asks for coordinates, prefilled with the current centre at five decimals. In-map coordinates
     * centre the map at zoom 19 with a balloon that disappears when tapped; out-of-map ones show a
     * toast, and unparsable input shows "Incorrect coordinates!".
     */
    public void showCoordinateSearch() {
        String title = null;
        try {
            title = getResources().getString(stringId("coords_search"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        final LayoutInflater inflater = MainActivity.this.getLayoutInflater();
        try {
            DecimalFormat format = new DecimalFormat("#.#####");
            String latitude = format.format(mapView.getModel().mapViewPosition.getMapPosition().latLong.getLatitude()).replace(",", ".");
            String longitud = format.format(mapView.getModel().mapViewPosition.getMapPosition().latLong.getLongitude()).replace(",", ".");
            View alertView = inflater.inflate(layoutId("searchcoordinates"), null);
            final EditText latitudeText = (EditText) alertView.findViewById(viewId("et_Latitude"));
            latitudeText.setText(latitude);
            final EditText longitudeText = (EditText) alertView.findViewById(viewId("et_Longitude"));
            longitudeText.setText(longitud);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setView(alertView);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(getResources().getString(stringId("Cancel")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialogBuilder.setPositiveButton(getResources().getString(stringId("Show_on_map")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        double lat = Double.valueOf(latitudeText.getText().toString()).doubleValue();
                        double lon = Double.valueOf(longitudeText.getText().toString()).doubleValue();
                        MapPosition targetPosition = new MapPosition(new LatLong(lat, lon), (byte) 19);
                        // The target must lie in the loaded map's bounding box.
                        if (!tileRendererLayer.getMapDataStore().boundingBox().contains(targetPosition.latLong)) {
                            Toast.makeText(getBaseContext(), stringId("outsideLocation1"), Toast.LENGTH_LONG).show();
                        } else {
                            mapView.getModel().mapViewPosition.setMapPosition(targetPosition);
                            TextView balloonTextView = new TextView(MainActivity.this);
                            try {
                                DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(drawableId("balloon_overlay_unfocused")));
                            } catch (ResourceNotFoundException e) {
                                e.printStackTrace();
                            }
                            balloonTextView.setGravity(Gravity.CENTER);
                            balloonTextView.setMaxEms(20);
                            balloonTextView.setTextSize(15);
                            balloonTextView.setTextColor(Color.BLACK);
                            balloonTextView.setText(latitudeText.getText().toString() + ", " + longitudeText.getText().toString());
                            balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, balloonTextView);
                            balloonBitmap.incrementRefCount();
                            Marker searchMarker = new Marker(targetPosition.latLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
                                @Override
                                public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
                                    if (contains(layerXY, tapXY)) {
                                        // tapped on current marker, open menu
                                        return true;
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
                                    if (contains(layerXY, tapXY)) {
                                        // tapped on current marker, remove it
                                        layerManagers.get(0).getLayers().remove(this);
                                    }
                                    return false;
                                }
                            };
                            layerManagers.get(0).getLayers().add(searchMarker);
                            if (myLocationLayer != null) {
                                // Follow mode is turned off so the tracker does not pull the map
                                // away from the searched point.
                                myLocationLayer.setFollowPosition(false);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Incorrect coordinates!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes every layer from every layer manager and calls onDestroy on it. loadMap and onStop
     * use it, which is why overlays must be rebuilt afterwards.
     */
    protected void removeAllLayers() {
		for (LayerManager layerManager : layerManagers) {
			for (Layer layer : layerManager.getLayers()) {
				layerManager.getLayers().remove(layer);
				layer.onDestroy();
			}
		}
	}
    /**
     * Builds the GPS info dialog once and keeps references to its text views, which refreshGpsInfo
     * fills on every update.
     */
    protected void  createGpsInfoDialog() {
		gpsInfoDialog = new Dialog(this, android.R.style.Theme_Translucent);
		gpsInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		gpsInfoDialog.setCancelable(true);
		try {
			gpsInfoDialog.setContentView(layoutId("gpsinfo"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		try {
            latitudeText = (TextView) gpsInfoDialog.findViewById(viewId("latitudeText"));
			longitudeText = (TextView) gpsInfoDialog.findViewById(viewId("longitudeText"));
            speedText = (TextView) gpsInfoDialog.findViewById(viewId("speedText"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		try {
            qualityText = (TextView) gpsInfoDialog.findViewById(viewId("qualityText"));
			satsTotalText = (TextView) gpsInfoDialog.findViewById(viewId("satsTotalText"));
			satsUsedText = (TextView) gpsInfoDialog.findViewById(viewId("satsUsedText"));
			exitButton = (Button) gpsInfoDialog.findViewById(viewId("btnExit"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gpsInfoDialog.dismiss();
			}
		});
	}

    /**
     * Empties the tile cache; loadMap calls this after removing layers so tiles from a previous
     * map are not reused.
     */
    protected void purgeTileCache() {
		tileCache.purge();
	}
    protected File getMapFile(String loc) {
		return new File(getDataDirectory(), loc);
	}
	/**
	 * Resolves the data directory from the store's storageDir each time and caches the path string
	 * in dataDirPath.
	 */
	public final File getDataDirectory() {
		if (appState == null) {
			appState = PoiDatabase.getInstance(MainActivity.this);
		}
		dataDirPath = String.valueOf(appState.storageDir);
		return new File(dataDirPath);
	}
    public void actionWarning(View view) {}
	/**
	 * Cache id used by createTileCache: the simple class name.
	 */
	protected String getCacheId() {
		return getClass().getSimpleName();
	}
    /**
     * Sends plain text through the system chooser. The NEW_TASK flag is added to the chooser
     * intent, and any failure is swallowed.
     */
    public void shareText(String subject, String body) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			try {
				Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(stringId("UniversChooser")));
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(shareIntent);
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
    /**
     * Uses the osmarender theme from the app assets and falls back to the built-in OSMARENDER
     * theme when that cannot be created.
     */
    protected XmlRenderTheme createRenderTheme() {
		try {
			return new AssetsRenderTheme(getAssets(), "", "renderthemes/osmarender.xml", null);
		} catch (Exception e) {
			return InternalRenderTheme.OSMARENDER;
		}
	}
	/**
	 * Overdraw scale passed to the tile cache size calculation.
	 */
	protected float getOverdrawScale() {
		return 1.0f;
	}
	@Override
	public void onGpsStarted() {
	}
    /**
     * Tracker callback; refreshes the GPS info dialog values.
     */
    @Override
	public void updateGpsInfo() {
		refreshGpsInfo();
	}
    /**
     * Builds and shows the about dialog with the app version, or "?" if it cannot be read, plus
     * buttons for rating, mail, privacy policy and exit.
     */
    protected void showAboutDialog() throws ResourceNotFoundException {
		aboutDialog = new Dialog(this, android.R.style.Theme_Translucent);
		aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aboutDialog.setCancelable(true);
		try {
			aboutDialog.setContentView(layoutId("about"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		TextView appVersion = null;
		try {
			appVersion = (TextView) aboutDialog.findViewById(viewId("appVersion_Text2"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		String version = "?";
		try {
			String PACKAGE_NAME = getPackageName();
			PackageInfo pInfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		appVersion.setText(version);
		ImageView appIcon = null;
		try {
			appIcon = (ImageView) aboutDialog.findViewById(viewId("appIcon"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		appIcon.setBackgroundResource(mipmapId("mapof"));
		appIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Button exitButton = null;
		try {
			exitButton = (Button) aboutDialog.findViewById(viewId("btnExit"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutDialog.dismiss();
			}
		});
		Button rateButton = null;
		Button mailButton = null;
		Button privacyButton = null;
		try {
			rateButton = (Button) aboutDialog.findViewById(viewId("btnRate"));
			mailButton = (Button) aboutDialog.findViewById(viewId("btnEmail"));
			privacyButton = (Button) aboutDialog.findViewById(viewId("btnPrivacyPolicy"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String appname = "";
					try {
						appname = getResources().getString(stringId("app_package_name"));
					} catch (ResourceNotFoundException e) {
						e.printStackTrace();
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
					alert.setTitle("Privacy Policy");
					WebView wv = new WebView(MainActivity.this);
					// The policy page loads inside a WebView, and links open in the same view
					// because shouldOverrideUrlLoading loads them there.
					wv.loadUrl("http://privacy.example/privacy_policy.html");
					wv.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
					alert.setView(wv);
					alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					alert.show();
				} catch (Exception e) {
				}
			}
		});
		// Offline, the rate, mail and privacy buttons are disabled because each needs the network.
		boolean isOnline = NetworkUtil.isOnline(this);
		if (!isOnline) {
			rateButton.setEnabled(false);
			mailButton.setEnabled(false);
			privacyButton.setEnabled(false);
		}
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String appname = null;
					try {
						appname = getResources().getString(stringId("app_package_name"));
					} catch (ResourceNotFoundException e1) {
						e1.printStackTrace();
					}
					// Tries the market scheme for the store page and falls back to the web store
					// page on failure.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + appname));
					startActivity(intent);
				} catch (Exception e) {
					String appname = null;
					try {
						appname = getResources().getString(stringId("app_package_name"));
					} catch (ResourceNotFoundException e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appname));
					startActivity(intent);
				}
			}
		});
		mailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String TO = null;
				String appName = null;
				try {
					TO = getResources().getString(stringId("app_support"));
					appName = getResources().getString(stringId("app_name"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", TO, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, appName);
				startActivity(Intent.createChooser(intent, "Complete action using"));
			}
		});
		aboutDialog.show();
	}

    /**
     * Queries details for one in-app SKU and launches the billing flow with the first result. The
     * outcome arrives in the PurchasesUpdatedListener set in initBilling, and failures while
     * starting are swallowed.
     */
    public void launchPurchase(String skuId) {
		try {
			final List<String> list = new ArrayList<>();
			list.add(skuId);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			params.setSkusList(list).setType("inapp");
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					// Process the result.
					BillingFlowParams billingFlowParams = BillingFlowParams
							.newBuilder()
							.setSkuDetails(skuDetailsList.get(0))
							.build();
					billingClient.launchBillingFlow(MainActivity.this, billingFlowParams)
							.getResponseCode();
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * Shows the current map's favorites in a filterable list, or a notice when there are none. A
	 * tap centres the map at zoom 19 and turns follow mode off; a long press asks to delete the
	 * entry.
	 */
	protected void showFavoritesDialog() {
		final AlertDialog.Builder favoritesListBuilder;
		try {
			favorites = appState.getFavorites(MainActivity.this, currentMap.detail);
			if (favorites == null || favorites.size() == 0) {
				String title = null;
				String message = null;
				String action = null;
				try {
					title = getResources().getString(stringId("mp_favorites"));
					message = getResources().getString(stringId("mp_nofavorites"));
					action = getResources().getString(stringId("dialog_yes"));
				} catch (ResourceNotFoundException e1) {
					e1.printStackTrace();
				}
				new AlertDialog.Builder(this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(title)
						.setMessage(message)
						.setPositiveButton(action, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				return;
			}
			favoritesListBuilder = new AlertDialog.Builder(MainActivity.this);
			try {
				final EditText filterEdit = new EditText(MainActivity.this);
				int at = 0;
				try {
					at = ResourceLookup.attrId("customListViewStyle");
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				final ListView mainListView = new ListView(MainActivity.this, null, at);
				try {
					filterEdit.setHint(getResources().getString(stringId("mp_searchfavorites")));
					filterEdit.setCompoundDrawablesWithIntrinsicBounds(drawableId("discoverseed_larg1"), 0, 0, 0);
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				// favoriteResults is a fresh copy of favorites. The filter refills it from
				// favorites, so the full list stays intact.
				if (favoriteResults != null) {
					favoriteResults.clear();
					favoriteResults.trimToSize();
					favoriteResults = null;
				}
				favoriteResults = new ArrayList();
				for (int i = 0; i < favorites.size(); i++) {
					favoriteResults.add((RouteItem) favorites.get(i));
				}
				LinearLayout linearLayout = new LinearLayout(MainActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.addView(filterEdit);
				linearLayout.addView(mainListView);
				favoritesListBuilder.setView(linearLayout);
				mainListView.setAdapter(new FavoriteAdapter(MainActivity.this, favoriteResults));

				mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
						String title = null;
						String yes = null;
						String message = null;
						String no = null;
						try {
							title = getResources().getString(stringId("warning"));
							message = getResources().getString(stringId("mp_suredeletefavorites"));
							yes = getResources().getString(stringId("dialog_yes"));
							no = getResources().getString(stringId("dialog_no"));
						} catch (ResourceNotFoundException e1) {
							e1.printStackTrace();
						}
						new AlertDialog.Builder(MainActivity.this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(title)
								.setMessage(message).setPositiveButton(yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The position refers to the currently filtered list. Every marker
								// at that exact position is removed from all layer managers before
								// the stored entry is deleted and the list reloaded.
								RouteItem routeItem = (RouteItem) favoriteResults.get(position);
								for (LayerManager layerManager : layerManagers) {
									for (Layer layer : layerManager.getLayers()) {
										if (layer instanceof Marker && layer.getPosition().latitude == routeItem.getLatitude() && layer.getPosition().longitude == routeItem.getLongitude()) {
											layerManager.getLayers().remove(layer);
										}
									}
								}
								appState.removeFavorite(MainActivity.this, routeItem, currentMap.detail);
								if (favoriteResults != null) {
									favoriteResults.clear();
									favoriteResults.trimToSize();
									favoriteResults = null;
								}
								favoriteResults = new ArrayList();
								List items = appState.getFavorites(MainActivity.this, currentMap.detail);
								favorites = items;
								for (int i = 0; i < items.size(); i++) {
									favoriteResults.add((RouteItem) items.get(i));
								}
								mainListView.setAdapter(
										new FavoriteAdapter(MainActivity.this, favoriteResults));
							}
						}).setNegativeButton(no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
						return true;
					}
				});

				mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, final int position, long id) {
						favoritesDialog.dismiss();
						RouteItem item = (RouteItem) favoriteResults.get(position);
						final MapPosition mapPosition = new MapPosition(new LatLong(item.getLatitude(), item.getLongitude()), (byte) 19);
						mapView.getModel().mapViewPosition.setMapPosition(mapPosition);
						if (myLocationLayer != null) {
							myLocationLayer.setFollowPosition(false);
						}
					}
				});

				filterEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						filterEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						searchTextLength = filterEdit.getText().length();
						favoriteResults.clear();
						// Favorites are matched case-insensitively on their description;
						// descriptions shorter than the typed text are skipped.
						String title = filterEdit.getText().toString().trim().toLowerCase();
						for (int i = 0; i < favorites.size(); i++) {
							if (searchTextLength <= ((RouteItem) favorites.get(i)).getDescription().length()) {
								if (filterEdit.getText().toString().length() >= 2) {
									if (((RouteItem) favorites.get(i)).getDescription().toLowerCase().contains(title)) {
										favoriteResults.add((RouteItem) favorites.get(i));
									}
								} else {
									if (((RouteItem) favorites.get(i)).getDescription().toLowerCase().contains(title)) {
										favoriteResults.add((RouteItem) favorites.get(i));
									}
								}
							}
						}
						mainListView.setAdapter(new FavoriteAdapter(MainActivity.this, favoriteResults));
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
				});
				String okText = null;
				try {
					okText = getResources().getString(stringId("ok"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				favoritesListBuilder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
			}
			favoritesDialog = favoritesListBuilder.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Loads the routing graph from the "graph" folder of the data directory once, in the
	 * background. It returns at once when a graph is already loaded or the folder does not exist.
	 */
	void loadRoutingGraph() {
		try{
		if (graphHopper != null || !new File(getDataDirectory() + "/graph").exists() ) {
			return;
		}
		new GraphLoader() {
			@Override
			protected Object runInBackground(Object[] params) {
				return loadGraph((Void[]) params);
			}

			protected void onGraphLoaded(Path path) {
				// routingReady is set only when the task was not cancelled.
				if (!isTaskCancelled()) {
					markGraphReady();
				}
			}

			protected Path loadGraph(Void... v) {
				GraphHopper hopper = new GraphHopper().forMobile();
				// Contraction hierarchies are disabled before loading, matching the dijkstrabi
				// algorithm requested in calculateRoute.
				hopper.setCHEnabled(false);
				hopper.load(getDataDirectory() + "/graph");
				Log.i("MainActivity", "found graph " + hopper.getGraphHopperStorage().toString() + ", nodes:" + hopper.getGraphHopperStorage().getNodes());
				// The field is assigned on the background thread; the UI learns of it through
				// markGraphReady in onPostExecute.
				graphHopper = hopper;
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				onGraphLoaded((Path) o);
			}
		}.execute(new Void[0]);
		}catch (AssertionError e) {
			e.printStackTrace();
		}
	}
	/**
	 * Creates the GPS info dialog if needed, enables tracker updates so refreshGpsInfo receives
	 * values, and shows it.
	 */
	protected void showGpsInfo() {
		if (gpsInfoDialog == null) {
			createGpsInfoDialog();
		}
		if (myLocationLayer != null) {
			myLocationLayer.setUpdatesEnabled(true);
		}
		gpsInfoDialog.show();
	}
	@Override
	public void onFixChanged(boolean fixOn) {
	}
	/**
	 * Shows the search history in a filterable list. A tap centres the map at zoom 19, and a long
	 * press asks to delete the entry and reloads the list.
	 */
	protected void showSearchHistory() {
		final AlertDialog.Builder historyListBuilder;
		try {
			searchHistory = appState.getHistory(MainActivity.this);
			if (searchHistory == null || searchHistory.size() == 0) {
				String title = null;
				String message = null;
				String action = null;
				try {
					title = getResources().getString(stringId("history"));
					message = getResources().getString(stringId("search_not_found"));
					action = getResources().getString(stringId("dialog_yes"));
				} catch (ResourceNotFoundException e1) {
					e1.printStackTrace();
				}
				new AlertDialog.Builder(this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(title)
						.setMessage(message)
						.setPositiveButton(action, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
				return;
			}
			historyListBuilder = new AlertDialog.Builder(MainActivity.this);
			try {
				final EditText filterEdit = new EditText(MainActivity.this);
				int at = 0;
				try {
					at = ResourceLookup.attrId("customListViewStyle");
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				final ListView mainListView = new ListView(MainActivity.this, null, at);
				try {
					filterEdit.setHint(getResources().getString(stringId("search_history_title")));
					filterEdit.setCompoundDrawablesWithIntrinsicBounds(drawableId("discoverseed_larg1"), 0, 0, 0);
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				if (searchHistoryResults != null) {
					searchHistoryResults.clear();
					searchHistoryResults.trimToSize();
					searchHistoryResults = null;
				}
				searchHistoryResults = new ArrayList();
				for (int i = 0; i < searchHistory.size(); i++) {
					searchHistoryResults.add((PoiItem) searchHistory.get(i));
				}
				LinearLayout linearLayout = new LinearLayout(MainActivity.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.addView(filterEdit);
				linearLayout.addView(mainListView);
				historyListBuilder.setView(linearLayout);
				mainListView.setAdapter(new HistoryAdapter(MainActivity.this, searchHistoryResults));
				mainListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
						String title = null;
						String yes = null;
						String message = null;
						String no = null;
						try {
							title = getResources().getString(stringId("warning"));
							message = getResources().getString(stringId("mp_suredeletefavorites"));
							yes = getResources().getString(stringId("dialog_yes"));
							no = getResources().getString(stringId("dialog_no"));
						} catch (ResourceNotFoundException e1) {
							e1.printStackTrace();
						}
						new AlertDialog.Builder(MainActivity.this).setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName())).setTitle(title)
								.setMessage(message).setPositiveButton(yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								PoiItem item = (PoiItem) searchHistoryResults.get(position);
								appState.removeHistory(MainActivity.this, item);
								if (searchHistoryResults != null) {
									searchHistoryResults.clear();
									searchHistoryResults.trimToSize();
									searchHistoryResults = null;
								}
								searchHistoryResults = new ArrayList();
								List items = appState.getHistory(MainActivity.this);
								searchHistory = items;
								for (int i = 0; i < items.size(); i++) {
									searchHistoryResults.add((PoiItem) items.get(i));
								}
								mainListView.setAdapter(new HistoryAdapter(MainActivity.this, searchHistoryResults));
							}
						}).setNegativeButton(no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
						return true;
					}
				});
				mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view, final int position, long id) {
						historyDialog.dismiss();
						PoiItem item = (PoiItem) searchHistoryResults.get(position);
						final MapPosition mapPosition = new MapPosition(new LatLong(item.latitude(), item.longitude()), (byte) 19);
						mapView.getModel().mapViewPosition.setMapPosition(mapPosition);
					}
				});
				filterEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						filterEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						searchTextLength = filterEdit.getText().length();
						searchHistoryResults.clear();
						// History entries are matched case-insensitively on their name; names
						// shorter than the typed text are skipped.
						String title = filterEdit.getText().toString().trim().toLowerCase();
						for (int i = 0; i < searchHistory.size(); i++) {
							if (searchTextLength <= ((PoiItem) searchHistory.get(i)).getName().length()) {
								if (filterEdit.getText().toString().length() >= 2) {
									if (((PoiItem) searchHistory.get(i)).getName().toLowerCase().contains(title)) {
										searchHistoryResults.add((PoiItem) searchHistory.get(i));
									}
								} else {
									if (((PoiItem) searchHistory.get(i)).getName().toLowerCase().contains(title)) {
										searchHistoryResults.add((PoiItem) searchHistory.get(i));
									}
								}
							}
						}
						mainListView.setAdapter(new HistoryAdapter(MainActivity.this, searchHistoryResults));
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
				});
				String cancelText = null;
				try {
					cancelText = getResources().getString(stringId("cancel"));
				} catch (ResourceNotFoundException e) {
					e.printStackTrace();
				}
				historyListBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			} catch (Exception e) {
			}
			historyDialog = historyListBuilder.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Offers to save a point as a favorite. POIs within about 10 m are queried, and the first
	 * result's name prefills the comment.
	 */
	public void showAddFavoriteDialog(final LatLong geoPoint) {
		ArrayList results;
		double latitud = geoPoint.latitude;
		double longitud = geoPoint.longitude;
		double radial = 10;
		// For 10 m, dLat = asin(10/6378000) in degrees, about 0.0000898; dLon is the same divided
		// by the latitude's cosine.
		double dLon = Math.asin(radial / (6378000 * (Math.cos(latitud * Math.PI / 180)))) * 180 / Math.PI;
		double dLat = Math.asin(radial / 6378000) * 180 / Math.PI;
		double latitudeIncr = latitud + dLat;
		double latitudeDecr = latitud - dLat;
		double longitudeIncr = longitud + dLon;
		double longitudeDecr = longitud - dLon;
		String fileName = currentMap.detail;
		results = MapDatabaseQueries.loadPoisInArea(getDataDirectory(), geoPoint.latitude, geoPoint.longitude, fileName, getResources().getConfiguration().locale.getLanguage(), latitudeIncr, latitudeDecr, longitudeIncr, longitudeDecr);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		final EditText editText = new EditText(MainActivity.this);
		try {
			editText.setHint(getResources().getString(stringId("mp_addcomment")));
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		if (results.size() > 0) {
			AddressItem item = (AddressItem) results.get(0);
			editText.setText(item.name);
		}
		LinearLayout linearLayout = new LinearLayout(MainActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final ImageView colorIcon = createColorIcon();
		LinearLayout linearLayout1 = new LinearLayout(MainActivity.this);
		linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
		final EditText editText1 = new EditText(MainActivity.this);
		try {
			editText1.setText(getResources().getString(stringId("fv_color")) + "  ");
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		editText1.setFocusable(false);
		linearLayout1.addView(editText1);
		linearLayout1.addView(colorIcon);
		linearLayout.addView(linearLayout1);
		linearLayout.addView(editText);
		builder.setView(linearLayout);
		builder.setIcon(getResources().getIdentifier("smartmaps", "drawable", getPackageName()));
		try {
			builder.setTitle(getResources().getString(stringId("mp_favorites")));
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		try {
			builder.setMessage(getResources().getString(stringId("mp_addfavoritestext")));
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		try {
			builder.setPositiveButton(getResources().getString(stringId("mp_addfavorites")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					RouteItem favItem = new RouteItem();
					favItem.setTitle(currentMap.detail);
					String description = "";
					if (editText.getText().toString().trim().length() > 0) {
						description = editText.getText().toString().trim();
					} else {
						DecimalFormat df1 = new DecimalFormat("#.000");
						description = df1.format(geoPoint.latitude).replace(",", ".") + ", " + df1.format(geoPoint.longitude).replace(",", ".");
					}
					favItem.setDescription(description);
					favItem.setLatitude(geoPoint.latitude);
					favItem.setLongitude(geoPoint.longitude);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date d = new Date();
					String date = formatter.format(d);
					favItem.setCode(date);
					// The colour picker stores the rank as an Integer tag, so a direct cast gives
					// the rank 1 to 8.
					favItem.setRank((Integer) colorIcon.getTag());
					appState.addFavorite(MainActivity.this, favItem, currentMap.detail);
					layerManagers.get(0).getLayers().add(createFavoriteMarker(favItem.getDescription(), geoPoint, ((Integer) colorIcon.getTag()).intValue()));
				}
			});
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		try {
			builder.setNegativeButton(getResources().getString(stringId("cancel")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		} catch (ResourceLookup.ResourceNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		builder.show();
	}
	/**
	 * Long press on the map: offers routing from or to the point, or adding it to the favorites.
	 */
	protected boolean showLocationMenu(final LatLong tapLatLong, Point layerXY, Point tapXY) {
		// Placeholder labels, replaced below when the string lookups succeed.
		String routeLabel = "1";
		String favoriteLabel = "2";
		if (balloonMarker != null) {
			layerManagers.get(0).getLayers().remove(balloonMarker);
        }
        // When the last fix and the tapped point both lie in the map, the current position becomes
        // the route start, so the menu offers "to here" at once. A finished route is cleared
        // first.
        if (lastLocation != null && tileRendererLayer.getMapDataStore().boundingBox().contains(tapLatLong) &&
                tileRendererLayer.getMapDataStore().boundingBox().contains(new LatLong(lastLocation.getLatitude(),lastLocation.getLongitude()))) {
            routeFrom = new LatLong(lastLocation.getLatitude(),lastLocation.getLongitude());
            if (endMarker != null) {
                clearRouteOverlays();
            }
        }
		int bikeIcon = -1, carIcon = -1, footIcon = -1, routeIcon = -1, favoritesIcon = -1;
		String carLabel = "";
		String footLabel = "";
		String bikeLabel = "";
		try {
			favoriteLabel = getResources().getString(stringId("add_to_bookmarks"));
			routeLabel = getResources().getString(stringId("p2p_from_here"));
			// The first menu entry reads "to here" once a start exists, otherwise "from here".
			if (routeFrom != null) {
				routeLabel = getResources().getString(stringId("p2p_to_here"));
			}
			routeIcon = drawableId("btn_route");
			favoritesIcon = drawableId("btn_favorites");
			carLabel = getResources().getString(stringId("route_profile_car"));
			bikeLabel = getResources().getString(stringId("route_profile_bike"));
			footLabel = getResources().getString(stringId("route_profile_foot"));
			carIcon = drawableId("btn_car");
			bikeIcon = drawableId("btn_bike");
			footIcon = drawableId("btn_walking");
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// Two adapters are prepared: the main menu (route, favorite) and the travel mode menu
		// (car, bike, foot) used after a destination is chosen.
		String[] menu = {routeLabel, favoriteLabel};
		Integer[] pics = {routeIcon, favoritesIcon};
		ListAdapter adapter = new IconArrayAdapter(MainActivity.this, menu, pics);
		String[] menu2 = {carLabel, bikeLabel, footLabel};
		Integer[] pics2 = {carIcon, bikeIcon, footIcon};
		final ListAdapter adapter2 = new IconArrayAdapter(MainActivity.this, menu2, pics2);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 1) {
							showAddFavoriteDialog(tapLatLong);
						}
						if (which == 0) {
							Layers overlays = mapView.getLayerManager().getLayers();
							try {
								endIconRes = drawableId("routing_end");
								startIconRes = drawableId("routing_start");
								waitIconRes = drawableId("wait");
							} catch (ResourceLookup.ResourceNotFoundException e) {
								e.printStackTrace();
							}
							// With no start yet, or a finished pair, the tap becomes a new start
							// and old overlays are dropped.
							if (routeFrom == null || routeTo != null) {
								// new route, drop old markers
								routeFrom = tapLatLong;
								routeTo = null;
								clearRouteOverlays();
								if (startIconRes != 0) {
									startMarker = createIconMarker(routeFrom, startIconRes);
									if (startMarker != null) {
										overlays.add(startMarker);
									}
								}
							} else {
								// destination
								if (!routingReady) {
									Toast.makeText(MainActivity.this, "Loading graph. Preparation still in progress...", Toast.LENGTH_LONG).show();
									clearRouteOverlays();
									routeFrom = null;
									return;
								}
								routeTo = tapLatLong;
								if (endIconRes != 0) {
									endMarker = createIconMarker(tapLatLong, endIconRes);
									if (endMarker != null) {
										overlays.add(endMarker);
									}
								}
								// Mode dialog
								AlertDialog.Builder modeBuilder = new AlertDialog.Builder(MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
								modeBuilder.setAdapter(adapter2, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										RouteProfile mode;
										// Mode rows map 0 to car, 1 to bike and 2 to foot; any
										// other index also gives car.
										if (which == 2) {
											mode = RouteProfile.FOOT;
										} else if (which == 1) {
											mode = RouteProfile.BIKE;
										} else {
											mode = RouteProfile.CAR;
										}
										routingMode = mode;
										if (waitIconRes != 0) {
											// The wait marker sits at the current map centre and
											// is removed when the route result arrives.
											waitMarker = createCenteredMarker(mapViewPositions.get(0).getCenter(), waitIconRes);
											layerManagers.get(0).getLayers().add(waitMarker);
										}
										calculateRoute(routeFrom.latitude, routeFrom.longitude, routeTo.latitude, routeTo.longitude);
									}
								});
								AlertDialog modeDialog = modeBuilder.create();
								try {
									modeDialog.setTitle(getResources().getString(stringId("route_profile_mode")));
								} catch (ResourceLookup.ResourceNotFoundException e) {
									e.printStackTrace();
								}
								// Cancelling the mode dialog drops both ends and the start and end
								// markers.
								modeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										routeFrom = routeTo = null;
										clearRouteOverlays();
									}
								});
								modeDialog.show();
							}
						}
					}
				});
		// Without a loaded graph the menu is skipped and the favorite dialog opens directly.
		if (!routingReady) {
			// without a routing graph only the favorite dialog is offered
			showAddFavoriteDialog(tapLatLong);
		} else {
			// show route builder
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		return true;
	}
	protected void openQuickPrefs() {
		startActivity(new Intent(MainActivity.this, QuickPrefsActivity.class));
	}
	/**
	 * Adds a tapped point while measuring. The first point gets a pin; each later point adds the
	 * distance from the previous point, redraws the red line through all points and moves the
	 * distance label to the new point.
	 */
	public void addMeasurePoint(final LatLong tapLatLong) {
		try {
			if (measuring == true) {
				if (measurePoints == null) {
					measurePoints = new ArrayList<>();
				}
				measurePoints.add(tapLatLong);
				// create or update line
				if (measurePoints.size() > 1) {
					if (measureLine != null) {
						layerManagers.get(0).getLayers().remove(measureLine);
					}
					if (measureLabelMarker != null) {
						layerManagers.get(0).getLayers().remove(measureLabelMarker);
					}
					// Only the last segment is added, so measureDistance is the path length along
					// all points, not the straight distance from the start.
					measureDistance += MapDatabaseQueries.distanceMeters(((LatLong) measurePoints.get(measurePoints.size() - 2)).latitude, ((LatLong) measurePoints.get(measurePoints.size() - 2)).longitude, tapLatLong.latitude, tapLatLong.longitude);
					measureLine = new Polyline(DisplayUtil.createPaint(AndroidGraphicFactory.INSTANCE.createColor(255, 0, 0, 255), 4, Style.STROKE), AndroidGraphicFactory.INSTANCE);
					List<LatLong> geoPoints = measureLine.getLatLongs();
					for (int i = 0; i < measurePoints.size(); i++) {
						geoPoints.add((LatLong) measurePoints.get(i));
					}
					layerManagers.get(0).getLayers().add(measureLine);
					// add balloon with measurement
					TextView balloonTextView = new TextView(MainActivity.this);
					DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(drawableId("balloon_overlay_unfocused")));
					balloonTextView.setGravity(Gravity.CENTER);
					balloonTextView.setMaxEms(20);
					balloonTextView.setTextSize(15);
					balloonTextView.setTextColor(Color.BLACK);
					DecimalFormat format = new DecimalFormat("#.###");
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					String measureUnit = sharedPreferences.getString("measure_unit", "km");
					boolean kmUnit = measureUnit.equals("km");
					// A stored unit of "km" divides metres by 1000; any other unit multiplies by
					// 0.00062137 for miles. For example, 1500 m shows "1.5 km", or "0.932"
					// followed by the stored unit.
					double factor = kmUnit ? 0.001 : 0.00062137;
					balloonTextView.setText(format.format(measureDistance * factor) + " " + measureUnit);
					balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, balloonTextView);
					balloonBitmap.incrementRefCount();
					measureLabelMarker = new Marker(tapLatLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2) {
					};
					layerManagers.get(0).getLayers().add(measureLabelMarker);
				} else {
					// first point has been added, add small location marker at starting point
					TextView balloonTextView = new TextView(MainActivity.this);
					DisplayUtil.setBackground(balloonTextView, getResources().getDrawable(drawableId("bluepin")));
					balloonBitmap = DisplayUtil.toBitmap(MainActivity.this, balloonTextView);
					measureStartMarker = new Marker(tapLatLong, balloonBitmap, 0, -balloonBitmap.getHeight() / 2);
					layerManagers.get(0).getLayers().add(measureStartMarker);
				}
			}
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Position changes may arrive off the UI thread, so button updates are posted to the map view
	 * in that case.
	 */
	public void onZoomChanged(final int zoomLevel) {
		if (!AndroidUtil.currentThreadIsUiThread()) {
			mapView.post(new Runnable() {
				@Override
				public void run() {
					updateZoomButtons(zoomLevel);
				}
			});
		} else {
			updateZoomButtons(zoomLevel);
		}
	}
	/**
	 * Handles results of activities started from here; closes the app when no map is available.
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result with no map left closes the activity; RESULT_FIRST_USER restarts it
        // to reload everything.
        Log.d("MainActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CANCELED: {
                ArrayList maps = MapDatabaseQueries.listMaps(getDataDirectory(), TownMapApplication.getAppId());
                if (maps.size() == 0) {
                    finish();
                }
                break;
            }
            case RESULT_FIRST_USER: {
                restartActivity();
                break;
            }
        }
    }
	/**
	 * Rotation repositions the ad buttons only when a banner exists, then forwards the change to
	 * the drawer toggle.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (adView != null) {
				// landscape
				repositionAdControls();
			}
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (adView != null) {
					// portrait
					repositionAdControls();
				}
			}
		}
		// Pass any configuration change to the drawer toggle
		drawerToggle.onConfigurationChanged(newConfig);
	}
    /**
     * Builds the screen in order: fullscreen, ads init, launcher-duplicate check, graphics
     * factory, layout, drawer, map view and its models, tile cache, GPS dialog, rating prompt,
     * zoom buttons and billing. The ad layout runs last because it needs mapView and the purchase
     * flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        setupActionBar();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // A launcher start that is not the task root finishes this instance, leaving the existing
        // one in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                // an instance is already running; do not start a second one from the launcher
                finish();
            }
        }
        // The mapsforge graphic factory must exist before any bitmap conversion or layer is
        // created.
        AndroidGraphicFactory.createInstance(this.getApplication());
        screenDensity = this.getResources().getDisplayMetrics().density;
        appState = PoiDatabase.getInstance(MainActivity.this);
        try {
            setContentView(layoutId("activity_main"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        if (this.drawerLayout == null) {
            try {
                this.drawerLayout = (DrawerLayout) findViewById(viewId("drawer_layout"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (this.mainLayout == null) {
            try {
                this.mainLayout = (RelativeLayout) findViewById(viewId("mainLayout"));
            } catch (ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.title = drawerTitle = getTitle();
        // load slide menu items
        try {
            navDrawerItems = getResources().getStringArray(arrayId("nav_drawer_items"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // nav drawer icons from resources
        try {
            navDrawerIcons = getResources().obtainTypedArray(arrayId("nav_drawer_icons"));
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        }
        try {
            drawerList = (ListView) findViewById(viewId("list_slidermenu"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // Five drawer entries always; the sixth (buy) is added only when no purchase is recorded,
        // matching position 5 in NavDrawerItemClickListener.
        navDrawerEntries = new ArrayList();
        navDrawerEntries.add(new NavDrawerItem(navDrawerItems[0], navDrawerIcons.getResourceId(0, -1)));
        navDrawerEntries.add(new NavDrawerItem(navDrawerItems[1], navDrawerIcons.getResourceId(1, -1)));
        navDrawerEntries.add(new NavDrawerItem(navDrawerItems[2], navDrawerIcons.getResourceId(2, -1)));
        navDrawerEntries.add(new NavDrawerItem(navDrawerItems[3], navDrawerIcons.getResourceId(3, -1)));
        navDrawerEntries.add(new NavDrawerItem(navDrawerItems[4], navDrawerIcons.getResourceId(4, -1)));
        if (!appState.purchased) {
            navDrawerEntries.add(new NavDrawerItem(navDrawerItems[5], navDrawerIcons.getResourceId(5, -1)));
        }
        // Recycle the typed array
        navDrawerIcons.recycle();
        // setting the nav drawer list adapter
        drawerList.setOnItemClickListener(new NavDrawerItemClickListener());
        navDrawerAdapter = new NavDrawerAdapter(getApplicationContext(), navDrawerEntries);
        drawerList.setAdapter(navDrawerAdapter);
        try {
            drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, drawableId("ic_drawer"), stringId("app_name"), stringId("app_name")) {

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                @Override
                public void onDrawerOpened(View view) {
                    if (adView != null) {
                        adView.setVisibility(View.INVISIBLE);
                    }
                }

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View drawerView) {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            };
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        try {
            zoomInButton = (ImageView) findViewById(viewId("zoomin"));
            zoomOutButton = (ImageView) findViewById(viewId("zoomout"));
        } catch (ResourceLookup.ResourceNotFoundException e) {
            e.printStackTrace();
        }
        try {
            mapView = (MapView) findViewById(viewId("mapView"));
        } catch (ResourceNotFoundException e) {
            e.printStackTrace();
        }
        // Order matters: setupMapView fills mapViews, which collectMapViewPositions and
        // registerLayerManagers read, and createTileCache reads mapViews.get(0).
        setupMapView();
        collectMapViewPositions();
        registerLayerManagers();
        createTileCache();
        createGpsInfoDialog();
        /**
         * Ask to rate
         */
        appState.launchCount = appState.launchCount + 1;
        // The launch count rises on every onCreate, so the prompt first appears on the fourth, and
        // then on each later creation while online until the user rates, refuses or declines.
        if (appState.launchCount > 3 && appState.rated == false && appState.declined == false && NetworkUtil.isOnline(this)) {
            try {
                new AlertDialog.Builder(this)
                        .setIcon(mipmapId("mapof"))
                        .setTitle(stringId("app_name"))
                        .setMessage(getResources().getString(stringId("app_like")) + " " + getResources().getString(stringId("app_name")) + "?")
                        .setPositiveButton(getResources().getString(stringId("dialog_yes")),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            new AlertDialog.Builder(MainActivity.this)
                                                    .setIcon(mipmapId("mapof"))
                                                    .setTitle(stringId("app_thankyou"))
                                                    .setMessage(getResources().getString(stringId("app_likemessage1"))
                                                            + getResources().getString(stringId("app_name"))
                                                            + getResources().getString(stringId("app_likemessage2")))
                                                    .setPositiveButton(
                                                            stringId("dialog_rate"),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    try {
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                        intent.setData(Uri.parse("market://details?id=" + getResources().getString(stringId("app_package_name"))));
                                                                        startActivity(intent);
                                                                    } catch (Exception e) {
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                        try {
                                                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(stringId("app_package_name"))));
                                                                        } catch (ResourceNotFoundException e1) {
                                                                            e1.printStackTrace();
                                                                        }
                                                                        startActivity(intent);
                                                                    }
                                                                    appState.rated = true;
                                                                    appState.savePreferences(MainActivity.this);
                                                                }
                                                            })
                                                    .setNeutralButton(
                                                            stringId("app_remindmelater"),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                }
                                                            })
                                                    .setNegativeButton(
                                                            stringId("app_nothanks"),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    appState.rated = true;
                                                                    appState.savePreferences(MainActivity.this);
                                                                }
                                                            }).show();
                                        } catch (ResourceLookup.ResourceNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                        .setNegativeButton(stringId("dialog_no"),
                                new DialogInterface.OnClickListener() {
                                    // Answering "no" records the decline and opens a mail chooser
                                    // for feedback.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        appState.declined = true;
                                        appState.savePreferences(MainActivity.this);
                                        String appName = null;
                                        try {
                                            appName = getResources().getString(stringId("app_name"));
                                        } catch (ResourceNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(
                                                Intent.ACTION_SENDTO,
                                                Uri.fromParts(
                                                        "mailto",
                                                        "feedback@mail.example", null));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                                        startActivity(Intent.createChooser(
                                                intent,
                                                "Complete action using"));
                                    }
                                }).show();
            } catch (ResourceLookup.ResourceNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Saves the increased launch count and any flags changed above.
        appState.savePreferences(MainActivity.this);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewPositions.get(0).zoomIn();
            }
        });
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapViewPositions.get(0).zoomOut();
            }
        });
        try {
            getResources().getString(stringId("codedPublicKey"));
        } catch (ResourceLookup.ResourceNotFoundException e1) {
            e1.printStackTrace();
        }
        DebugLogger.logDebug("%s: %s", "MainActivity.onCreate", "Creating IAB helper");
        /**
         * In App Purchase Setup
         */
        initBilling();
        // Both branches set up the ad layout only when no purchase is recorded; setupAdLayout
        // itself decides whether an ad is requested.
        if (TownMapApplication.isPremium()) {
            if (appState.purchased) {
                // don't do ads...
            } else {
                onAdsSetup();
                onLayoutSetup();
                setupAdLayout();
            }
        } else {
            if (appState.purchased) {
                // don't do ads
            } else {
                onAdsSetup();
                onLayoutSetup();
                setupAdLayout();
            }
        }
    }
	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		return true;
	}
	/**
	 * Releases the banner, closes the routing graph, destroys the map view and clears cached
	 * graphics before the base class finishes.
	 */
	@Override
	protected void onDestroy () {
		if (adView != null) {
			adView.destroy();
		}
		if (graphHopper != null) {
			graphHopper.close();
		}
		graphHopper = null;
		try {
			mapView.destroyAll();
			AndroidGraphicFactory.clearResourceMemoryCache();
			purgeTileCache();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event){
		// Back and Home both finish the activity before the event is passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (appState.purchased) {
				finish();
			} else {
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A null location resets the position to 0 (unknown) and hides the info button; otherwise the
	 * fix is stored and the button visibility updated.
	 */
	@Override
	public void onLocationChanged (Location location){
		if (location == null) {
			latitude = 0;
			longitude = 0;
			try {
				findViewById(viewId("imageButtonInfo")).setVisibility(View.INVISIBLE);
			} catch (ResourceLookup.ResourceNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
		lastLocation = location;
		updateInfoButton();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case 0:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Clears measurement, stops and drops the tracker, and saves the map position and map id so
	 * loadMap can restore them.
	 */
	@Override
	protected void onPause () {
		clearMeasurement();
		if (myLocationLayer != null) {
			myLocationLayer.stop();
			myLocationLayer = null;
		}
		if (mapViewPositions != null && mapViewPositions.get(0) != null && currentMap != null) {
			savedMapPosition = mapViewPositions.get(0).getMapPosition();
			savedMapFileId = currentMap.detail;
		}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}
	@Override
	protected void onPostCreate (Bundle savedInstanceState){
		// Syncs the drawer indicator after the state has been restored.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onProviderDisabled (String provider){
		updateInfoButton();
	}
	@Override
	public void onProviderEnabled (String provider){
		updateInfoButton();
	}
	@Override
	public void onRequestPermissionsResult ( final int requestCode,final String[] permissions, final int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result is ignored; any denied permission shows the explanation dialog.
		if (grantResults.length == 0) {
			return;
		}
		if (!PermissionUtil.checkResults(permissions, grantResults).isGranted()) {
			showPermissionDeniedDialog();
		}
	}
	@Override
	protected void onRestart () {
		super.onRestart();
	}
	@Override
	public void onResume () {
		// Resumes the banner and a tracker that still exists.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (myLocationLayer != null) {
			myLocationLayer.setRunning(true);
		}
	}
	@Override
	public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, String key){
	}
	@Override
	protected void onStart () {
		super.onStart();
		loadMap();
	}
	@Override
	protected void onStop () {
		super.onStop();
		removeAllLayers();
	}
	public void openDrawerPanel(View view) {
		drawerLayout.openDrawer(Gravity.LEFT);
	}
	/**
	 * Restarts by finishing and starting the same intent.
	 */
	public void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
	/**
	 * Opens the search menu with street, POI and history entries; AddressPicker receives the
	 * choice.
	 */
	public void runSearch(View v) {
		if (mapFileCount == 0) {
			return;
		}
		if (myLocationLayer != null) {
			myLocationLayer.setFollowPosition(false);
		}
		AlertDialog.Builder searchBuilder = new AlertDialog.Builder(this);
		String[] searchitems = {getResources().getString(getResources().getIdentifier("SearchStreet", "string", getPackageName())),
				getResources().getString(getResources().getIdentifier("SearchPOI", "string", getPackageName())),
				getResources().getString(getResources().getIdentifier("history", "string", getPackageName()))};
		Integer[] pics = {getResources().getIdentifier("btn_search", "drawable", getPackageName()),
				getResources().getIdentifier("btn_point", "drawable", getPackageName()),
				getResources().getIdentifier("btn_history", "drawable", getPackageName())};
		IconArrayAdapter adapter = new IconArrayAdapter(MainActivity.this, searchitems, pics);
		try {
			searchBuilder.setTitle(getResources().getString(stringId("Search")));
		} catch (ResourceLookup.ResourceNotFoundException e) {
			e.printStackTrace();
		}
		searchBuilder.setAdapter(adapter, new AddressPicker(MainActivity.this, searchitems));
		searchBuilder.show();
	}
	/**
	 * Overridden with an empty body, so title changes have no effect here.
	 */
	@Override
	public void setTitle (CharSequence title){
	}
	/**
	 * Shares the current position text; needs a last known location.
	 */
	public void showDialog(View view) {
		try {
			try {
				shareText(getResources().getString(stringId("SendSimpleEmail")), buildShareText());
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Dialog list adapter that draws an icon left of each label, taken from the icon array at the
	 * same position, with 12 dp between icon and text.
	 */
	public class IconArrayAdapter extends ArrayAdapter {
		private List icons;

		public IconArrayAdapter (Context context, String[] items, Integer[] icondata) {
			super(context, android.R.layout.select_dialog_item, items);
			icons = Arrays.asList(icondata);
		}

		@Override
		public View getView ( int position, View convertView, ViewGroup parent){
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setCompoundDrawablesWithIntrinsicBounds(((Integer) icons.get(position)).intValue(), 0, 0, 0);
			tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
			return v;
		}
	}
}
