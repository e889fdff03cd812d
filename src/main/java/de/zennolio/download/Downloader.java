/*
 * Downloads one URL into a file under the storage root, named after the last path segment of a
 * source URL. start() builds the target path and either downloads at once or, when a non-temporary
 * file already exists, asks through ExistingFileDialogListener whether to overwrite, keep or
 * delete it, which then calls startDownload(). startDownload() shows a progress dialog for
 * non-temporary downloads, can launch OpenFileTask to play the growing file, holds a partial wake
 * lock and hands the request to DownloadCallback, which reads this object's fields. stop() and
 * deleteTempFiles() clean up afterwards.
 */
package de.zennolio.download;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;

import de.zennolio.R;
import de.zennolio.util.DialogUtils;
import de.zennolio.util.AppUtils;

import java.io.File;

public class Downloader {

	static final String TAG = Downloader.class.getName();

	private SharedPreferences prefs;
	private String url;
	String sourceUrl;
	File targetFile;
	String storageRoot;
	/**
	 * Temporary downloads switch to the temp subfolder in the constructor; deleteTempFiles removes
	 * that folder.
	 */
	String subDirectory = "/transcoding_for_xtrend";
	private File downloadDir;
	Context context;
	Activity activity;
	long fileLength;
	private AsyncHttpClient downloadEngine;
	private RequestHandle download;
	ProgressDialog progressDialog;
	PowerManager.WakeLock wakeLock;
	boolean tempOnly = false;
	private boolean playAfterDownload = false;
	private Intent playIntent;
	boolean silent = false;

	/**
	 * Only an Activity context sets activity, which DownloadCallback checks before dismissing its
	 * dialog and OpenFileTask checks before opening the file.
	 */
	public Downloader(Context context, SharedPreferences prefs, String url, String sourceUrl, boolean tempOnly,
			boolean playAfterDownload) {
		this.context = context;
		if (context != null && context instanceof Activity) {
			activity = (Activity) context;
		}
		this.prefs = prefs;
		this.url = url;
		this.sourceUrl = sourceUrl;
		this.tempOnly = tempOnly;
		this.playAfterDownload = playAfterDownload;
		playIntent = null;

		downloadEngine = AppUtils.createHttpClient(context);

		storageRoot = AppUtils.getStorageRoot();
		if (tempOnly) {
			subDirectory = "/transcoding_for_xtrend/temp";
		}
	}

	/**
	 * Must run after start() has set targetFile, because both the callback and OpenFileTask read
	 * it.
	 */
	final void startDownload() {
		if (!tempOnly) {
			// Set up progress dialog
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getText(R.string.downloading_to) + " " + storageRoot + subDirectory);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DownloadCancelListener(this));
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.setMax(1);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Theme values 1 and 2 swap in coloured progress bars; any other value keeps the
			// default drawable.
			if (prefs.getInt("theme", 0) == 1) {
				progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.redtheme_progress_horizontal_holo_dark));
			}
			else if (prefs.getInt("theme", 0) == 2) {
				progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.greentheme_progress_horizontal_holo_dark));
			}
			progressDialog.show();
		}

		if (playAfterDownload) {
			// Open player with partially downloaded file
			if (playIntent != null) {
				playIntent.setDataAndType(Uri.parse("file://" + targetFile.getAbsolutePath()), "video/*");
			}
			AppUtils.execute(new OpenFileTask(context, this, playIntent), new Void[0]);
		}

		// Acquire a wakelock
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running with the screen off; DownloadCallback
		// releases it on success or failure, and stop() releases it on cancel.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wakeLock.acquire();

		download = downloadEngine.get(url, new DownloadCallback(this, targetFile));
	}

	public final void start() {
		// Isolate filename
		downloadDir = new File(storageRoot + subDirectory);
		downloadDir.mkdirs();
		targetFile = new File(storageRoot + subDirectory + "/"
				+ AppUtils.toFileName(AppUtils.prepareFileName(sourceUrl.replaceFirst(".+\\/",""))));

		// length() is 0 for a missing file, so fileLength 0 means there is no earlier download to
		// ask about.
		fileLength = targetFile.length();

		if (tempOnly || fileLength == 0) {
			startDownload();
		}
		else {
			// File already exists - show dialog asking how to proceed
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setTitle(R.string.datei_vorhanden).setItems(R.array.datei_vorhanden_choice,
					new ExistingFileDialogListener(this));
			alertDialogBuilder.create();
			AlertDialog alertDialog = alertDialogBuilder.show();
			DialogUtils.styleDialog(context, prefs, alertDialog);
		}
	}

	public final void stop(boolean stopTempOnly) {
		// With stopTempOnly true only a temporary download is cancelled and a visible one keeps
		// running; with false any download is cancelled.
		if (download != null && (!stopTempOnly || (stopTempOnly && tempOnly))) {
			download.cancel(true);
			// The held check avoids releasing a lock that the callback has already released.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	public final void deleteTempFiles() {
		File tempDir = new File(storageRoot + "/transcoding_for_xtrend/temp");
		if (tempDir.exists() && tempDir.isDirectory()) {
			// Only direct entries are deleted, and the directory delete succeeds only once it is
			// empty.
			File[] tempFiles = tempDir.listFiles();
			for (File file : tempFiles) {
				file.delete();
			}
			tempDir.delete();
		}
	}

	public final File getTargetFile() {
		return targetFile;
	}
}
