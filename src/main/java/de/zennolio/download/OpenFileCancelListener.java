/*
 * When the user dismisses the spinner, sets the flag that ends OpenFileTask's wait loop and stops
 * the download feeding it.
 */
package de.zennolio.download;

import android.content.DialogInterface;

final class OpenFileCancelListener implements DialogInterface.OnCancelListener {

	final OpenFileTask task;

	OpenFileCancelListener(OpenFileTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancelled = true;
		task.downloader.stop(false);
	}
}
