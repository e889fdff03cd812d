package de.zennolio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Event listener when a bouquet of the list has been clicked.
 */
final class BouquetItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TvBouquetsActivity activity;

	/**
	 * Constructs a {@link BouquetItemClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	BouquetItemClickListener(TvBouquetsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when an item has been selected in the list of bouquets
	 * on the UI. Sets the selected bouquet title and id to be used
	 * by the TvChannelsActivity activity. Starts the TvChannelsActivity.
	 * @param parent The parent adapter view whose item has been clicked.
	 * @param view The specific item of the adapter view that has been clicked.
	 * @param position Position (0-based index) of the item on the list.
	 * @param id The id of the item in the list.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// serviceNames and serviceReferences are parallel lists indexed by list position, with no
		// bounds check here.
		de.zennolio.util.AppUtils.setServiceName((String) activity.serviceNames.get(position));
		de.zennolio.util.AppUtils.setServiceRef((String) activity.serviceReferences.get(position));
		// The bouquet is handed over through static AppUtils state rather than intent extras, so
		// it must be set before the start.
		Intent mChannelsIntent = new Intent(activity, TvChannelsActivity.class);
		activity.startActivity(mChannelsIntent);
	}
}
