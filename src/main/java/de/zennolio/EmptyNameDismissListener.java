package de.zennolio;

import android.content.DialogInterface;

/**
 * An empty OnClickListener which gets called if the user did not enter a profile name.
 */
final class EmptyNameDismissListener implements DialogInterface.OnClickListener {

	/**
	 * The ProfileNameSaveListener which owns this listener.
	 */
	final ProfileNameSaveListener owner;

	/**
	 * Constructs an {@link EmptyNameDismissListener}.
	 * @param owner The ProfileNameSaveListener which owns this listener.
	 */
	EmptyNameDismissListener(ProfileNameSaveListener owner) {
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
