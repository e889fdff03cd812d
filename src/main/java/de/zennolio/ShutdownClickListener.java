package de.zennolio;

import android.view.View;

/**
 * OnClickListener for the shutdown button.
 */
final class ShutdownClickListener implements View.OnClickListener {
	
	/**
	 * The activity for which the listener is registered.
	 */
	final SettingsActivity activity;

	/**
	 * Constructs a {@link ShutdownClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ShutdownClickListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Called when the shutdown button has been clicked.
	 * Sends a shutdown command to the system, depending on the
	 * selected command method.
	 * @param view The view that has been clicked.
	 */
	@Override
	public final void onClick(View view) {
		// Spinner position 0 selects the power-state request; any other position falls back to a
		// shell command, so reordering the spinner entries changes which path runs.
		if (activity.commandMethodSpinner.getSelectedItemPosition() == 0) {
			// The value "1" is passed as a string and its meaning is left to sendPowerState.
			SettingsActivity.changePowerState(activity, "1");
		} else {
			SettingsActivity.sendSshCommand(activity, "/sbin/shutdown -h now");
		}
	}
}
