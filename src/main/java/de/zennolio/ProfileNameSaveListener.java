package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Profile saving listener.
 */
final class ProfileNameSaveListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileNameDialogListener which owns this listener.
	 */
	final ProfileNameDialogListener owner;

	/**
	 * The EditText control which shows profile name.
	 */
	private final EditText nameField;

	/**
	 * Constructs an {@link ProfileNameSaveListener}.
	 * @param owner The ProfileNameDialogListener which owns this listener.
	 * @param nameField EditText control which shows the profile name.
	 */
	ProfileNameSaveListener(ProfileNameDialogListener owner, EditText nameField) {
		this.owner = owner;
		this.nameField = nameField;
	}

	/**
	 * Called when user has clicked the button to save the profile.
	 * Shows an error if no name was entered, otherwise calls
	 * saveProfile() of the activity.
	 * @param dialog The dialog with the save button.
	 * @param which The clicked button.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String profileName = nameField.getText().toString();
		// Only the exact empty string is rejected, so a name of blanks passes this check and is
		// saved as it stands.
		if ("".equals(profileName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
			AlertDialog errorDialog = builder.setMessage(R.string.kein_name_eingegeben).setTitle(R.string.fehler).setCancelable(false).setNeutralButton(R.string.ok, new EmptyNameDismissListener(this)).show();
			de.zennolio.util.DialogUtils.styleDialog(owner.activity, owner.activity.preferences, errorDialog);
			// The return keeps the current-profile key unchanged when no name is entered.
			return;
		}
		SharedPreferences.Editor editor = owner.activity.paramsPrefs.edit();
		editor.putString("aktuellesProfil", profileName);
		// Marks the new name as the current profile before it is saved, so the reload below picks
		// it up.
		editor.commit();
		TranscodingActivity.saveProfile(owner.activity, profileName);
		Toast.makeText(owner.activity, R.string.profil_gespeichert, Toast.LENGTH_LONG).show();
		// Reloads the settings of the profile that was just saved.
		owner.activity.loadProfileSettings();
	}
}
