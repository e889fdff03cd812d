/*
 * Carries out the choice made in a channel menu for one service reference and name. The item index
 * picks one of four actions: zap the receiver to the service, zap and then pick an audio track,
 * start playback, or open EpgActivity for the service.
 */
package de.zennolio;

import android.content.DialogInterface;
import android.content.Intent;

import de.zennolio.util.AppUtils;

final class ChannelDialogClickListener implements DialogInterface.OnClickListener {

    final TvChannelsActivity activity;
    private final String serviceRef;
    private final String serviceName;

    ChannelDialogClickListener(TvChannelsActivity activity, String serviceRef, String serviceName) {
        this.activity = activity;
        this.serviceRef = serviceRef;
        this.serviceName = serviceName;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index, so these cases must follow the item order of the menu
        // this listener is attached to; any other index does nothing.
        switch (which) {
        case 0:
            // The boolean passed to zap says whether to select an audio track after a successful
            // zap.
            TvChannelsActivity.zap(activity, serviceRef, false);
            break;

        case 1:
            TvChannelsActivity.zap(activity, serviceRef, true);
            break;

        case 2:
            TvChannelsActivity.startPlayback(activity, serviceRef, serviceName);
            break;

        case 3:
            // The service is handed to EpgActivity through AppUtils rather than intent extras, so
            // both values are set before the activity starts.
            AppUtils.setServiceRef(serviceRef);
            AppUtils.setServiceName(serviceName);
            final Intent i = new Intent(activity, EpgActivity.class);
            activity.startActivity(i);
            break;
        }
    }
}
