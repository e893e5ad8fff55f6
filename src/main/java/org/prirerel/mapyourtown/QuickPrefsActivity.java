package org.prirerel.mapyourtown;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.AdapterView;

import app.storage.ResourceLookup;
import app.storage.ResourceLookup.ResourceNotFoundException;
import app.storage.StorageListAdapter;
import poi.PoiDatabase;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The settings MainActivity reads when it comes back, and the choice of the storage the map files
 * are read from.
 */
public class QuickPrefsActivity extends PreferenceActivity {
	AlertDialog storageDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			addPreferencesFromResource(ResourceLookup.getXmlId("preferences"));
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		}
		// The key "storage" must exist in the preferences XML.
		Preference storage = findPreference("storage");
		// The summary shows the directory in use.
		storage.setSummary(PoiDatabase.getInstance(this).storageDir);
		storage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showStorageList(preference);
				return true;
			}
		});
	}

	/**
	 * Lists the storage volumes, the current one checked; a tap makes the app read its map files
	 * from the chosen one.
	 */
	void showStorageList(final Preference preference) {
		final PoiDatabase appState = PoiDatabase.getInstance(this);
		// Given the current directory so that its entry can be shown checked.
		final StorageListAdapter adapter = new StorageListAdapter(this, appState.storageDir);
		StickyListHeadersListView list = new StickyListHeadersListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen path is saved at once, then the summary is updated and the list
				// closed.
				appState.storageDir = adapter.getEntry(position).path;
				appState.savePreferences(QuickPrefsActivity.this);
				preference.setSummary(appState.storageDir);
				storageDialog.dismiss();
			}
		});
		// Kept in a field so that the item listener can close it.
		storageDialog = new AlertDialog.Builder(this).setTitle(preference.getTitle()).setView(list).show();
	}
}
