/*
 * Handles the text answer of an audio-track request made while a progress dialog shows. Both
 * outcomes first dismiss that dialog. A success answer that contains a closing e2audiotrack tag is
 * handed whole to TvChannelsActivity.showAudioTracks, and any other success answer becomes the
 * no-audio-tracks message. A failed request shows the connection-error text.
 */
package de.zennolio;

import android.app.ProgressDialog;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.util.MessageHelper;

final class AudioTracksCallback extends TextHttpResponseHandler {

    final TvChannelsActivity activity;
    private final ProgressDialog progressDialog;

    AudioTracksCallback(TvChannelsActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, String pResponse) {
        progressDialog.dismiss();
        // Any other answer, including an empty one, counts as having no tracks.
        if (pResponse.contains("</e2audiotrack>")) {
            TvChannelsActivity.showAudioTracks(activity, pResponse);
        } else {
            MessageHelper.showMessage(activity, activity.getText(R.string.no_audio_tracks));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String pResponse, Throwable pError) {
        progressDialog.dismiss();
        MessageHelper.showMessage(activity, activity.getText(R.string.conn_error));
    }
}
