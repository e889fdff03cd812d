package de.zennolio;

import a.a.a.a.y;
import de.zennolio.util.AppUtils;

/**
 * Passes the recordings response to the activity unless it is finishing; failures go to
 * AppUtils.handleError.
 */
final class RecordingsCallback extends y {

    final RecordingsActivity activity;

    RecordingsCallback(RecordingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void a(String pResponse) {
        if (!activity.isFinishing()) {
            RecordingsActivity.parseRecordings(activity, pResponse);
        }
    }

    @Override
    public final void a(String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
