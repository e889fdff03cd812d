package de.zennolio;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Profile deletion listener.
 */
final class ProfileDeleteSelectListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileDeleteListClickListener which owns this listener.
	 */
	final ProfileDeleteListClickListener owner;

	/**
	 * The list of available profiles.
	 */
	private final CharSequence[] items;

	/**
	 * Constructs an {@link ProfileDeleteSelectListener}.
	 * @param owner The ProfileDeleteListClickListener which owns this listener.
	 * @param items The list of profile which are available for deletion.
	 */
	ProfileDeleteSelectListener(ProfileDeleteListClickListener owner, CharSequence[] items) {
		this.owner = owner;
		this.items = items;
	}

	/**
	 * Called when the user has selected a profile to be deleted.
	 * Deletes the profile via the method deleteProfile() of the activity
	 * and displays an information message.
	 * When the current profile has been deleted, makes sure to delete the
	 * 'aktuellesProfil' parameter and to reload the profile settings.
	 * @param dialog The dialog to be cancelled.
	 * @param which The selected profile to be deleted.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String profileName = (String) items[which];
		// Deletes the profile before the current-profile check, so the check compares against a
		// name that no longer exists in the store.
		owner.activity.deleteProfile(profileName);
		Toast.makeText(owner.activity, R.string.profil_geloescht, Toast.LENGTH_LONG).show();
		// The empty default means that when no current profile is set, nothing is removed or
		// reloaded.
		if (profileName.equals(owner.activity.paramsPrefs.getString("aktuellesProfil", ""))) {
			SharedPreferences.Editor editor = owner.activity.paramsPrefs.edit();
			// Removes the key rather than setting another profile, so the reload runs with no
			// current profile.
			editor.remove("aktuellesProfil");
			editor.commit();
			owner.activity.loadProfileSettings();
		}
	}
}
