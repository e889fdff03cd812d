package de.zennolio.adapter;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

/**
 * Runs when the user dismisses the delete progress dialog. It hands the adapter context to the
 * HTTP client's cancelRequests.
 */
final class DeleteTimerCancelListener implements DialogInterface.OnCancelListener {

	final EpgAdapter adapter;

	DeleteTimerCancelListener(EpgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {

		AppUtils.getHttpClient(adapter.context).cancelRequests(adapter.context, true);
	}

}
