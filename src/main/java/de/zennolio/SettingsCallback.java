/*
 * Handles the answer to saving settings for a profile. On success, unless the activity is
 * finishing, the progress dialog closes and sendPowerState continues with the same profile name.
 * On failure, the dialog closes and AppUtils.handleError reports the error with false as its last
 * argument.
 */
package de.zennolio;

import android.app.ProgressDialog;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.AppUtils;

final class SettingsCallback extends TextHttpResponseHandler {

    final SettingsActivity activity;
    private final ProgressDialog progressDialog;
    private final String profileName;

    SettingsCallback(SettingsActivity activity, ProgressDialog progressDialog, String profileName) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.profileName = profileName;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        // When the activity is finishing, the dialog is left as it is and the power-state step is
        // skipped.
        if (!activity.isFinishing()) {
            progressDialog.dismiss();
            activity.sendPowerState(profileName);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        progressDialog.dismiss();
        AppUtils.handleError(activity, pError, pResponse, false);
    }
}
