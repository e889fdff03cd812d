/*
 * On click, picks the restart path from the owner's command method spinner. Position 0 calls
 * changePowerState with "2". Any other position passes "/sbin/shutdown -r now" to sendSshCommand.
 */
package de.zennolio;

import android.view.View;

final class RebootListener implements View.OnClickListener {

	final SettingsActivity owner;

	RebootListener(SettingsActivity settingsActivity) {
		owner = settingsActivity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		if (owner.commandMethodSpinner.getSelectedItemPosition() == 0) {
			SettingsActivity.changePowerState(owner, "2");
		} else {
			SettingsActivity.sendSshCommand(owner, "/sbin/shutdown -r now");
		}
	}
}
