package de.zennolio;

import android.view.View;
import android.widget.AdapterView;

import de.zennolio.channel.Channel;

/**
 * Event listener when a channel in the list has been clicked.
 */
final class ChannelItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TvChannelsActivity activity;

	/**
	 * Constructs a {@link ChannelItemClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ChannelItemClickListener(TvChannelsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when an item has been selected in the list of channels
	 * on the UI. Retrieves the associated channel reference and name
	 * and starts the playback if the channel is playable.
	 * @param parent The parent adapter view whose item has been clicked.
	 * @param view The specific item of the adapter view that has been clicked.
	 * @param position Position (0-based index) of the item on the list.
	 * @param id The id of the item in the list.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The bounds check ignores clicks on positions past the reference list.
		if (position < activity.serviceReferences.size()) {
			String serviceReference = (String) activity.serviceReferences.get(position);
			Channel channel = (Channel) activity.channelsByReference.get(serviceReference);
			// A reference with no entry in channelsByReference is ignored without any message.
			if (channel != null) {
				String serviceName = channel.serviceName;
				// Under this reference prefix, the name of the service being shown replaces the
				// channel's own name; the reference stays the same.
				if (activity.serviceReference.startsWith("1:134:1:0:0:0:0:0:0:0:")) {
					serviceReference = (String) activity.serviceReferences.get(position);
					serviceName = activity.serviceName; // Use the shown service's name instead of the channel's own name
				}                                     
				// Non-playable channels get a message instead of playback.
				if (channel.playable) {
					TvChannelsActivity.startPlayback(activity, serviceReference, serviceName);
				} else {
					de.zennolio.util.MessageHelper.showMessage(activity, activity.getText(R.string.service_not_playable));
				}
			}
		}
	}
}
