/*
 * Handles the answer to a zap request. Both outcomes first close the progress dialog. An answer
 * containing e2state True counts as success: after a one-second wait, openEpg leads either to
 * TvChannelsActivity.readAudioTracks or to a success toast. Any other answer shows the zap-failed
 * message, and a failed request shows the connection error.
 */
package de.zennolio;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.MessageHelper;

final class ZapCallback extends TextHttpResponseHandler {

    final TvChannelsActivity activity;
    private final ProgressDialog progressDialog;
    /**
     * When true, a successful zap goes on to read the audio tracks instead of showing a toast.
     */
    private final boolean openEpg;

    ZapCallback(TvChannelsActivity activity, ProgressDialog progressDialog, boolean openEpg) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.openEpg = openEpg;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        progressDialog.dismiss();
        // The match is exact and case-sensitive, so "true" in lowercase or whitespace inside the
        // element counts as a failed zap.
        if (pResponse.contains("<e2state>True</e2state>")) {

            try {
                // The pause comes before reading the tracks or showing the toast; an interrupt
                // ends it early and the code goes on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // continue without the full delay
            }

            if (openEpg) {
                TvChannelsActivity.readAudioTracks(activity);
            } else {
                final Toast toast = Toast.makeText(activity, activity.getText(R.string.zap_successful), Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            MessageHelper.showMessage(activity, activity.getText(R.string.zap_failed));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        progressDialog.dismiss();
        MessageHelper.showMessage(activity, activity.getText(R.string.conn_error));
    }
}
