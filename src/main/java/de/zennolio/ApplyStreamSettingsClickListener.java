package de.zennolio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * OnClickListener for the 'Apply stream settings' button.
 */
final class ApplyStreamSettingsClickListener implements View.OnClickListener {

	/**
	 * The activity for which the listener is registered.
	 */
	final TranscodingActivity activity;

	/**
	 * Constructs a {@link ApplyStreamSettingsClickListener}.
	 * @param activity The activity for which the listener is registered.
	 */
	ApplyStreamSettingsClickListener(TranscodingActivity activity) {
		this.activity = activity;
	}
	
	/**
	* Called when the 'Apply stream settings' button has been clicked.
	* Saves the stream settings, appends them to the stream URL and
	* plays the stream in the chosen video app.
	* @param view The view that has been clicked.
	*/
	@Override
	public final void onClick(View view) {
		SharedPreferences.Editor editor = activity.paramsPrefs.edit();

		// ...name of selected video app
		String videoAppName = String.valueOf(activity.playerSpinner.getSelectedItem());
		editor.putString("videoAppName", videoAppName);

		// ...and bitrate
		String bitrate = activity.bitrateField.getText().toString();
		// Settings are stored under the current profile name as a prefix, e.g. "Profil 1bitrate";
		// with no profile the key is just "bitrate".
		editor.putString(activity.paramsPrefs.getString("aktuellesProfil", "") +"bitrate", bitrate);

		// An empty bitrate stays empty and is left out of the URL, while the other parameters are
		// always appended.
		if (bitrate != null && !"".equals(bitrate)) {
			// Every parameter starts with "?" rather than "&", so the server has to accept that
			// form.
			bitrate = "?bitrate=" +bitrate;
		}

		// ...resolution
		String resolution = String.valueOf(activity.resolutionSpinner.getSelectedItem());
		editor.putInt(activity.paramsPrefs.getString("aktuellesProfil", "") +"resolution",
				activity.resolutionSpinner.getSelectedItemPosition());
		// Expects "WIDTHxHEIGHT", e.g. "1280x720" gives width 1280 and height 720; an entry
		// without "x" throws, and no catch block is reached.
		String width = "?width=" +resolution.substring(0, resolution.indexOf("x"));
		String height = "?height=" +resolution.substring(resolution.indexOf("x")+1);

		// ...aspect ratio
		String aspectRatio = Integer.toString(activity.aspectSpinner.getSelectedItemPosition());
		editor.putString(activity.paramsPrefs.getString("aktuellesProfil", "") +"aspect", aspectRatio);
		// The aspect ratio and interlace values go into the URL as spinner positions, not as
		// labels.
		aspectRatio = "?aspectratio=" +aspectRatio;

		// ...framerate
		String framerate = Integer.toString(activity.framerateSpinner.getSelectedItemPosition());
		editor.putString(activity.paramsPrefs.getString("aktuellesProfil", "") +"framerate", framerate);
		// The framerate is sent as the label with its dots removed, e.g. "29.97" becomes "2997",
		// while the stored value is the position.
		framerate = "?framerate=" +String.valueOf(activity.framerateSpinner.getSelectedItem()).replace(".", "");

		// ...interlaced/noninterlaced
		String interlaced = Integer.toString(activity.interlacedSpinner.getSelectedItemPosition());
		editor.putString(activity.paramsPrefs.getString("aktuellesProfil", "") +"interlaced", interlaced);
		interlaced = "?interlaced=" +interlaced;

		// All settings are committed together before the URL is built.
		editor.commit();

		// These steps run in order: decode colons, strip the trailing "&name=..." part, append the
		// new parameters, then swap the host for the IP.
		activity.streamUrl = activity.streamUrl.replace("%3A", ":");
		// Everything from the first "&name=" to the end is dropped, so parameters after it are
		// lost too.
		activity.streamUrl = activity.streamUrl.replaceFirst("&name=.*$", "");
		// streamUrl is changed in place, so pressing the button again appends the parameters a
		// second time.
		activity.streamUrl = activity.streamUrl + bitrate +width +height +aspectRatio +framerate +interlaced;
		activity.streamUrl = activity.streamUrl.replace(de.zennolio.download.NetworkInfoTask.getHostname(), de.zennolio.download.NetworkInfoTask.getIpAddress());

		// The player lists are indexed in parallel through playerNames, so a name that is missing
		// makes get() throw outside the try block.
		String selectedPackage = (String) activity.playerPackages.get(activity.playerNames.indexOf(videoAppName));
		try {
			Intent mPlayVideo = new Intent(Intent.ACTION_VIEW);
			mPlayVideo.setDataAndType(Uri.parse(activity.streamUrl), "video/*");
			// Set package and activity if selected player is not the system default video player
			if (!("".equals(selectedPackage))) {
				mPlayVideo.setClassName(selectedPackage, (String) activity.playerActivities.get(activity.playerNames.indexOf(videoAppName)));
			}
			activity.startActivity(mPlayVideo);
			// The activity finishes only after the start succeeded; any failure shows the "no
			// video player" message and the screen stays.
			activity.finish();
		} catch (Exception e) {
			de.zennolio.util.MessageHelper.showMessage(activity, activity.getText(R.string.kein_video_player));
		}
	}
}
