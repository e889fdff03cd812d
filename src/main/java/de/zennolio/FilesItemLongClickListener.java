/*
 * Long-pressing a file row opens the options for the file at index position minus dirs.size().
 * Directory rows are ignored, but the press is still consumed.
 */
package de.zennolio;

import android.view.View;
import android.widget.AdapterView;

final class FilesItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final FilesActivity activity;

    FilesItemLongClickListener(FilesActivity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean onItemLongClick(AdapterView<?> pParent, View pView,
                                   int pPosition, long pId) {
        if (pPosition >= activity.dirs.size()) {
            activity.showFileOptions(activity.files.get(pPosition - activity.dirs.size()));
        }

        return true;
    }
}
