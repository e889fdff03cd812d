package de.zennolio;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

/**
 * When the dialog is cancelled, cancels the requests that the requester obtained from AppUtils
 * sent for the activity.
 */
final class SendPowerStateCancelListener implements DialogInterface.OnCancelListener {

    final SettingsActivity activity;

    SendPowerStateCancelListener(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancel(DialogInterface pDialog) {
        // Uses the requester from AppUtils rather than a field of the activity.
        AppUtils.getHttpClient(activity).cancelRequests(activity, true);
    }
}
