package de.zennolio;

import a.a.a.a.y;
import de.zennolio.util.AppUtils;

/**
 * Passes the EPG response to the activity unless the activity is finishing.
 */
final class EpgCallback extends y {

    final EpgActivity activity;

    EpgCallback(EpgActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void a(String pResponse) {
        // Skips the UI update when the activity is closing, since its views may be gone.
        if (!activity.isFinishing()) {
            activity.showTimers(pResponse);
        }
    }

    @Override
    public final void a(String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
