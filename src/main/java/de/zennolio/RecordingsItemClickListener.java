/*
 * A tap on a recording starts transcoding it. Either of two fixed prefixes is first removed from
 * the row's service reference; for example, "4097:0:0:0:0:0:0:0:0:0:abc" becomes "abc".
 */
package de.zennolio;

import android.view.View;
import android.widget.AdapterView;

final class RecordingsItemClickListener implements AdapterView.OnItemClickListener {

    final RecordingsActivity activity;

    RecordingsItemClickListener(RecordingsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemClick(AdapterView<?> pParent, View pView,
                                  int pPosition, long pId) {
        RecordingsActivity.startTranscoding(activity, activity.serviceReferences.get(pPosition)
                .replace("1:0:0:0:0:0:0:0:0:0:", "")
                .replace("4097:0:0:0:0:0:0:0:0:0:", ""));
    }
}
