/*
 * Carries out a file-menu choice for one path. The choice is download, download while playing,
 * stream, or delete through AppUtils.deleteFile, which also gets the file's display name.
 */
package de.zennolio;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

final class FilesDialogClickListener implements DialogInterface.OnClickListener {

    final FilesActivity activity;
    private final String path;
    private final String name;

    FilesDialogClickListener(FilesActivity activity, String path, String name) {
        this.activity = activity;
        this.path = path;
        this.name = name;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped menu index; the cases must follow the menu's item order, and indexes
        // other than 0 to 3 do nothing.
        switch (which) {
        case 0:
            // The boolean passed to downloadFile says whether to play the file while it downloads.
            activity.downloadFile(path, false);
            break;

        case 1:
            activity.downloadFile(path, true);
            break;

        case 2:
            activity.streamFile(path);
            break;

        case 3:
            AppUtils.deleteFile(activity, path, name);
            break;
        }
    }
}
