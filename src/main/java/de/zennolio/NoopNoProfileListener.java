/*
 * Handler for the OK button of the no-profile error dialog; clicking only closes that dialog.
 */
package de.zennolio;

import android.content.DialogInterface;

final class NoopNoProfileListener implements DialogInterface.OnClickListener {


	NoopNoProfileListener(ConnProfileDeleteListClickListener deleteListClickListener) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
