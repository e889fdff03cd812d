/*
 * Stops the running download when the user cancels the progress dialog; passing false to stop
 * cancels it whether or not it is temporary.
 */
package de.zennolio.download;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {

	final Downloader downloader;

	DownloadCancelListener(Downloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		downloader.stop(false);
	}
}
