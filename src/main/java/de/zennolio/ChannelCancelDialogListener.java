package de.zennolio;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, cancels the requests that the activity's requester sent for the
 * activity.
 */
final class ChannelCancelDialogListener implements DialogInterface.OnCancelListener {

    final TvChannelsActivity activity;

    ChannelCancelDialogListener(TvChannelsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancel(DialogInterface pDialog) {
        activity.requester.cancelRequests(activity, true);
    }
}
