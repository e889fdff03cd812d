/*
 * Runs when a profile is chosen from the rename list. It opens a dialog whose EditText is
 * prefilled with the profile's current name. The save button passes that field and the old name to
 * RenameConfirmListener, which checks the new name and performs the rename.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

final class RenameProfileListener implements DialogInterface.OnClickListener {

	final ConnProfileRenameListClickListener owner;
	private final CharSequence[] profiles;

	RenameProfileListener(
			ConnProfileRenameListClickListener renameListClickListener, CharSequence[] profiles) {
		owner = renameListClickListener;
		this.profiles = profiles;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes the array the list dialog was built from.
		String oldName = (String) profiles[which];

		AlertDialog.Builder builderAlert = new AlertDialog.Builder(owner.activity);
		final EditText editTextDialog = new EditText(owner.activity);
		editTextDialog.setText(oldName);
		builderAlert.setView(editTextDialog);

		builderAlert.setMessage(R.string.neuer_name_des_profils).setNeutralButton(R.string.speichern, new RenameConfirmListener(this, editTextDialog, oldName));
		builderAlert.create();
		builderAlert.show();


	}
}
