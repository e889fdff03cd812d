package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Callback for the HTTP request to get the list of channels.
 */
final class ChannelsCallback extends TextHttpResponseHandler {

	/**
	 * The activity for which the callback is registered.
	 */
	final TvChannelsActivity activity;

	/**
	 * Constructs a {@link ChannelsCallback}.
	 * @param activity The activity for which the callback is registered.
	 */
	ChannelsCallback(TvChannelsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Called when a channels response has been received successfully.
	 * Invokes the {@link TvChannelsActivity#parseServiceList}
	 * as long as the activity still exists.
	 * @param response The response as string.
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, String response) {
		// A response can arrive after the user has left the screen; skipping it then avoids
		// updating a finishing activity.
		if (!activity.isFinishing()) {
			TvChannelsActivity.parseServiceList(activity, response);
		}
	}

	/**
	 * Called when an HTTP request has failed.
	 * Invokes the AppUtils.handleError() method to display an error message.
	 * @param error The error message to be displayed.
	 * @param throwable The Throwable giving the error details.
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
		// The last argument is passed as true; how it is used is left to AppUtils.handleError.
		de.zennolio.util.AppUtils.handleError(activity, throwable, error, true);
	}
}
