/*
 * Drives TranscodingActivity under Robolectric against the receiver that ReceiverTest provides,
 * and checks the Intents the screen starts and the preferences it writes. Each test opens the
 * screen on a stream, presses its buttons, and reads either the next started activity from the
 * shadow or the message of the latest dialog. The tests cover four things: direct streaming with
 * each player's way of passing credentials, video links that arrive from other apps, the suffix
 * that transcoding settings add to the URL, and stored profiles.
 */
package de.zennolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.zennolio.download.NetworkInfoTask;
import de.zennolio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TranscodingTest extends ReceiverTest {

	/**
	 * Sets the stream service to a file request for the path before building, because the activity
	 * reads its stream from there; every call builds a new, fully set-up activity.
	 */
	private TranscodingActivity openOn(String path) {
		AppUtils.setStreamService("file?file=" + path);
		return Robolectric.buildActivity(TranscodingActivity.class).setup().get();
	}

	private static String message() {
		return message(latestDialog());
	}

	@Test
	public void streamWithoutTranscodingGivesThePlayerTheFileOnTheWebInterfaceWithCredentials() {
		// The space and the ampersand in the name test percent-encoding: fileUrl below expects %20
		// and %26, since a raw & would end the file parameter early.
		String path = new File(media, "movie/Finale & Elfmeter.ts").getPath();
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.parse("http://127.0.0.1:8001/file?file=" + path), "video/*");
		// Registers two players for a video VIEW. Kodi is expected as the default selection, and
		// position 1 is then MX Player, which the second half of the test selects.
		for (String[] app : new String[][] { { "Kodi", "org.xbmc.kodi" }, { "MX Player", "com.mxtech.videoplayer.ad" } }) {
			ResolveInfo player = new ResolveInfo();
			player.nonLocalizedLabel = app[0];
			player.activityInfo = new ActivityInfo();
			player.activityInfo.packageName = app[1];
			player.activityInfo.name = app[1] + ".Player";
			shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, player);
		}
		// The expected URL uses the receiver's web interface port, not the 8001 of the registered
		// Intent, and has the name encoded.
		String fileUrl = "http://127.0.0.1:" + receiver.getHttpPort() + "/file?file=" + path.replace(" ", "%20").replace("&", "%26");

		TranscodingActivity transcoding = openOn(path);
		assertEquals("Kodi", transcoding.playerSpinner.getSelectedItem());
		transcoding.findViewById(R.id.buttonStreamOhneTranscoding).performClick();
		Intent player = shadowOf(transcoding).getNextStartedActivity();
		assertEquals("org.xbmc.kodi.Player", player.getComponent().getClassName());
		// For Kodi the credentials go into the URL itself, after a | as Authorization=value with
		// the space written as %20, and the screen closes after handing over.
		assertEquals(fileUrl + "|Authorization=Basic%20cm9vdDpzZWNyZXQ=", player.getDataString());
		assertTrue(transcoding.isFinishing());

		transcoding = openOn(path);
		transcoding.playerSpinner.setSelection(1);
		transcoding.findViewById(R.id.buttonStreamOhneTranscoding).performClick();
		player = shadowOf(transcoding).getNextStartedActivity();
		assertEquals(fileUrl, player.getDataString());
		// MX Player gets the bare URL instead, with the header as a name/value pair in the
		// string-array extra named headers.
		assertArrayEquals(new String[] { "Authorization", "Basic cm9vdDpzZWNyZXQ=" }, player.getStringArrayExtra("headers"));
	}

	@Test
	public void videoLinkFromAnotherAppOpensTranscodingAndIsPlayedWithoutTranscoding() {
		String url = "http://localhost:9001/1:0:19:1111:22:1:C00000:0:0:0:";
		Intent view = new Intent(Intent.ACTION_VIEW);
		view.setDataAndType(Uri.parse(url), "video/*");
		// The manifest must route a video VIEW Intent from any app to TranscodingActivity itself.
		assertEquals(TranscodingActivity.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

		TranscodingActivity transcoding = Robolectric.buildActivity(TranscodingActivity.class, view).setup().get();
		assertEquals(url, transcoding.streamUrl);
		// No players are registered in this test, so the spinner holds only the default video
		// player entry.
		assertEquals(Arrays.asList(transcoding.getString(R.string.default_video_player)), transcoding.playerNames);
		transcoding.findViewById(R.id.buttonStreamOhneTranscoding).performClick();
		// a host that NetworkInfoTask has resolved is swapped for its address
		assertEquals(url.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress()),
				shadowOf(transcoding).getNextStartedActivity().getDataString());
	}

	@Test
	public void streamWithTranscodingAppendsTheSettings() {
		TranscodingActivity transcoding = openOn("/hdd/movie/rec.ts");
		assertEquals(transcoding.getString(R.string.default_video_player), transcoding.playerSpinner.getSelectedItem());
		transcoding.bitrateField.setText("2000000");
		transcoding.resolutionSpinner.setSelection(2);
		transcoding.aspectSpinner.setSelection(2);
		transcoding.framerateSpinner.setSelection(2);
		transcoding.interlacedSpinner.setSelection(1);
		transcoding.findViewById(R.id.buttonStreamMitTranscoding).performClick();
		Intent player = shadowOf(transcoding).getNextStartedActivity();
		// Each setting is joined with ? rather than &. For example, bitrate 2000000 is passed as
		// entered, resolution index 2 gives width 720 and height 576, aspect index 2 gives 2,
		// framerate index 2 gives 25000, and interlaced index 1 gives 1.
		assertEquals("http://127.0.0.1:8001/file?file=/hdd/movie/rec.ts?bitrate=2000000?width=720?height=576"
				+ "?aspectratio=2?framerate=25000?interlaced=1", player.getDataString());
		assertEquals("video/*", player.getType());
	}

	@Test
	public void transcodingProfilesAreSavedLoadedRenamedAndDeleted() {
		TranscodingActivity transcoding = openOn("/hdd/movie/rec.ts");
		String none = transcoding.getString(R.string.kein_profil_vorhanden);
		// Before any profile exists, load, rename and delete each answer with the no-profile
		// message instead of offering a list.
		for (int button : new int[] { R.id.buttonProfilLaden, R.id.buttonProfilUmbenennen, R.id.buttonProfilLoeschen }) {
			transcoding.findViewById(button).performClick();
			assertEquals(none, message());
		}

		transcoding.findViewById(R.id.buttonProfilSpeichern).performClick();
		// An empty name gets its own message; the key-set check further down shows it left no
		// profile behind.
		enterName("");
		assertEquals(transcoding.getString(R.string.kein_name_eingegeben), message());
		transcoding.bitrateField.setText("1000000");
		transcoding.findViewById(R.id.buttonProfilSpeichern).performClick();
		enterName("Fast");
		// The field is changed after saving so that the load below has to restore the saved
		// 1000000.
		transcoding.bitrateField.setText("3");
		transcoding.findViewById(R.id.buttonProfilLaden).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals("1000000", transcoding.bitrateField.getText().toString());

		transcoding.findViewById(R.id.buttonProfilUmbenennen).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		// Renaming a profile to the name it already has is refused.
		enterName("Fast");
		assertEquals(transcoding.getString(R.string.gleicher_name_eingegeben), message());
		transcoding.findViewById(R.id.buttonProfilUmbenennen).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		enterName("Quick");
		// After the rename, the current profile follows the new name, and settings are stored
		// under the profile name plus the setting, as in Quickbitrate.
		assertEquals("Quick", transcoding.paramsPrefs.getString("aktuellesProfil", null));
		assertEquals("1000000", transcoding.paramsPrefs.getString("Quickbitrate", null));
		// The profile store holds only the new name, so the rename does not leave the old one
		// behind.
		assertEquals("[Quick]", context.getSharedPreferences("profile", Context.MODE_PRIVATE).getAll().keySet().toString());

		transcoding.findViewById(R.id.buttonProfilLoeschen).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		// Deleting the only profile empties the store, and the label falls back to the no-profile
		// text.
		assertTrue(context.getSharedPreferences("profile", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(transcoding.getString(R.string.aktuelles_profil) + " " + transcoding.getString(R.string.kein_profil),
				((TextView) transcoding.findViewById(R.id.aktuellesProfil)).getText().toString());
	}
}
