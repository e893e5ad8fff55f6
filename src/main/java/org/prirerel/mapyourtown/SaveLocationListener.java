/*
 * Runs when the save button is pressed. It closes the picker dialog and switches the shown map to
 * the search map if they differ. It then centres the map on the chosen place and adds that place
 * to the search history through appState. Only the building case also places a BalloonMarker with
 * the street and building text. If nothing is chosen, only the dialog closing and the map switch
 * happen.
 */
package org.prirerel.mapyourtown;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;

import app.poi.PoiItem;
import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;

/**
 * Records the most specific selection in the search history and centres the map on it. Building beats
 * street, and street beats city.
 */
class SaveLocationListener implements View.OnClickListener {
	final AddressPicker picker;
	final Dialog dialog;
	SaveLocationListener(AddressPicker picker, Dialog dialog) {
		this.picker = picker;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View view) {
		dialog.dismiss();
		// Maps are compared by detail. The tile renderer layer is rebuilt over the current cache,
		// data store and render theme, and it is put back at its old index so its order among the
		// other layers does not change.
		if (!picker.mainActivity.searchMap.detail.equals(picker.mainActivity.currentMap.detail)) {
			int tileRenderLayerPos = picker.mainActivity.layerManagers.get(0).getLayers().indexOf(picker.mainActivity.tileRendererLayer);
			picker.mainActivity.layerManagers.get(0).getLayers().remove(picker.mainActivity.tileRendererLayer);
			// The cache is purged before the new layer is made, so tiles drawn from the old map
			// are not reused.
			picker.mainActivity.purgeTileCache();
			picker.mainActivity.tileRendererLayer = picker.mainActivity.createTileRendererLayer(picker.mainActivity.tileCache, picker.mainActivity.mapViewPositions.get(0), picker.mainActivity.mapDataStore, picker.mainActivity.createRenderTheme(), false, true);
			picker.mainActivity.layerManagers.get(0).getLayers().add(tileRenderLayerPos, picker.mainActivity.tileRendererLayer);
			picker.mainActivity.currentMap = picker.mainActivity.searchMap;
			picker.mainActivity.reloadFavoriteMarkers();
		}
		PoiItem historyItem;
		if (picker.mainActivity.chosenBuilding != null) {
			// Zoom rises with how specific the choice is: 18 for a building, 17 for a street and
			// 12 for a city.
			final MapPosition mapp = new MapPosition(new LatLong(picker.mainActivity.chosenBuilding.latitude, picker.mainActivity.chosenBuilding.longitude), (byte)18);
			picker.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapp);
			final TextView tv = new TextView(picker.mainActivity);
			try {
				DisplayUtil.setBackground(tv, picker.mainActivity.getResources().getDrawable(ResourceLookup.drawableId("balloon_overlay_unfocused")));
			} catch (ResourceNotFoundException e) {
				e.printStackTrace();
			}
			tv.setGravity(Gravity.CENTER);
			tv.setMaxEms(20);
			tv.setTextSize(15);
			tv.setTextColor(Color.BLACK);
			// The building branch also reads chosenStreet. It relies on a building only being chosen
			// after its street.
			tv.setText(picker.mainActivity.chosenStreet.name + ", " + picker.mainActivity.chosenBuilding.name);
			// The TextView is drawn into a bitmap kept on the activity, and its ref count is
			// raised once for the marker that uses it.
			picker.mainActivity.balloonBitmap = DisplayUtil.toBitmap(picker.mainActivity, tv);
			picker.mainActivity.balloonBitmap.incrementRefCount();
			// The vertical offset lifts the centred bitmap by half its height, which puts its
			// bottom edge on the building. For a 60 px bitmap the offset is -30.
			final BalloonMarker balloonMarker = new BalloonMarker(SaveLocationListener.this, mapp.latLong, picker.mainActivity.balloonBitmap, 0, -picker.mainActivity.balloonBitmap.getHeight() / 2);
			picker.mainActivity.layerManagers.get(0).getLayers().add(balloonMarker);
			historyItem = new PoiItem();
			historyItem.setAddress(picker.mainActivity.chosenStreet.name + ", " + picker.mainActivity.chosenBuilding.name);
			historyItem.setLatitude(picker.mainActivity.chosenBuilding.latitude);
			historyItem.setLongitude(picker.mainActivity.chosenBuilding.longitude);
			// Each entry is named with the save time as year-month-day hour:minute:second and
			// given category 1.
			historyItem.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			historyItem.setCategory(1);
			picker.mainActivity.appState.addHistory(picker.mainActivity, historyItem);
		} else if (picker.mainActivity.chosenStreet != null) {
			final MapPosition mapp = new MapPosition(new LatLong(picker.mainActivity.chosenStreet.latitude, picker.mainActivity.chosenStreet.longitude), (byte)17);
			picker.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapp);
			historyItem = new PoiItem();
			historyItem.setAddress(picker.mainActivity.chosenStreet.name);
			historyItem.setLatitude(picker.mainActivity.chosenStreet.latitude);
			historyItem.setLongitude(picker.mainActivity.chosenStreet.longitude);
			historyItem.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			historyItem.setCategory(1);
			picker.mainActivity.appState.addHistory(picker.mainActivity, historyItem);
		} else if (picker.mainActivity.chosenCity != null) {
			final MapPosition mapp = new MapPosition(new LatLong(picker.mainActivity.chosenCity.latitude, picker.mainActivity.chosenCity.longitude), (byte)12);
			historyItem = new PoiItem();
			historyItem.setAddress(picker.mainActivity.chosenCity.name);
			historyItem.setLatitude(picker.mainActivity.chosenCity.latitude);
			historyItem.setLongitude(picker.mainActivity.chosenCity.longitude);
			historyItem.setName(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			historyItem.setCategory(1);
			picker.mainActivity.appState.addHistory(picker.mainActivity, historyItem);
			// The city branch moves the map after it adds the history entry, while the other two
			// branches move it first.
			picker.mainActivity.mapView.getModel().mapViewPosition.setMapPosition(mapp);
		}
	}
}
