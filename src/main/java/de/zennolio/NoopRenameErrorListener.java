/*
 * Button handler for the empty-name error dialog; its body is empty, and the dialog closes itself.
 */
package de.zennolio;

import android.content.DialogInterface;

final class NoopRenameErrorListener implements DialogInterface.OnClickListener {


	NoopRenameErrorListener(RenameConfirmListener renameConfirmListener) {
	}


	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
