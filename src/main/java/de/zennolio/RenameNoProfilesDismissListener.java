package de.zennolio;

import android.content.DialogInterface;

/**
 * An empty OnClickListener which gets called when no profiles are available.
 */
final class RenameNoProfilesDismissListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileRenameListClickListener which owns this listener.
	 */
	final ProfileRenameListClickListener owner;

	/**
	 * Constructs an {@link RenameNoProfilesDismissListener}.
	 * @param owner The ProfileRenameListClickListener which owns this listener.
	 */
	RenameNoProfilesDismissListener(ProfileRenameListClickListener owner) {
		// The owner reference is kept but never read, because clicking the button only needs to
		// dismiss the dialog.
		this.owner = owner;
	}

	/**
	 * Called when the user clicks on the dialog button to dismiss the
	 * error dialog when no profiles are available.
	 * Does nothing.
	 * @param dialog The dialog to be closed.
	 * @param which The id of the button which has been clicked.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
