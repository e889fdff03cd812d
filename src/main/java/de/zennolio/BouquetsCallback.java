package de.zennolio;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Callback for the HTTP request to get the list of bouquets.
 */
final class BouquetsCallback extends TextHttpResponseHandler {
	
	/**
	 * The activity for which the callback is registered.
	 */
	final TvBouquetsActivity activity;
	
	/**
	 * Constructs a {@link BouquetsCallback}.
	 * @param activity The activity for which the callback is registered.
	 */
	BouquetsCallback(TvBouquetsActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Called when a bouquet response has been received successfully.
	 * Invokes the {@link TvBouquetsActivity#showServices}
	 * as long as the activity still exists.
	 * @param response The response as string.
	 */
	@Override
	public final void onSuccess(int statusCode, Header[] headers, String response) {
		// A response can arrive after the user has left the screen; skipping it then avoids
		// updating a finishing activity.
		if (!activity.isFinishing()) {
			TvBouquetsActivity.showServices(activity, response);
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
