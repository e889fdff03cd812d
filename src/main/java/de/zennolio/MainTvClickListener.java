/*
 * Opens the bouquet list for TV. A service reference naming the bouquets.tv list and the localized
 * TV title are stored in AppUtils, and then TvBouquetsActivity starts; the radio button starts the
 * same activity with a different reference.
 */
package de.zennolio;

import android.content.Intent;
import android.view.View;

import de.zennolio.util.AppUtils;

final class MainTvClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainTvClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View pView) {
        AppUtils.setServiceRef("1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"bouquets.tv\" ORDER BY bouquet");
        AppUtils.setServiceName((String) activity.getText(R.string.tv));
        final Intent i = new Intent(activity, TvBouquetsActivity.class);
        activity.startActivity(i);
    }
}
