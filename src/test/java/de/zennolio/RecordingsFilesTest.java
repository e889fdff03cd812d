package de.zennolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import de.zennolio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RecordingsFilesTest extends ReceiverTest {

	private File film;
	private File news;
	private File docs;
	private File song;

	@Before
	public void fillMedia() throws Exception {
		film = write("movie/20261212 2015 - Channel One HD - Evening Film.ts", "film bytes");
		news = write("movie/20261211 0900 - News 24 - Morning & Weather.ts", "news");
		docs = write("movie/20261211 2000 - Docs HD - Deep Sea.mkv", "docs");
		// a stream recording's file time is its end, as the receiver reports it
		docs.setLastModified(new java.text.SimpleDateFormat("yyyyMMdd HHmm").parse("20261211 2045").getTime());
		song = write("music/song.mp3", "la la la");
	}

	private File write(String path, String content) throws Exception {
		File file = new File(media, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static File downloaded(String name) {
		return new File(AppUtils.getStorageRoot() + "/transcoding_for_xtrend/" + name);
	}

	private RecordingsActivity openRecordings() {
		RecordingsActivity recordings = fromMain(R.id.recordings, RecordingsActivity.class);
		loaded(recordings);
		return recordings;
	}

	@Test
	public void recordingsAreListedAndATapOpensTranscoding() throws Exception {
		write("movie/20261210 1800 - Radio Classic.mp2", "radio");
		RecordingsActivity recordings = openRecordings();
		ListView list = list(recordings);
		assertEquals(4, list.getCount());
		assertEquals("20261210 1800 - Radio Classic.mp2", text(row(list, 3), R.id.eventTitle));
		assertEquals("Evening Film", text(row(list, 0), R.id.eventTitle));
		assertEquals("12.12. 20:15 Channel One HD", text(row(list, 0), R.id.timeAndServiceName));
		assertEquals("Deep Sea.mkv", text(row(list, 1), R.id.eventTitle));
		assertEquals("11.12. 20:00 Docs HD", text(row(list, 1), R.id.timeAndServiceName));
		assertEquals("45:00", text(row(list, 1), R.id.eventLength));
		assertEquals("Morning & Weather", text(row(list, 2), R.id.eventTitle));

		tap(list, 0);
		TranscodingActivity transcoding = startNext(recordings, TranscodingActivity.class);
		assertEquals("http://127.0.0.1:8001/file?file=" + film.getPath(), transcoding.streamUrl);
	}

	@Test
	public void recordingMenuDownloadsStreamsExpandsAndDeletes() throws Exception {
		RecordingsActivity recordings = openRecordings();
		ListView list = list(recordings);
		longPress(list, 0);
		assertArrayEquals(new String[] { "Download", "Download and play", "Stream", "Show full description", "Delete" },
				items(latestDialog()));
		shadowOf(latestDialog()).clickOnItem(0);
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(recordings.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
		assertEquals("film bytes", new String(Files.readAllBytes(downloaded(film.getName()).toPath()), StandardCharsets.UTF_8));

		longPress(list, 0);
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(recordings.getString(R.string.datei_vorhanden), shadowOf(latestDialog()).getTitle().toString());
		shadowOf(latestDialog()).clickOnItem(1);
		waitFor(() -> shadowOf(recordings).peekNextStartedActivity() != null);
		Intent player = shadowOf(recordings).getNextStartedActivity();
		assertEquals("file://" + downloaded(film.getName()).getAbsolutePath(), player.getDataString());
		assertEquals("video/*", player.getType());
		assertTrue(downloaded("20261212 2015 - Channel One HD - Evening Film (1).ts").isFile());

		longPress(list, 0);
		shadowOf(latestDialog()).clickOnItem(2);
		assertEquals(TranscodingActivity.class.getName(), shadowOf(recordings).getNextStartedActivity().getComponent().getClassName());

		longPress(list, 2);
		shadowOf(latestDialog()).clickOnItem(3);
		assertEquals(Integer.MAX_VALUE, ((TextView) row(list, 2).findViewById(R.id.eventDescription)).getMaxLines());

		longPress(list, 2);
		shadowOf(latestDialog()).clickOnItem(4);
		assertEquals("Morning & Weather", shadowOf(latestDialog()).getTitle().toString());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 2);
		assertFalse(news.exists());
	}

	@Test
	public void existingDownloadIsOverwrittenOrDeletedFirst() throws Exception {
		File target = downloaded(news.getName());
		target.getParentFile().mkdirs();
		Files.write(target.toPath(), "older".getBytes(StandardCharsets.UTF_8));
		RecordingsActivity recordings = openRecordings();
		for (int choice : new int[] { 0, 2 }) {
			ShadowToast.reset();
			longPress(list(recordings), 2);
			shadowOf(latestDialog()).clickOnItem(0);
			shadowOf(latestDialog()).clickOnItem(choice);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("news", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		}
		assertEquals(1, target.getParentFile().list().length);
	}

	@Test
	public void failedDownloadShowsTheErrorAndReleasesTheWakeLock() {
		RecordingsActivity recordings = openRecordings();
		news.delete();
		longPress(list(recordings), 2);
		shadowOf(latestDialog()).clickOnItem(0);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		String error = recordings.getString(R.string.conn_error);
		waitForMessage(error);
		assertFalse(wakeLock.isHeld());
		assertFalse(recordings.isFinishing());
	}

	@Test
	public void filesAreBrowsedAndPlayed() throws Exception {
		write("music/take two", "la la");
		FilesActivity top = fromMain(R.id.files, FilesActivity.class);
		ListView list = loaded(top);
		assertEquals(2, list.getCount());
		assertEquals(new File(media, "movie").getPath() + "/", text(row(list, 0), R.id.text));
		tap(list, 1);
		FilesActivity music = startNext(top, FilesActivity.class);
		ListView musicList = loaded(music);
		assertEquals("../", text(row(musicList, 0), R.id.text));
		assertEquals("song.mp3", text(row(musicList, 1), R.id.text));
		tap(musicList, 2);
		assertEquals("video/*", shadowOf(music).getNextStartedActivity().getType());

		tap(musicList, 1);
		Intent player = shadowOf(music).getNextStartedActivity();
		assertEquals("audio/*", player.getType());
		assertEquals("http://127.0.0.1:" + receiver.getHttpPort() + "/file?file=" + AppUtils.urlEncode(song.getPath())
				+ "|Authorization=Basic%20cm9vdDpzZWNyZXQ=", player.getDataString());
		tap(musicList, 0);
		assertTrue(music.isFinishing());

		tap(list, 0);
		FilesActivity movies = startNext(top, FilesActivity.class);
		ListView movieList = loaded(movies);
		assertEquals(news.getName(), text(row(movieList, 1), R.id.text));
		tap(movieList, 1);
		TranscodingActivity transcoding = startNext(movies, TranscodingActivity.class);
		assertEquals("http://127.0.0.1:8001/file?file=" + news.getPath(), transcoding.streamUrl);
	}

	@Test
	public void fileMenuDownloadsStreamsAndDeletes() throws Exception {
		AppUtils.setCurrentPath(new File(media, "music").getPath() + "/");
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
		ListView list = loaded(files);
		longPress(list, 1);
		assertArrayEquals(new String[] { "Download", "Download and play", "Stream", "Delete" }, items(latestDialog()));
		shadowOf(latestDialog()).clickOnItem(0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("la la la", new String(Files.readAllBytes(downloaded("song.mp3").toPath()), StandardCharsets.UTF_8));

		downloaded("song.mp3").delete();
		longPress(list, 1);
		shadowOf(latestDialog()).clickOnItem(1);
		waitFor(() -> shadowOf(files).peekNextStartedActivity() != null);
		assertEquals("audio/*", shadowOf(files).getNextStartedActivity().getType());

		longPress(list, 1);
		shadowOf(latestDialog()).clickOnItem(2);
		assertTrue(shadowOf(files).getNextStartedActivity().getDataString().contains("/file?file="));

		longPress(list, 1);
		shadowOf(latestDialog()).clickOnItem(3);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getCount() == 1);
		assertFalse(song.exists());
		assertNull(shadowOf(files).getNextStartedActivity());
	}
}
