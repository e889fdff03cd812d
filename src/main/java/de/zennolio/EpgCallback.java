/*
 * Receives the text answer of the EPG request. On success, the answer goes to
 * EpgActivity.showTimers unless the activity is finishing. On failure, AppUtils.handleError gets
 * the error and the body.
 */
package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.AppUtils;

final class EpgCallback extends TextHttpResponseHandler {

    final EpgActivity activity;

    EpgCallback(EpgActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        // A finishing activity is skipped, so no views are updated on a screen being closed.
        if (!activity.isFinishing()) {
            activity.showTimers(pResponse);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
