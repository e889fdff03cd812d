/*
 * Dialog click handler with an empty body; the dialog's own button handling closes it.
 */
package de.zennolio;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {


	NoopClickListener(ConnProfileRenameListClickListener renameListClickListener) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}


}
