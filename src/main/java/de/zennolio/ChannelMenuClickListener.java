package de.zennolio;

import android.content.DialogInterface;

/**
 * Audio track selection listener.
 */
final class ChannelMenuClickListener implements DialogInterface.OnClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TvChannelsActivity activity;

	/**
	 * Constructs a {@link ChannelMenuClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ChannelMenuClickListener(TvChannelsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when the user has selected an audio track.
	 * @param dialog The dialog to be closed.
	 * @param which The index of the audio track which has been chosen.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The index is assumed to match the order of audioTrackIds that filled the dialog.
		String trackId = (String) activity.audioTrackIds.get(which);
		TvChannelsActivity.selectAudioTrack(activity, trackId);
	}
}
