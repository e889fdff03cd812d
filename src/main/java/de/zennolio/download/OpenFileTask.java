/*
 * Waits in the background for a downloaded file to get its first bytes, then opens it in an
 * external player. onPreExecute shows a cancellable spinner, and waitForFile polls the
 * Downloader's target file once a second. onPostExecute starts either the given intent or an
 * ACTION_VIEW intent typed as audio or video by the file extension. The cancelled flag, set by
 * OpenFileCancelListener, ends the wait and skips opening.
 */
package de.zennolio.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import de.zennolio.R;
import de.zennolio.util.MessageHelper;

import java.io.File;

public class OpenFileTask extends AsyncTask {

	private static final String TAG = OpenFileTask.class.getName();

	private Context context;
	private Activity activity;
	private ProgressDialog progressDialog;
	private File file;
	Downloader downloader;
	boolean cancelled = false;
	private Intent intent;

	public OpenFileTask(Context context, Downloader downloader, Intent intent) {
		this.context = context;
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
		}
		this.downloader = downloader;
		file = downloader.getTargetFile();
		this.intent = intent;
		cancelled = false;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, null, context.getText(R.string.please_wait));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OpenFileCancelListener(this));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return waitForFile();
	}

	private Void waitForFile() {
		// At most 31 checks about a second apart, stopping early on cancel or once the file is
		// non-empty; the file is fetched again each time because the downloader can replace
		// targetFile.
		for (int i = 0; !cancelled && i <= 30; i++) {
			if (file == null || file.length() == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				file = downloader.getTargetFile();
			}
			else {
				break;
			}
		}

		// Wait one more second before opening the file
		if (!cancelled) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(final Object void0) {
		// View temp file with a player
		progressDialog.dismiss();

		// A non-Activity or finishing context opens nothing, though the spinner has already been
		// dismissed.
		if (activity != null && !activity.isFinishing()) {
			if (!cancelled) {
				// Still empty after the wait means the download delivered no data.
				if (file == null || file.length() == 0) {
					MessageHelper.showMessage(context, context.getText(R.string.download_failed));
					return;
				}

				Uri localUri = Uri.parse("file://" + file.getAbsolutePath());

				if (intent != null) {
					// A supplied intent is started unchanged, with the data Downloader set on it.
					context.startActivity(intent);
				}
				else {
					String extension = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf(".")) : "";
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, localUri);
						if (extension.equals(".mp3") || extension.equals(".wav") || extension.equals(".flac")
								|| extension.equals(".ogg") || extension.equals(".mp2")
								|| extension.equals(".aac") || extension.equals(".wma")) {
							intent.setDataAndType(localUri, "audio/*");
						}
						else {
							intent.setDataAndType(localUri, "video/*");
						}
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						MessageHelper.showMessage(context, context.getText(R.string.kein_video_player));
					}
				}
			}
		}
	}
}
