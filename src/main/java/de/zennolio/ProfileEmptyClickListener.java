/*
 * OK handler for the no-profile error that ConnProfileListClickListener shows; it does nothing, so
 * a tap only closes the dialog.
 */
package de.zennolio;

import android.content.DialogInterface;

final class ProfileEmptyClickListener implements DialogInterface.OnClickListener {

    final ConnProfileListClickListener owner;

    ProfileEmptyClickListener(ConnProfileListClickListener owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
