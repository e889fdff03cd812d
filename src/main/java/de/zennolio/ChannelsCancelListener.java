package de.zennolio;

import android.content.DialogInterface;

/**
 * OnCancelListener for the channels progress dialog.
 */
final class ChannelsCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TvChannelsActivity activity;

	/**
	 * Constructs a {@link ChannelsCancelListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ChannelsCancelListener(TvChannelsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when the user has cancelled a channels progress dialog.
	 * Cancels the asynchronous requests.
	 * @param dialog The dialog that has been cancelled.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancels every request that the activity's requester holds for this activity.
		activity.requester.cancelRequests(activity, true);
	}
}
