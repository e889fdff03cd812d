/*
 * Receives the HTTP events of a file download started by Downloader and applies them to that
 * Downloader's package-visible state. Byte counts are scaled into the progress dialog. Failures
 * are reported through AppUtils. On success the dialog is dismissed and a completion toast shown
 * while an activity is still alive. The wake lock is released once the transfer ends either way.
 */
package de.zennolio.download;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import android.widget.Toast;

import de.zennolio.R;
import de.zennolio.util.AppUtils;

import java.io.File;

final class DownloadCallback extends FileAsyncHttpResponseHandler {

	final Downloader downloader;

	/**
	 * The file handed to the superclass is where the response body is written, normally
	 * Downloader.targetFile.
	 */
	DownloadCallback(Downloader downloader, File file) {
		super(file);
		this.downloader = downloader;
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable exception, File file) {
		// Temporary downloads have no progress dialog
		if (downloader.progressDialog != null) {
			downloader.progressDialog.dismiss();
		}
		AppUtils.handleError(downloader.context, exception, Integer.toString(statusCode), false);
		downloader.wakeLock.release();
	}

	@Override
	public final void onProgress(long currentSize, long totalSize) {
		if (!downloader.tempOnly) {
			// Progress values are ints and temporary downloads have no dialog, hence the tempOnly
			// guard and the scaling: above 1 GiB sizes count MiB, above 1 MiB KiB, otherwise
			// bytes; e.g. a 3 GiB total gives max 3072.
			if (totalSize > (1024 * 1024 * 1024)) {
				downloader.progressDialog.setProgress((int) (currentSize / (1024 * 1024)));
				downloader.progressDialog.setMax((int) (totalSize / (1024 * 1024)));
			}
			else if (totalSize > (1024 * 1024)) {
				downloader.progressDialog.setProgress((int) (currentSize / (1024)));
				downloader.progressDialog.setMax((int) (totalSize / (1024)));
			}
			else {
				downloader.progressDialog.setProgress((int) (currentSize / 1));
				downloader.progressDialog.setMax((int) (totalSize / 1));
			}
		}
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, File file) {
		// The dialog is only touched while its activity is still running; silent downloads lose
		// their dialog but skip the toast.
		if (downloader.activity != null && !downloader.activity.isFinishing() && downloader.progressDialog != null) {
			downloader.progressDialog.dismiss();
			if (!downloader.silent) {
				Toast.makeText(downloader.context, downloader.context.getText(R.string.download_completed), Toast.LENGTH_LONG).show();
			}
		}
		// Released even when no activity is left, since startDownload acquired the lock before
		// sending the request.
		downloader.wakeLock.release();
	}
}
