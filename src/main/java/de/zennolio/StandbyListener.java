/*
 * On click, calls changePowerState with "0" for the owner, whatever the command method spinner
 * shows.
 */
package de.zennolio;

import android.view.View;

final class StandbyListener implements View.OnClickListener {

	final SettingsActivity owner;

	StandbyListener(SettingsActivity settingsActivity) {
		owner = settingsActivity;
	}

	@Override
	public final void onClick(View v) {
		SettingsActivity.changePowerState(owner, "0");
	}
}
