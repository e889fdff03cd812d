package de.zennolio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

/**
* OnClickListener for the button which makes the video app
* play the video directly.
*/
final class PlayVideoClickListener implements View.OnClickListener {

	/**
	* The activity for which the listener is registered.
	*/
	final TranscodingActivity activity;

	/**
	* Constructs a {@link PlayVideoClickListener}.
	* @param activity The activity for which the listener is registered.
	*/
	PlayVideoClickListener(TranscodingActivity activity) {
		this.activity = activity;
	}
	
	/**
	* Called when the Play button has been clicked.
	* Plays the video in the chosen video app.
	* @param view The view that has been clicked.
	*/
	@Override
	public final void onClick(View view) {
		SharedPreferences.Editor editor = activity.paramsPrefs.edit();
		// ...name of selected video app
		String videoAppName = String.valueOf(activity.playerSpinner.getSelectedItem());
		// The chosen player is remembered even if launching it fails below.
		editor.putString("videoAppName", videoAppName);
		editor.commit();
		
		// The three player lists are indexed in parallel through playerNames; a name that is
		// missing gives -1 and makes get() throw before the try block.
		String selectedPackage = (String) activity.playerPackages.get(activity.playerNames.indexOf(videoAppName));
		
		String baseUrl = "";
		String authorization = "";
		
		try {
			Intent mPlayVideo = new Intent(Intent.ACTION_VIEW);
			
			// Set package and activity if selected player is not the system default video player
			if (!("".equals(selectedPackage))) {
				mPlayVideo.setClassName(selectedPackage, (String) activity.playerActivities.get(activity.playerNames.indexOf(videoAppName)));
			}
			
		// Only default URLs that point at a file are rebuilt against the base path with
		// credentials; every other URL is played with just the host swap.
		if (activity.usingDefaultUrl && activity.streamUrl.contains("file?file=")) {
			baseUrl = de.zennolio.util.AppUtils.getBaseUrl(activity);
			// Keeps everything from "file?file=" onward and drops the original host and path,
			// which are replaced by baseUrl.
			String strippedUrl = activity.streamUrl.substring(activity.streamUrl.indexOf("file?file="));
			strippedUrl = de.zennolio.util.AppUtils.encodePath(strippedUrl);
			String url = baseUrl +"/" +strippedUrl;
			// Swaps the hostname for the resolved IP address, which is more than the player may be
			// able to resolve.
			url = url.replace(de.zennolio.download.NetworkInfoTask.getHostname(), de.zennolio.download.NetworkInfoTask.getIpAddress());
			// Credentials are stored under the current connection profile name plus "username" or
			// "password"; when nothing is stored, both are empty.
			String headerUserName = activity.connPrefs.getString(activity.connPrefs.getString("aktuellesConnProfil",  "") +"username", "");
			String headerPassword = activity.connPrefs.getString(activity.connPrefs.getString("aktuellesConnProfil",  "") +"password", "");
			
			// Pass the credentials for the web server to the player
			authorization = headerUserName +":" +headerPassword;
			// NO_WRAP keeps the Base64 on one line so it can go into a header or a URL.
			String base64EncodedCredentials = Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);
			// Kodi reads request headers appended after "|" in the URL; "%20" stands for the space
			// after "Basic".
			if ("org.xbmc.kodi".equals(selectedPackage)) { // Kodi needs credentials to be supplied via URL
				url = url +"|Authorization=Basic%20" +base64EncodedCredentials;
			} else if ("com.mxtech.videoplayer.pro".equals(selectedPackage) || "com.mxtech.videoplayer.ad".equals(selectedPackage)) {
				String[] headers = new String[]{"Authorization",
				"Basic " +base64EncodedCredentials};
				// The MX Player packages take headers as a flat name, value array in the "headers"
				// extra; other players get no credentials.
				mPlayVideo.putExtra("headers", headers);
			}
			mPlayVideo.setDataAndType(Uri.parse(url), "video/*");
			activity.startActivity(mPlayVideo);
			// The activity finishes only after the start succeeded; a failure jumps to the catch
			// block and the screen stays open.
			activity.finish();
		} else {
			activity.streamUrl = activity.streamUrl.replace(de.zennolio.download.NetworkInfoTask.getHostname(), de.zennolio.download.NetworkInfoTask.getIpAddress());
			// The encoded colon "%3A" is decoded back to ":" so the player gets a plain URL.
			mPlayVideo.setDataAndType(Uri.parse(activity.streamUrl.replace("%3A", ":")), "video/*");
			activity.startActivity(mPlayVideo);
			activity.finish();
		}
	} catch (Exception e) {
		de.zennolio.util.MessageHelper.showMessage(activity, activity.getText(R.string.kein_video_player));
	}
}
}
