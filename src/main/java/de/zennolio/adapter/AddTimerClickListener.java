/*
 * Starts adding a timer for one EPG event. On click it disables the add button so the request
 * can't be sent twice. It then shows a cancelable spinner whose cancel listener aborts the
 * context's requests, and sends a GET to timeraddbyeventid with the URL-encoded service reference
 * and the event id. AddTimerCallback later re-enables the button and closes the dialog.
 */
package de.zennolio.adapter;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import de.zennolio.R;
import de.zennolio.util.AppUtils;

final class AddTimerClickListener implements View.OnClickListener {

	private final Button addButton;
	private final String eventId;

	final EpgAdapter adapter;

	AddTimerClickListener(EpgAdapter adapter, String eventId, Button addButton) {

		this.adapter = adapter;

		this.eventId = eventId;
		this.addButton = addButton;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") View v) {

		addButton.setEnabled(false);

		// show a progress indicator dialog
		ProgressDialog progressDialog = ProgressDialog.show(adapter.context, null, adapter.context.getText(R.string.please_wait));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new AddTimerCancelListener(adapter));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		AppUtils.getHttpClient(adapter.context).get(adapter.context, AppUtils.getBaseUrl(adapter.context) + "/web/timeraddbyeventid?sRef=" + AppUtils.urlEncode(adapter.serviceRef) + "&eventid=" + eventId, new AddTimerCallback(adapter, progressDialog, addButton));
	}

}
