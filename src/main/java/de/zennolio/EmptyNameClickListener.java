/*
 * OK-button handler for the error dialog that ProfileSaveClickListener shows when the entered name
 * is empty; a tap only lets the dialog close.
 */
package de.zennolio;

import android.content.DialogInterface;

final class EmptyNameClickListener implements DialogInterface.OnClickListener {

    final ProfileSaveClickListener owner;

    EmptyNameClickListener(ProfileSaveClickListener owner) {
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
