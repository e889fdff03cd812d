package de.zennolio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import de.zennolio.FilesActivity;
import de.zennolio.R;
import de.zennolio.RecordingsActivity;

/**
 * Connection values of the active profile, the shared HTTP client, the selection handed from one
 * screen to the next, and small text helpers.
 */
public final class AppUtils {

	private static AsyncHttpClient httpClient;
	private static String serviceRef;
	private static String serviceName;
	private static String streamService;
	private static String currentPath;

	private AppUtils() {
	}

	private static SharedPreferences connParams(Context context) {
		return new PreferenceWrapper(context, context.getSharedPreferences("conn_params", Context.MODE_PRIVATE));
	}

	private static String connParam(Context context, String field, String defValue) {
		SharedPreferences prefs = connParams(context);
		return prefs.getString(prefs.getString("aktuellesConnProfil", "") + field, defValue);
	}

	/** Sets the active profile's username and password, as they are stored now, as basic auth. */
	private static AsyncHttpClient withCredentials(Context context, AsyncHttpClient client) {
		client.setBasicAuth(connParam(context, "username", "root"), connParam(context, "password", ""));
		return client;
	}

	/**
	 * A new client that sends each URL as the caller encoded it: its own encoding would decode the
	 * URL first, and an encoded "&" in a query value would split the query.
	 */
	private static AsyncHttpClient newHttpClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(false);
		return client;
	}

	/**
	 * A new client that sends the active profile's username and password as basic auth.
	 */
	public static AsyncHttpClient createHttpClient(Context context) {
		return withCredentials(context, newHttpClient());
	}

	/**
	 * The client shared by the screens, made on first use; it sends the active profile's username and
	 * password as they are stored now.
	 */
	public static AsyncHttpClient getHttpClient(Context context) {
		if (httpClient == null) {
			httpClient = newHttpClient();
		}
		return withCredentials(context, httpClient);
	}

	/**
	 * Drops the shared client, so that changed settings apply to the next request.
	 */
	public static void refreshAppState() {
		httpClient = null;
	}

	/**
	 * The web interface's address, e.g. http://box:80.
	 */
	public static String getBaseUrl(Context context) {
		return connParam(context, "url", "http://hostname.or.ip") + ":" + connParam(context, "webif_port", "80");
	}

	/**
	 * The stream of the current stream service on the streaming port.
	 */
	public static String getStreamUrl(Context context) {
		return connParam(context, "url", "http://hostname.or.ip") + ":" + connParam(context, "streaming_port", "8001") + "/" + streamService;
	}

	public static void setServiceRef(String ref) {
		serviceRef = ref;
	}

	public static String getServiceRef() {
		return serviceRef;
	}

	public static void setServiceName(String name) {
		serviceName = name;
	}

	public static String getServiceName() {
		return serviceName;
	}

	public static void setStreamService(String service) {
		streamService = service;
	}

	public static void setCurrentPath(String path) {
		currentPath = path;
	}

	public static String getCurrentPath() {
		return currentPath;
	}

	public static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Encodes a tail such as "file?file=/a b.ts" for a URL, keeping / ? = and :.
	 */
	public static String encodePath(String path) {
		return urlEncode(path).replace("+", "%20").replace("%2F", "/").replace("%3F", "?").replace("%3D", "=")
				.replace("%3A", ":");
	}

	public static String unescapeXml(String text) {
		Matcher matcher = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			int code = Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16);
			matcher.appendReplacement(result, Matcher.quoteReplacement(new String(Character.toChars(code))));
		}
		matcher.appendTail(result);
		return result.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	public static void execute(AsyncTask task, Void[] params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
	}

	/**
	 * Shows the connection error; with finish set, the activity closes with the message.
	 */
	public static void handleError(final Context context, Throwable error, String response, boolean finish) {
		AlertDialog dialog = MessageHelper.showMessage(context, context.getText(R.string.conn_error));
		if (finish && context instanceof Activity) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					((Activity) context).finish();
				}
			});
		}
	}

	public static String getStorageRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String prepareFileName(String name) {
		return name.trim();
	}

	public static String toFileName(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * Asks, then deletes a recording or file on the receiver and reloads the list.
	 */
	public static void deleteFile(final Activity activity, final String path, String name) {
		new AlertDialog.Builder(activity).setTitle(name)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getHttpClient(activity).get(activity, getBaseUrl(activity) + "/web/moviedelete?sRef="
								+ urlEncode("1:0:0:0:0:0:0:0:0:0:" + path), new TextHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, String response) {
								String stateText = response.substring(response.indexOf("<e2statetext>") + "<e2statetext>".length(),
										response.indexOf("</e2statetext>"));
								if (response.contains("<e2state>True</e2state>")) {
									Toast.makeText(activity, stateText, Toast.LENGTH_LONG).show();
									if (activity instanceof RecordingsActivity) {
										((RecordingsActivity) activity).loadMovieList();
									} else if (activity instanceof FilesActivity) {
										((FilesActivity) activity).loadFiles();
									}
								} else {
									MessageHelper.showMessage(activity, stateText);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
								handleError(activity, error, response, false);
							}
						});
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
