/*
 * On click, acts according to the owner's command method spinner. Position 0 calls
 * changePowerState with "3". Any other position passes a killall -9 command to sendSshCommand.
 */
package de.zennolio;

import android.view.View;

final class RestartEnigmaListener implements View.OnClickListener {

	final SettingsActivity owner;

	RestartEnigmaListener(SettingsActivity settingsActivity) {
		owner = settingsActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		// first entry: web interface, otherwise shell command
		if (owner.commandMethodSpinner.getSelectedItemPosition() == 0) {
			SettingsActivity.changePowerState(owner, "3");
		} else {
			SettingsActivity.sendSshCommand(owner, "killall -9 enigma2");
		}
	}
}
