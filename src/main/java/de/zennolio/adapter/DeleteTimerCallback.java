/*
 * Handles the reply to a timer-delete request sent by DeleteTimerClickListener. Like the add path,
 * it dismisses the dialog, re-enables the delete button and takes the e2statetext text. On an
 * e2state of True it also removes the event from the adapter's shared timerStarts and timerEnds
 * maps, restores the theme colours and swaps the delete button for the add button. The row then
 * matches what EpgAdapter.getView draws for an event without a timer. On failure it restores the
 * dialog and button and delegates to AppUtils.handleError.
 */
package de.zennolio.adapter;

import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.zennolio.util.AppUtils;
import de.zennolio.util.MessageHelper;

final class DeleteTimerCallback extends TextHttpResponseHandler {

	private final ProgressDialog progressDialog;
	private final Button deleteButton;
	private final String eventId;
	private final TextView eventTitleView;
	private final TextView eventDescriptionView;
	private final Button addButton;

	final EpgAdapter adapter;

	DeleteTimerCallback(EpgAdapter adapter, ProgressDialog progressDialog, Button deleteButton, String eventId, TextView eventTitleView, TextView eventDescriptionView, Button addButton) {
		this.adapter = adapter;

		this.progressDialog = progressDialog;
		this.deleteButton = deleteButton;
		this.eventId = eventId;
		this.eventTitleView = eventTitleView;
		this.eventDescriptionView = eventDescriptionView;
		this.addButton = addButton;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, String responseString) {

		// Returns before touching views when the context is missing, is not an Activity, or is
		// finishing.
		if (adapter.context == null || !(adapter.context instanceof Activity) || ((Activity) adapter.context).isFinishing()) {

			return;
		}

		// dismiss dialog
		this.progressDialog.dismiss();

		deleteButton.setEnabled(true);

		// get state text
		String stateText = responseString.substring(responseString.indexOf("<e2statetext>") + "<e2statetext>".length(), responseString.indexOf("</e2statetext>"));

		// success
		if (responseString.contains("<e2state>True</e2state>")) {

			Toast.makeText(adapter.context, stateText, Toast.LENGTH_LONG).show();

			// getView decides the red colouring and the button from timerStarts, so without these
			// removals a redrawn row would again look as if it had a timer.
			adapter.timerStarts.remove(eventId);
			adapter.timerEnds.remove(eventId);

			eventTitleView.setTextColor(adapter.titleColors);
			eventDescriptionView.setTextColor(adapter.descriptionColors);

			// show add button instead of delete button
			addButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);

		} else {

			MessageHelper.showMessage(adapter.context, stateText);
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String msg, Throwable error) {
		progressDialog.dismiss();
		deleteButton.setEnabled(true);
		AppUtils.handleError(adapter.context, error, msg, false);
	}

}
