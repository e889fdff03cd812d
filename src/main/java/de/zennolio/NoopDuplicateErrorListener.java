/*
 * Button handler for the same-name error dialog; its body is empty, and the dialog closes itself.
 */
package de.zennolio;

import android.content.DialogInterface;

final class NoopDuplicateErrorListener implements DialogInterface.OnClickListener {


	NoopDuplicateErrorListener(RenameConfirmListener renameConfirmListener) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
