package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * Callback for the engine command to set an audio track.
 */
final class AudioTrackCallback extends TextHttpResponseHandler {

	/**
	 * The activity for which the callback is registered.
	 */
	final TvChannelsActivity activity;

	/**
	 * The progress dialog to be closed in case of success or failure.
	 */
	private final ProgressDialog progressDialog;

	/**
	 * Constructs an {@link AudioTrackCallback}.
	 * @param activity The activity for which the callback is registered.
	 * @param progressDialog The progress dialog to be closed when done.
	 */
	AudioTrackCallback(TvChannelsActivity activity, ProgressDialog progressDialog) {
		super();
		this.activity = activity;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Called when an audio track response has been received successfully.
	 * Closes the progress dialog and shows whether setting the audio
	 * track has succeeded.
	 * @param response The response as string.
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, String response) {
		// The dialog is dismissed first on both success and failure, so it never stays open.
		progressDialog.dismiss();
		// Success is detected by the substring "Success" anywhere in the response; anything else
		// is reported as a failure.
		if (response.contains("Success")) {
			Toast.makeText(activity, activity.getText(R.string.setting_audio_track_successful), Toast.LENGTH_LONG).show();
		} else {
			de.zennolio.util.MessageHelper.showMessage(activity, activity.getText(R.string.setting_audio_track_failed));
		}
	}
	
	/**
	 * Called when an HTTP request has failed.
	 * Closes the progress dialog and displays a connection error message.
	 * @param error The error message.
	 * @param throwable The Throwable giving the error details.
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
		// The progress dialog is dismissed before the error message is shown.
		progressDialog.dismiss();
		de.zennolio.util.MessageHelper.showMessage(activity, activity.getText(R.string.conn_error));
	}
}
