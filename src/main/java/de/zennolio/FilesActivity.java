package de.zennolio;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import de.zennolio.adapter.FileListAdapter;
import de.zennolio.util.AppUtils;
import de.zennolio.util.DialogUtils;
import de.zennolio.util.MessageHelper;
import de.zennolio.util.PreferenceWrapper;
import de.zennolio.download.Downloader;
import de.zennolio.download.NetworkInfoTask;

/**
 * Activity for browsing the files of the set-top box.
 *
 */
public class FilesActivity extends BaseActivity {
	static final String TAG = FilesActivity.class.getName();
	private TextView titleView;
	ProgressBar progressBar;
	ListView listView;
	/**
	 * At most one download is tracked. downloadFile stops the previous one before replacing it.
	 */
	Downloader currentTask;

	// we distinguish between directories and files so that we can analyze clicks
	// on items and act depending on the type of item.
	List<String> dirs;
	/**
	 * dirs and files hold full paths. displayNames holds the shortened names shown in the list.
	 */
	List<String> files;
	List displayNames;

	// current path
	String currentPath;

	// http client
	private AsyncHttpClient httpClient;

	SharedPreferences prefs;

	/**
	 * A running download is stopped and its temporary files are removed before leaving.
	 */
	@Override
	public void onBackPressed() {
		if (currentTask != null) {
			currentTask.stop(true);
			currentTask.deleteTempFiles();
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show view
		setContentView(R.layout.listview);

		// get xtrend connection parameters
		prefs = new PreferenceWrapper(this, getSharedPreferences("conn_params", MODE_PRIVATE));

		// create http client for asynchronous communication
		httpClient = AppUtils.createHttpClient(this);

		// assign ui elements
		titleView = (TextView) findViewById(R.id.textViewTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listView);

		// get current path
		currentPath = AppUtils.getCurrentPath();
		if ("".equals(currentPath)) {
			titleView.setText(R.string.files);
		} else {
			titleView.setText(currentPath);
		}

		// delete temporary download files
		Downloader downloader = new Downloader(this, preferences, null, null, true, false);
		downloader.deleteTempFiles();

		// NetworkInfoTask supplies the hostname and IP address that downloadFile and streamFile
		// swap in their URLs.
		AppUtils.execute(new NetworkInfoTask(this), new Void[0]);

		// request view update
		loadFiles();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (currentTask != null) {
			currentTask.stop(true);
		}
		// Without a path there is nothing to browse, so the activity closes.
		if (currentPath == null) {
			finish();
		}
	}

	/**
	 * This method loads the files which are in the currentDir.
	 *
	 * @see    de.zennolio.FilesCallback
	 */
	public final void loadFiles() {
		// show progress only while the list is still empty
		if (listView.getChildAt(0) == null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String url2 = AppUtils.getBaseUrl(this) + "/web/mediaplayerlist?path=" + AppUtils.urlEncode(currentPath);
		httpClient.get(this, url2, new FilesCallback(this));
	}

	/**
	 * Parses the media player list xml and shows directories and files.
	 */
	void showFiles(String xmlString) {
		displayNames = new ArrayList<>();
		dirs = new ArrayList<>();
		files = new ArrayList<>();
		// Outside the root, "../" is added and sorted along with the other directories.
		if (!"".equals(currentPath)) {
			dirs.add("../");
		}
		if (xmlString.contains("</e2file>")) {
			// Each chunk is one entry. The regex strips the service reference prefix, so
			// "4097:0:0:0:0:0:0:0:0:0:/media/hdd/a.ts" becomes "/media/hdd/a.ts".
			for (String entry : xmlString.split("</e2file>\\s*<e2file>")) {
				// strip the service reference prefix to get the plain path
				String path = entry.substring(entry.indexOf("<e2servicereference>") + 20,
						entry.indexOf("</e2servicereference>")).replaceFirst("\\d+:0:0:0:0:0:0:0:0:0:", "");
				if ("True".equals(entry.substring(entry.indexOf("<e2isdirectory>") + 15,
						entry.indexOf("</e2isdirectory>")))) {
					// Skips duplicates, "None" and any directory that is a prefix of the current
					// path, which covers the current directory and its parents.
					if (!dirs.contains(AppUtils.unescapeXml(path)) && !"None".equals(path) && !currentPath.startsWith(path)) {
						dirs.add(AppUtils.unescapeXml(path));
					}
				} else if (!files.contains(AppUtils.unescapeXml(path))) {
					files.add(AppUtils.unescapeXml(path));
				}
			}
			Collections.sort(dirs);
			Collections.sort(files);
		}
		// displayNames lists all directories before all files, so a position below dirs.size() is
		// a directory.
		for (String dir : (List<String>) dirs) {
			if (!"".equals(currentPath)) {
				// Names are shown relative to the current path and end with a slash, so
				// "/media/hdd/movies" under "/media/hdd/" shows "movies/". replace removes every
				// occurrence, not just the prefix.
				String name = dir.replace(currentPath, "");
				if (!name.endsWith("/")) {
					name = name + "/";
				}
				displayNames.add(name);
			} else {
				displayNames.add(dir);
			}
		}
		for (String file : (List<String>) files) {
			displayNames.add(file.replace(currentPath, ""));
		}

		// remember the scroll position
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View firstChild = listView.getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		FileListAdapter adapter = new FileListAdapter(this, displayNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FilesItemClickListener(this));
		listView.setOnItemLongClickListener(new FilesItemLongClickListener(this));
		if (firstVisiblePosition < listView.getCount() - 1) {
			listView.setSelectionFromTop(firstVisiblePosition, top);
		} else {
			listView.setSelectionFromTop(listView.getCount() - 1, 0);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Downloads the given file and optionally plays it afterwards.
	 */
	void downloadFile(String file, boolean play) {
		String url = (AppUtils.getBaseUrl(this) + "/file?action=download&file=" + AppUtils.urlEncode(file))
				.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
		if (currentTask != null) {
			currentTask.stop(false);
		}
		currentTask = new Downloader(this, preferences, url, file, false, play);
		currentTask.start();
	}

	/**
	 * Streams the given file with an external player or via transcoding.
	 */
	void streamFile(String file) {
		String extension = file.contains(".") ? file.substring(file.lastIndexOf(".")) : "";
		// .ts and .stream files go through TranscodingActivity. Any other file is handed to an
		// external player.
		if (!extension.equals(".ts") && !extension.equals(".stream")) {
			try {
				String url = AppUtils.getBaseUrl(this) + "/file?file=" + AppUtils.urlEncode(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String playerUrl = url.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
				// Credentials come from keys prefixed with the current profile name, so profile
				// "home" reads "homeusername" and "homepassword".
				String credentials = prefs.getString(prefs.getString("aktuellesConnProfil", "") + "username", "")
						+ ":" + prefs.getString(prefs.getString("aktuellesConnProfil", "") + "password", "");
				// NO_WRAP keeps the encoded value on one line without a trailing newline, since it
				// is appended to the URL.
				String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
				// the player takes the basic auth header appended to the url
				String authUrl = playerUrl + "|Authorization=Basic%20" + encodedCredentials;
				// Extension matching is case-sensitive. Anything outside this audio list is opened
				// as video.
				if (!extension.equals(".mp3") && !extension.equals(".wav") && !extension.equals(".flac")
						&& !extension.equals(".ogg") && !extension.equals(".mp2") && !extension.equals(".aac")
						&& !extension.equals(".wma")) {
					intent.setDataAndType(Uri.parse(authUrl), "video/*");
				} else {
					intent.setDataAndType(Uri.parse(authUrl), "audio/*");
				}
				// startActivity throws when no app handles the URL. The catch then shows the
				// kein_video_player message.
				startActivity(intent);
			} catch (Exception e) {
				MessageHelper.showMessage(this, getText(R.string.kein_video_player));
			}
		} else {
			AppUtils.setStreamService("file?file=" + file);
			startActivity(new Intent(this, TranscodingActivity.class));
		}
	}

	/**
	 * Shows a dialog with the actions available for the given file.
	 */
	void showFileOptions(String file) {
		// The dialog reports the picked item by its position in this list, so reordering options
		// changes what each position means.
		List options = new ArrayList<>();
		options.add((String) getText(R.string.download));
		options.add((String) getText(R.string.download_and_play));
		options.add((String) getText(R.string.stream));
		options.add((String) getText(R.string.delete));
		String title;
		if (file.contains("/")) {
			title = file.substring(file.lastIndexOf("/") + 1);
		} else {
			title = file;
		}
		CharSequence[] items = (CharSequence[]) options.toArray(new CharSequence[options.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setItems(items, new FilesDialogClickListener(this, file, title));
		builder.create();
		DialogUtils.styleDialog(this, preferences, builder.show());
	}
}
