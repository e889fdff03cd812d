/*
 * Carries out a recording-menu choice for one reference. The choice is download, download and
 * play, transcode, expand the description in the long-pressed row, or delete. The row view and its
 * position are kept so that the expand choice changes exactly that row.
 */
package de.zennolio;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import de.zennolio.util.AppUtils;

final class RecordingsDialogClickListener implements DialogInterface.OnClickListener {

    final RecordingsActivity activity;
    private final String ref;
    private final View view;
    private final int position;
    private final String description;

    RecordingsDialogClickListener(RecordingsActivity activity, String ref, View view, int position, String description) {
        this.activity = activity;
        this.ref = ref;
        this.view = view;
        this.position = position;
        this.description = description;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped menu index; the cases must follow the menu's item order, and indexes
        // other than 0 to 4 do nothing.
        switch (which) {
        case 0:
            // The boolean passed to downloadRecording says whether to play the file while it
            // downloads.
            RecordingsActivity.downloadRecording(activity, ref, false);
            break;

        case 1:
            RecordingsActivity.downloadRecording(activity, ref, true);
            break;

        case 2:
            RecordingsActivity.startTranscoding(activity, ref);
            break;

        case 3:
            final TextView descriptionLabel = (TextView) view.findViewById(R.id.eventDescription);
            // The flag is stored by list position, so watchedFlags must have an entry at this
            // position.
            activity.watchedFlags.set(position, true);
            // Unlimited lines and no ellipsis show the whole description instead of a shortened
            // one.
            descriptionLabel.setMaxLines(Integer.MAX_VALUE);
            descriptionLabel.setEllipsize(null);
            break;

        case 4:
            // description is passed as the name of the entry to delete.
            AppUtils.deleteFile(activity, ref, description);
            break;
        }
    }
}
