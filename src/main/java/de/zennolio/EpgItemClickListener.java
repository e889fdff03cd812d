/*
 * Expands a tapped EPG row. It marks the row in eventFlags and shows the row's description. It
 * then shows either the add-timer button or the delete-timer button, depending on whether
 * eventTimerStartMap has a start entry for that row's event id.
 */
package de.zennolio;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

final class EpgItemClickListener implements AdapterView.OnItemClickListener {

    final EpgActivity activity;

    EpgItemClickListener(EpgActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemClick(AdapterView<?> pParent, View pView,
                                  int pPosition, long pId) {
        final TextView descriptionLabel = (TextView) pView.findViewById(R.id.eventDescription);
        final Button addTimerButton = (Button) pView.findViewById(R.id.buttonAddTimer);
        final Button deleteTimerButton = (Button) pView.findViewById(R.id.buttonDeleteTimer);
        // eventFlags and eventIds are indexed by list position, so both must have an entry for
        // every row.
        activity.eventFlags.set(pPosition, true);
        descriptionLabel.setVisibility(View.VISIBLE);
        // A null lookup means no timer start is known for this event, so only adding is offered;
        // otherwise only deleting is offered.
        if (activity.eventTimerStartMap.get(activity.eventIds.get(pPosition)) == null) {
            addTimerButton.setVisibility(Button.VISIBLE);
            deleteTimerButton.setVisibility(Button.GONE);
        } else {
            addTimerButton.setVisibility(Button.GONE);
            deleteTimerButton.setVisibility(Button.VISIBLE);
        }
    }
}
