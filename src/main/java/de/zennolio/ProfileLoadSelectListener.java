package de.zennolio;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Profile loading listener.
 */
final class ProfileLoadSelectListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileListClickListener which owns this listener.
	 */
	final ProfileListClickListener owner;

	/**
	 * The list of available profiles.
	 */
	private final CharSequence[] items;

	/**
	 * Constructs an {@link ProfileLoadSelectListener}.
	 * @param owner The ProfileListClickListener which owns this listener.
	 * @param items The list of profile which are available for loading.
	 */
	ProfileLoadSelectListener(ProfileListClickListener owner, CharSequence[] items) {
		this.owner = owner;
		this.items = items;
	}

	/**
	 * Called when the user has selected a profile to be loaded.
	 * Saves the profile in the app's preferences under "aktuellesProfil"
	 * and calls {@link TranscodingActivity#loadProfileSettings() loadProfileSettings()}
	 * to apply the profile settings.
	 * @param dialog The dialog to be closed.
	 * @param which The item which has been chosen.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast is valid because the array comes from a List of String; the index comes
		// straight from the item dialog.
		String selectedProfile = (String) items[which];
		SharedPreferences.Editor editor = owner.activity.paramsPrefs.edit();
		editor.putString("aktuellesProfil", selectedProfile);
		// commit() writes synchronously so that loadProfileSettings below reads the new current
		// profile.
		editor.commit();
		// Runs only after the preference has been saved, so the reload uses the profile just
		// selected.
		owner.activity.loadProfileSettings();
	}
}
