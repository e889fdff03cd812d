package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Profile renaming listeners.
 */
final class ProfileRenameSaveListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileRenameSelectListener which owns this listener.
	 */
	final ProfileRenameSelectListener owner;

	/**
	 * The EditText control which shows profile name.
	 */
	private final EditText nameField;

	/**
	 * The original profile name.
	 */
	private final String originalName;

	/**
	 * Constructs an {@link ProfileRenameSaveListener}.
	 * @param owner The ProfileRenameSelectListener which owns this listener.
	 * @param nameField The EditText used for entering the new profile name.
	 * @param originalName The original profile name.
	 */
	ProfileRenameSaveListener(ProfileRenameSelectListener owner, EditText nameField, String originalName) {
		this.owner = owner;
		this.nameField = nameField;
		this.originalName = originalName;
	}

	/**
	 * Called when user has clicked the button to rename the profile.
	 * Checks if the name is empty.
	 * Checks if the new name differs from the old name.
	 * When all checks have succeeded renames the profile and shows
	 * an information toast.
	 * If the renamed profile was loaded, makes sure it will be stored
	 * under its new name and loaded again.
	 * @param dialog The dialog with the save button.
	 * @param which The clicked button.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newProfileName = nameField.getText().toString();
		// Only the exact empty string counts as empty; a name of blanks is accepted.
		if ("".equals(newProfileName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.activity);
			AlertDialog errorDialog = builder.setMessage(R.string.kein_name_eingegeben).setTitle(R.string.fehler).setCancelable(false).setNeutralButton(R.string.ok, new RenameEmptyNameDismissListener(this)).show();
			de.zennolio.util.DialogUtils.styleDialog(owner.owner.activity, owner.owner.activity.preferences, errorDialog);
			return;
		} else if (originalName.equals(newProfileName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.owner.activity);
			AlertDialog errorDialog = builder.setMessage(R.string.gleicher_name_eingegeben).setTitle(R.string.fehler).setCancelable(false).setNeutralButton(R.string.ok, new RenameSameNameDismissListener(this)).show();
			de.zennolio.util.DialogUtils.styleDialog(owner.owner.activity, owner.owner.activity.preferences, errorDialog);
			return;
		}
		// Nothing here checks that the new name is unused; what happens on a clash depends on
		// renameProfile.
		TranscodingActivity.renameProfile(owner.owner.activity, originalName, newProfileName);
		Toast.makeText(owner.owner.activity, R.string.profil_gespeichert, Toast.LENGTH_LONG).show();
		// The current-profile key is compared after the rename; an empty default never matches,
		// because an empty name was rejected above.
		if (originalName.equals(owner.owner.activity.paramsPrefs.getString("aktuellesProfil", ""))) {
			SharedPreferences.Editor editor = owner.owner.activity.paramsPrefs.edit();
			editor.putString("aktuellesProfil", newProfileName);
			// commit() writes synchronously so that loadProfileSettings reads the new name.
			editor.commit();
			// The settings are reloaded only when the renamed profile was the current one, because
			// other profiles are not loaded.
			owner.owner.activity.loadProfileSettings();
		}
	}
}
