/*
 * Long-pressing a recording opens its options. The reference is stripped of the same two prefixes
 * as on a tap, and the event title, row view and position are passed along; the press is consumed.
 */
package de.zennolio;

import android.view.View;
import android.widget.AdapterView;

final class RecordingsItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final RecordingsActivity activity;

    RecordingsItemLongClickListener(RecordingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean onItemLongClick(AdapterView<?> pParent, View pView,
                                   int pPosition, long pId) {
        // serviceReferences and eventTitles are read at the same position, so the two lists must
        // stay aligned.
        RecordingsActivity.showRecordingOptions(activity,
                activity.serviceReferences.get(pPosition)
                        .replace("1:0:0:0:0:0:0:0:0:0:", "")
                        .replace("4097:0:0:0:0:0:0:0:0:0:", ""),
                activity.eventTitles.get(pPosition), pView, pPosition);

        return true;
    }
}
