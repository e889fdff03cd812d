/*
 * Opens the bouquet list for radio. A service reference naming the bouquets.radio list and the
 * localized radio title are stored in AppUtils, and then TvBouquetsActivity starts.
 */
package de.zennolio;

import android.content.Intent;
import android.view.View;

import de.zennolio.util.AppUtils;

final class MainRadioClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainRadioClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        // Differs from the TV button's reference only in its third field and the bouquet file
        // name.
        AppUtils.setServiceRef("1:7:2:0:0:0:0:0:0:0:FROM BOUQUET \"bouquets.radio\" ORDER BY bouquet");
        AppUtils.setServiceName((String) activity.getText(R.string.radio));
        final Intent i = new Intent(activity, TvBouquetsActivity.class);
        activity.startActivity(i);
    }
}
