/*
 * Starts deleting the timer of one EPG event. The timer's begin and end are looked up by event id
 * in the adapter's timerStarts and timerEnds maps, and the delete button is disabled. It then
 * shows a cancelable spinner whose cancel listener aborts the context's requests, and sends a GET
 * to timerdelete with the URL-encoded service reference and those two values. The row views passed
 * in go to DeleteTimerCallback, which updates the row when the reply arrives.
 */
package de.zennolio.adapter;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.zennolio.R;
import de.zennolio.util.AppUtils;

final class DeleteTimerClickListener implements View.OnClickListener {

	private final String eventId;
	private final TextView eventTitleView;
	private final TextView eventDescriptionView;
	private final Button addButton;
	private final Button deleteButton;

	final EpgAdapter adapter;

	DeleteTimerClickListener(EpgAdapter adapter, String eventId, TextView eventTitleView, TextView eventDescriptionView, Button addButton, Button deleteButton) {
		this.adapter = adapter;

		this.eventId = eventId;
		this.eventTitleView = eventTitleView;
		this.eventDescriptionView = eventDescriptionView;
		this.addButton = addButton;
		this.deleteButton = deleteButton;
	}

	@Override
	public final void onClick(@SuppressWarnings("unused") View v) {

		// Read at click time from the maps shared with the adapter and its callbacks, not when the
		// row was bound.
		String timerStart = (String) adapter.timerStarts.get(eventId);		
		String timerEnd = (String) adapter.timerEnds.get(eventId);		

		deleteButton.setEnabled(false);

		// show a progress indicator dialog
		ProgressDialog progressDialog = ProgressDialog.show(adapter.context, null, adapter.context.getText(R.string.please_wait));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DeleteTimerCancelListener(adapter));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		AppUtils.getHttpClient(adapter.context).get(adapter.context, AppUtils.getBaseUrl(adapter.context) + "/web/timerdelete?sRef=" + AppUtils.urlEncode(adapter.serviceRef) + "&begin=" + timerStart + "&end=" + timerEnd, new DeleteTimerCallback(adapter, progressDialog, deleteButton, eventId, eventTitleView, eventDescriptionView, addButton));
	}

}
