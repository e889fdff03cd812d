package de.zennolio;

import android.content.DialogInterface;

/**
 * OnCancelListener for the settings progress dialog.
 */
final class SettingsCancelListener implements DialogInterface.OnCancelListener {
	
	/**
	 * The activity for which the listener is registered.
	 */
	final SettingsActivity activity;

	/**
	 * Constructs a {@link SettingsCancelListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	SettingsCancelListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when the user has cancelled a settings progress dialog.
	 * Cancels the asynchronous requests.
	 * @param dialog The dialog that has been cancelled.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancels every pending request that the shared requester holds for this activity, not
		// just the one behind this dialog.
		de.zennolio.util.AppUtils.getHttpClient(activity).cancelRequests(activity, true);
	}
}
