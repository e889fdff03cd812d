package de.zennolio;

import a.a.a.a.y;
import de.zennolio.util.AppUtils;

/**
 * Passes the file listing to the activity unless the activity is finishing.
 */
final class FilesCallback extends y {

    final FilesActivity activity;

    FilesCallback(FilesActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void a(String pResponse) {
        if (!activity.isFinishing()) {
            activity.showFiles(pResponse);
        }
    }

    @Override
    public final void a(String pResponse, Throwable pError) {
        AppUtils.handleError(activity, pError, pResponse, true);
    }
}
