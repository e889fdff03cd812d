/*
 * Checks the name typed into the rename dialog. An empty name, or one equal to the old name, shows
 * a non-cancelable error dialog and renames nothing. Otherwise SettingsActivity.renameProfile
 * renames the profile and a toast confirms it. If the renamed profile was the current connection
 * profile, "aktuellesConnProfil" is pointed at the new name and the fields are refilled. The
 * owner.owner.activity chain reaches the settings activity.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import de.zennolio.util.DialogUtils;

final class RenameConfirmListener implements DialogInterface.OnClickListener {

	final RenameProfileListener owner;
	private final EditText editTextDialog;
	private final String oldName;

	RenameConfirmListener(RenameProfileListener renameProfileListener, EditText editTextDialog, String oldName) {
		owner = renameProfileListener;
		this.editTextDialog = editTextDialog;
		this.oldName = oldName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so whatever the user typed into the prefilled field
		// counts.
		String newName = editTextDialog
				.getText().toString();
		if ("".equals(newName)) {
			DialogUtils.styleDialog(owner.owner.activity, owner.owner.activity.preferences, new AlertDialog.Builder(owner.owner.activity)
							.setMessage(R.string.kein_name_eingegeben)
							.setTitle(R.string.fehler)
							.setCancelable(false).setNeutralButton(R.string.ok, new NoopRenameErrorListener(this))
							.show()
			);

		} else if (oldName.equals(newName)) {
			// The comparison is exact and case-sensitive: renaming "Home" to "home" passes this
			// check and goes on to the rename.
			DialogUtils.styleDialog(owner.owner.activity, owner.owner.activity.preferences, new AlertDialog.Builder(owner.owner.activity)
							.setMessage(R.string.gleicher_name_eingegeben)
							.setTitle(R.string.fehler)
							.setCancelable(false).setNeutralButton(R.string.ok,
									new NoopDuplicateErrorListener(this))
							.show()
			);

		} else {
			SettingsActivity.renameProfile(owner.owner.activity, oldName, newName);
			Toast.makeText(owner.owner.activity, R.string.profil_gespeichert,
					Toast.LENGTH_LONG).show();
			// The default "" is used when no current profile is stored; it then matches no old
			// name taken from the list.
			String profil = owner.owner.activity.connParamsPrefs.getString("aktuellesConnProfil", "");
			if (oldName.equals(profil)) {
				SharedPreferences.Editor editor = owner.owner.activity.connParamsPrefs.edit();
				editor.putString("aktuellesConnProfil", newName);
				// commit is synchronous, so the stored value already holds the new name when
				// populateFields runs.
				editor.commit();
				owner.owner.activity.populateFields();
			}
		}
	}
}
