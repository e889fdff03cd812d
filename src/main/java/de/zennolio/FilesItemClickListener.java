/*
 * Handles a tap in the file-browser list. When the current path is not empty, row 0 acts as back.
 * Otherwise, rows below dirs.size() open that directory in a new FilesActivity, and later rows
 * stream the file whose index is the position minus dirs.size().
 */
package de.zennolio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import de.zennolio.util.AppUtils;

final class FilesItemClickListener implements AdapterView.OnItemClickListener {

    final FilesActivity activity;

    FilesItemClickListener(FilesActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemClick(AdapterView<?> pParent, View pView,
                                  int pPosition, long pId) {
        // Example: with a non-empty path, 3 dirs and a tap on row 4, row 4 is not below 3, so
        // files index 1 is streamed.
        if (!"".equals(activity.currentPath) && pPosition == 0) {
            activity.onBackPressed();
        } else {
            if (pPosition < activity.dirs.size()) {
                // The new directory is stored through AppUtils rather than in the intent, so it is
                // set before startActivity.
                AppUtils.setCurrentPath(activity.dirs.get(pPosition));
                final Intent i = new Intent(activity, FilesActivity.class);
                activity.startActivity(i);
            } else {
                activity.streamFile(activity.files.get(pPosition - activity.dirs.size()));
            }
        }
    }
}
