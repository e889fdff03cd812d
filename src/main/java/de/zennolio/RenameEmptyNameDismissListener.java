package de.zennolio;

import android.content.DialogInterface;

/**
 * An empty OnClickListener which gets called if the user did not enter a profile name.
 */
final class RenameEmptyNameDismissListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileRenameSaveListener which owns this listener.
	 */
	final ProfileRenameSaveListener owner;

	/**
	 * Constructs an {@link RenameEmptyNameDismissListener}.
	 * @param owner The ProfileRenameSaveListener which owns this listener.
	 */
	RenameEmptyNameDismissListener(ProfileRenameSaveListener owner) {
		// The owner reference is kept but never read, because clicking the button only needs to
		// dismiss the dialog.
		this.owner = owner;
	}

	/**
	 * Called when the user clicks on the dialog button to dismiss the
	 * error dialog when an empty name was entered.
	 * Does nothing.
	 * @param dialog The dialog to be closed.
	 * @param which The id of the button which has been clicked.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
