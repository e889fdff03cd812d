package de.zennolio;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

/**
 * When the dialog is cancelled, calls a on the requester obtained from AppUtils, passing the
 * activity.
 */
final class SettingsCancelListener2 implements DialogInterface.OnCancelListener {

    final SettingsActivity activity;

    SettingsCancelListener2(SettingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onCancel(DialogInterface pDialog) {
        // Uses the requester from AppUtils rather than a field of the activity.
        AppUtils.getHttpClient(activity).a(activity);
    }
}
