/*
 * Receives the text answer of the recordings-list request. On success, the answer goes to
 * RecordingsActivity.parseRecordings unless the activity is finishing. On failure,
 * AppUtils.handleError gets the error and the body.
 */
package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.AppUtils;

final class RecordingsCallback extends TextHttpResponseHandler {

    final RecordingsActivity activity;

    RecordingsCallback(RecordingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        // A finishing activity is skipped, so parsing does not fill a screen being closed.
        if (!activity.isFinishing()) {
            RecordingsActivity.parseRecordings(activity, pResponse);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
