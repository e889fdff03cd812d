package de.zennolio.adapter;

import android.content.DialogInterface;

import de.zennolio.util.AppUtils;

/**
 * Runs when the user dismisses the progress dialog. It hands the adapter context to the HTTP
 * client's cancelRequests.
 */
final class AddTimerCancelListener implements DialogInterface.OnCancelListener {

	final EpgAdapter adapter;

	AddTimerCancelListener(EpgAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCancel(@SuppressWarnings("unused") DialogInterface dialog) {

		AppUtils.getHttpClient(adapter.context).cancelRequests(adapter.context, true);
	}

}
