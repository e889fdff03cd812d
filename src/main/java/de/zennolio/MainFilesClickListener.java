/*
 * Opens the file browser at its root: the current path in AppUtils is reset to the empty string
 * before FilesActivity starts.
 */
package de.zennolio;

import android.content.Intent;
import android.view.View;

import de.zennolio.util.AppUtils;

final class MainFilesClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainFilesClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        AppUtils.setCurrentPath("");
        final Intent i = new Intent(activity, FilesActivity.class);
        activity.startActivity(i);
    }
}
