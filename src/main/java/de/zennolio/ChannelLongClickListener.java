package de.zennolio;

import android.view.View;
import android.widget.AdapterView;

import de.zennolio.channel.Channel;
import de.zennolio.util.MessageHelper;

/**
 * Long-press on a channel row: opens the channel menu (zap, zap and audio track, stream, EPG), or
 * shows a message when the channel cannot be played.
 */
final class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {

    final TvChannelsActivity activity;

    ChannelLongClickListener(TvChannelsActivity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean onItemLongClick(AdapterView<?> pParent, View pView,
                                   int pPosition, long pId) {
        // Guards against a position past the reference list, such as a header or footer row; such
        // presses are still consumed.
        if (pPosition < activity.serviceReferences.size()) {
            String clickedServiceRef = activity.serviceReferences.get(pPosition);
            Channel channel = activity.channelsByReference.get(clickedServiceRef);
            if (channel != null) {
                String displayName = channel.serviceName;
                // Under this reference prefix the menu is titled with the activity's current
                // service name, not the channel's own name.
                if (activity.serviceReference.startsWith("1:134:1:0:0:0:0:0:0:0:")) {
                    clickedServiceRef = activity.serviceReferences.get(pPosition);
                    displayName = activity.serviceName;
                }

                if (channel.playable) {
                    TvChannelsActivity.showChannelOptions(activity, clickedServiceRef, displayName);
                } else {
                    MessageHelper.showMessage(activity, activity.getText(R.string.service_not_playable));
                }
            }
        }

        // Always returns true so the long press never also fires a normal click.
        return true;
    }
}
