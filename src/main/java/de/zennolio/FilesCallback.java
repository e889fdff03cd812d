/*
 * Receives the text answer of the file-list request. On success, the answer goes to
 * FilesActivity.showFiles unless the activity is finishing. On failure, AppUtils.handleError gets
 * the error and the body.
 */
package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.AppUtils;

final class FilesCallback extends TextHttpResponseHandler {

    final FilesActivity activity;

    FilesCallback(FilesActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        // A finishing activity is skipped, so no list is filled on a screen being closed.
        if (!activity.isFinishing()) {
            activity.showFiles(pResponse);
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
