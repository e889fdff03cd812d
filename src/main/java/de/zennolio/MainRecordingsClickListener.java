/*
 * Starts RecordingsActivity from the main screen without storing anything in AppUtils first,
 * unlike the TV, radio and files buttons.
 */
package de.zennolio;

import android.content.Intent;
import android.view.View;

final class MainRecordingsClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainRecordingsClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        final Intent i = new Intent(activity, RecordingsActivity.class);
        activity.startActivity(i);
    }
}
