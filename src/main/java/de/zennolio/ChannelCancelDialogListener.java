package de.zennolio;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, calls a on the activity's requester with the activity.
 */
final class ChannelCancelDialogListener implements DialogInterface.OnCancelListener {

    final TvChannelsActivity activity;

    ChannelCancelDialogListener(TvChannelsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancel(DialogInterface pDialog) {
        // Calls a on the requester with the activity.
        activity.requester.a(activity);
    }
}
