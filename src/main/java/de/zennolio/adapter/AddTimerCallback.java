/*
 * Handles the reply to a timer-add request sent by AddTimerClickListener. It dismisses the
 * progress dialog, re-enables the add button and takes the text between the e2statetext tags. When
 * the reply contains an e2state of True, that text is shown as a toast and an EpgActivity host is
 * asked to reload its timers; otherwise the text goes to MessageHelper.
 */
package de.zennolio.adapter;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.Toast;

import de.zennolio.EpgActivity;
import de.zennolio.util.AppUtils;
import de.zennolio.util.MessageHelper;

final class AddTimerCallback extends TextHttpResponseHandler {

	private final ProgressDialog progressDialog;
	private final Button button;

	final EpgAdapter adapter;

	AddTimerCallback(EpgAdapter adapter, ProgressDialog progressDialog, Button button) {
		this.adapter = adapter;

		this.progressDialog = progressDialog;
		this.button = button;

	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String responseString) {

		// Returns before touching any view when the context is missing, is not an Activity, or is
		// finishing.
		if (adapter.context == null || !(adapter.context instanceof Activity) || ((Activity) adapter.context).isFinishing()) {

			return;
		}

		// dismiss dialog
		this.progressDialog.dismiss();

		button.setEnabled(true);

		// get state text
		String stateText = responseString.substring(responseString.indexOf("<e2statetext>") + "<e2statetext>".length(), responseString.indexOf("</e2statetext>"));

		// success
		if (responseString.contains("<e2state>True</e2state>")) {

			Toast.makeText(adapter.context, stateText, Toast.LENGTH_LONG).show();

			// load timer list
			if (adapter.context instanceof EpgActivity) {
				((EpgActivity) adapter.context).loadTimers();
			}

		} else {

			MessageHelper.showMessage(adapter.context, stateText);
		}
	}

	/**
	 * On failure the dialog and button are restored the same way before AppUtils.handleError
	 * reports the error.
	 */
	@Override
	public final void onFailure(int statusCode, Header[] headers, String msg, Throwable error) {
		progressDialog.dismiss();
		button.setEnabled(true);
		AppUtils.handleError(adapter.context, error, msg, false);
	}

}
