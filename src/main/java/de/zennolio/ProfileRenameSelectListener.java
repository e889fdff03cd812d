package de.zennolio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Profile renaming listeners.
 */
final class ProfileRenameSelectListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileRenameListClickListener which owns this listener.
	 */
	final ProfileRenameListClickListener owner;

	/**
	 * The list of available profiles.
	 */
	private final CharSequence[] items;

	/**
	 * Constructs an {@link ProfileRenameSelectListener}.
	 * @param owner The ProfileRenameListClickListener which owns this listener.
	 * @param items The list of available profiles.
	 */
	ProfileRenameSelectListener(ProfileRenameListClickListener owner, CharSequence[] items) {
		this.owner = owner;
		this.items = items;
	}

	/**
	 * Called when the user has selected a profile to be renamed.
	 * Shows a {@link AlertDialog alert} asking the user to enter
	 * a new name for the profile.
	 * @param dialog The dialog used for profile rename selection.
	 * @param which The selected profile.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast is valid because the items come from a List of String built from the preference
		// keys.
		String selectedProfile = (String) items[which];
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		EditText text = new EditText(owner.activity);
		// Pre-fills the field with the old name; ProfileRenameSaveListener rejects it if it is
		// left unchanged.
		text.setText(selectedProfile);
		builder.setView(text);
		// The old name is passed along so the save listener knows which profile to rename and can
		// check whether it was the current one.
		builder.setMessage(R.string.neuer_name_des_profils).setNeutralButton(R.string.speichern, new ProfileRenameSaveListener(this, text, selectedProfile));
		// The created dialog is discarded; show() builds and shows another one.
		builder.create();
		builder.show();
	}
}
