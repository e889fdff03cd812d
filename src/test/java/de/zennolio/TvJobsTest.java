/*
 * Exercises the TV screens under Robolectric against the receiver from ReceiverTest: bouquet
 * lists, channel lists with now-and-next EPG, alternatives groups, the channel menu, zapping, the
 * EPG screen with timers, and requests that fail. Most tests start on the main screen, open a
 * bouquet and then its channel list through startNext, and read rows through the list helpers.
 * Anything that comes back from a request, such as toasts, dialogs or reloaded lists, is awaited
 * with waitFor rather than read at once. The names, counts and references asserted here match the
 * receiver's bouquet data, so a change to that data changes these expectations.
 */
package de.zennolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.zennolio.adapter.ChannelListAdapter;
import de.zennolio.channel.Channel;
import de.zennolio.download.NetworkInfoTask;
import de.zennolio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TvJobsTest extends ReceiverTest {

	/**
	 * Reference of Channel One HD, the first Favourites row; the zap, EPG and transcoding checks
	 * compare against it.
	 */
	static final String CHANNEL_ONE = "1:0:19:2B66:3F3:1:C00000:0:0:0:";

	private TvBouquetsActivity openBouquets(int button) {
		return fromMain(button, TvBouquetsActivity.class);
	}

	/**
	 * Opens the first TV bouquet, Favourites, and waits for its channel list to load.
	 */
	private TvChannelsActivity openFavourites() {
		TvBouquetsActivity bouquets = openBouquets(R.id.tv);
		tap(loaded(bouquets), 0);
		TvChannelsActivity channels = startNext(bouquets, TvChannelsActivity.class);
		loaded(channels);
		// Also waits until NetworkInfoTask reports an IP address, so no test races with that
		// lookup.
		waitFor(() -> !"".equals(NetworkInfoTask.getIpAddress()));
		return channels;
	}

	@Test
	public void tvAndRadioOpenTheirBouquetLists() {
		ListView tv = loaded(openBouquets(R.id.tv));
		// TV and radio use different bouquet queries: TV lists two bouquets and radio one.
		assertEquals(2, tv.getCount());
		assertEquals("Favourites", text(row(tv, 0), R.id.text));
		assertEquals("Documentaries", text(row(tv, 1), R.id.text));
		ListView radio = loaded(openBouquets(R.id.radio));
		assertEquals(1, radio.getCount());
		assertEquals("Radio Favourites", text(row(radio, 0), R.id.text));
	}

	@Test
	public void bouquetOpensItsChannelsWithNowAndNext() {
		TvChannelsActivity channels = openFavourites();
		ListView list = list(channels);
		assertEquals("Favourites", ((TextView) channels.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals(6, list.getCount());
		View first = row(list, 0);
		assertEquals("Channel One HD", text(first, R.id.serviceName));
		// The now line is expected as start - end, then the title, then the description in
		// parentheses. The now time is the minutes left with a plus sign.
		assertTrue(text(first, R.id.epgNow), text(first, R.id.epgNow).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d .+ \\(.+\\)"));
		assertTrue(text(first, R.id.epgNowTime).matches("\\+\\d+"));
		assertTrue(text(first, R.id.epgNextTime).matches("\\d+"));
		// Row 4 is an alternatives group, which has no EPG of its own and so shows the no-data
		// text.
		assertEquals("News 24 (all tuners)", text(row(list, 4), R.id.serviceName));
		assertEquals(channels.getString(R.string.no_epg_data), text(row(list, 4), R.id.epgNow));
		View paySport = row(list, 2);
		assertEquals("Pay Sport", text(paySport, R.id.serviceName));
		// Pay Sport cannot be played, as tappingAChannelPlaysIt shows; it is drawn dark grey but
		// still lists its programme.
		assertEquals(Color.DKGRAY, ((TextView) paySport.findViewById(R.id.serviceName)).getCurrentTextColor());
		assertTrue(text(paySport, R.id.epgNow).endsWith(" Football"));
	}

	@Test
	public void tappingAChannelPlaysIt() {
		// Connects by host name, so the transcoding URL below shows that the configured host is
		// kept for plain services.
		connectTo("http://localhost", "secret");
		TvChannelsActivity channels = openFavourites();
		ListView list = list(channels);
		tap(list, 3);
		Intent iptv = shadowOf(channels).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, iptv.getAction());
		assertEquals("http://127.0.0.1:8001/iptv/music", iptv.getDataString());
		assertEquals("video/*", iptv.getType());
		tap(list, 5);
		assertEquals("https://127.0.0.1:8443/clips", shadowOf(channels).getNextStartedActivity().getDataString());

		tap(list, 0);
		TranscodingActivity transcoding = startNext(channels, TranscodingActivity.class);
		assertEquals("http://localhost:8001/" + CHANNEL_ONE, transcoding.streamUrl);

		tap(list, 2);
		assertEquals(channels.getString(R.string.service_not_playable), shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void tappingARadioChannelPlaysItAsAudio() {
		TvBouquetsActivity bouquets = openBouquets(R.id.radio);
		tap(loaded(bouquets), 0);
		TvChannelsActivity channels = startNext(bouquets, TvChannelsActivity.class);
		ListView list = loaded(channels);
		tap(list, 0);
		Intent radio = shadowOf(channels).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8001/1:0:2:6F:3F2:1:C00000:0:0:0:", radio.getDataString());
		assertEquals("audio/*", radio.getType());
		tap(list, 1);
		Intent stream = shadowOf(channels).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8001/iptv/jazz", stream.getDataString());
		assertEquals("audio/*", stream.getType());
		tap(list, 2);
		assertEquals("https://127.0.0.1:8443/lounge", shadowOf(channels).getNextStartedActivity().getDataString());
	}

	@Test
	public void alternativesPlayTheFirstServiceOfTheTunerPriorities() {
		TvChannelsActivity channels = openFavourites();
		tap(list(channels), 4);
		TvChannelsActivity alternatives = startNext(channels, TvChannelsActivity.class);
		// Tapping the group lists its members, and each member row shows its tuner type in place
		// of the EPG line.
		ListView list = loaded(alternatives);
		assertEquals(4, list.getCount());
		assertEquals("News 24 (all tuners)", text(row(list, 1), R.id.serviceName));
		assertTrue(text(row(list, 1), R.id.epgNow).startsWith("DVB-C ("));
		assertEquals("IPTV", text(row(list, 3), R.id.epgNow).substring(0, 4));

		// With tuner priorities stored, the alternatives screen picks a member by itself,
		// finishes, and passes that member's reference on to transcoding.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("tuner_prio_1", 3).putInt("tuner_prio_2", 2).commit();
		tap(list(channels), 4);
		alternatives = startNext(channels, TvChannelsActivity.class);
		// Copied into a variable that is effectively final, because the lambda below cannot
		// capture alternatives, which is reassigned.
		TvChannelsActivity auto = alternatives;
		waitFor(() -> auto.isFinishing());
		TranscodingActivity transcoding = startNext(alternatives, TranscodingActivity.class);
		assertTrue(transcoding.streamUrl, transcoding.streamUrl.endsWith("/1:0:1:6DCA:44D:1:EEEE0000:0:0:0:"));
	}

	@Test
	public void channelMenuZapsSelectsAudioTrackStreamsAndOpensEpg() {
		TvChannelsActivity channels = openFavourites();
		ListView list = list(channels);
		longPress(list, 0);
		assertArrayEquals(new String[] { "Zap", "Zap and select audio track", "Stream", "Show EPG" }, items(latestDialog()));
		shadowOf(latestDialog()).clickOnItem(0);
		// The zap result arrives as a toast after the request, and the receiver then reports
		// Channel One as its current service.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(channels.getString(R.string.zap_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(CHANNEL_ONE, receiver.getCurrentService());

		longPress(list, 0);
		shadowOf(latestDialog()).clickOnItem(1);
		String select = channels.getString(R.string.select_audio_track);
		// The track list comes in a second dialog, which is recognised by its title.
		waitFor(() -> select.equals(shadowOf(latestDialog()).getTitle().toString()));
		assertArrayEquals(new String[] { "Deutsch", "English", "Audio description" }, items(latestDialog()));
		// Clears the zap's toast so that the wait below only ends on the audio-track result.
		ShadowToast.reset();
		shadowOf(latestDialog()).clickOnItem(1);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(channels.getString(R.string.setting_audio_track_successful), ShadowToast.getTextOfLatestToast());

		longPress(list, 0);
		shadowOf(latestDialog()).clickOnItem(2);
		assertEquals(TranscodingActivity.class.getName(), shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
		longPress(list, 0);
		shadowOf(latestDialog()).clickOnItem(3);
		// Show EPG stores the reference in AppUtils for EpgActivity to read.
		assertEquals(CHANNEL_ONE, AppUtils.getServiceRef());
		assertEquals(EpgActivity.class.getName(), shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void channelRowsShowMinutesLeftAndMissingEpg() {
		TvChannelsActivity channels = openFavourites();
		Channel running = new Channel();
		running.serviceName = "Running";
		running.playable = true;
		// The second entries are None, which is how a missing next event is given; the row must
		// then show the no-data text with an empty time.
		Collections.addAll(running.eventStarts, "1000", "None");
		Collections.addAll(running.eventDurations, "3600", "None");
		Collections.addAll(running.eventCurrentTimes, "2800", "None");
		Collections.addAll(running.eventTitles, "Show", "None");
		Collections.addAll(running.eventDescriptions, "Show", "None");
		Channel over = new Channel();
		over.serviceName = "Over";
		over.eventStarts.add("1000");
		over.eventDurations.add("5430");
		over.eventCurrentTimes.add("9000");
		over.eventTitles.add("Late");
		over.eventDescriptions.add("");
		Map<String, Channel> byReference = new HashMap<>();
		byReference.put("a", running);
		byReference.put("b", over);
		ListView list = list(channels);
		// Swaps in an adapter over three references, where c has no Channel, to test rows built
		// from hand-made data.
		list.setAdapter(new ChannelListAdapter(channels, "1:7:1:x", "Bouquet", Arrays.asList("a", "b", "c"), byReference));
		String noEpg = channels.getString(R.string.no_epg_data);

		View first = row(list, 0);
		assertTrue(text(first, R.id.epgNow).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d Show"));
		// 1000 + 3600 - 2800 leaves 1800 seconds, which is shown as +30 minutes.
		assertEquals("+30", text(first, R.id.epgNowTime));
		assertEquals(noEpg, text(first, R.id.epgNext));
		assertEquals("", text(first, R.id.epgNextTime));
		View second = row(list, 1);
		// Here the event ended at 1000 + 5430 = 6430, before the current time of 9000; the
		// remaining time is shown as +0 rather than a negative number.
		assertEquals("+0", text(second, R.id.epgNowTime));
		assertEquals(noEpg, text(second, R.id.epgNext));
		assertEquals(Color.DKGRAY, ((TextView) second.findViewById(R.id.serviceName)).getCurrentTextColor());
		View unknown = row(list, 2);
		assertEquals("c", text(unknown, R.id.serviceName));
		// A reference with no Channel shows the reference itself as its name and hides the EPG
		// line.
		assertEquals(View.GONE, unknown.findViewById(R.id.epgNow).getVisibility());
	}

	@Test
	public void zapToAnUnknownServiceFails() {
		TvChannelsActivity channels = openFavourites();
		// The receiver does not know this reference, so the zap has to end in the zap_failed
		// message.
		TvChannelsActivity.zap(channels, "1:0:1:0:0:0:0:0:0:0:", false);
		String failed = channels.getString(R.string.zap_failed);
		waitForMessage(failed);
	}

	@Test
	public void epgListsEventsAndAddsAndDeletesTimers() {
		// EpgActivity reads its service from AppUtils, so it is set before building.
		AppUtils.setServiceRef(CHANNEL_ONE);
		AppUtils.setServiceName("Channel One HD");
		EpgActivity epg = Robolectric.buildActivity(EpgActivity.class).setup().get();
		ListView list = loaded(epg);
		assertTrue(list.getCount() > 10);
		boolean unescaped = false;
		for (int i = 0; i < list.getCount(); i++) {
			// Some description must contain a literal &, which shows that the XML entity was
			// decoded.
			unescaped |= text(row(list, i), R.id.eventDescription).contains("Animals of the north & their winter");
		}
		assertTrue(unescaped);
		View first = row(list, 1);
		assertTrue(text(first, R.id.timeAndEvent).matches("\\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d .+"));
		// Tapping a row expands it to show the description and the add-timer button.
		tap(list, 1);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.eventDescription).getVisibility());
		View expanded = row(list, 1);
		assertEquals(View.VISIBLE, expanded.findViewById(R.id.buttonAddTimer).getVisibility());
		// A wrong password makes the request fail, to check error handling; the correct one then
		// adds the timer.
		connectTo("http://127.0.0.1", "wrong");
		expanded.findViewById(R.id.buttonAddTimer).performClick();
		failsAndFreesTheButton(epg, expanded.findViewById(R.id.buttonAddTimer));
		connectTo("http://127.0.0.1", "secret");
		expanded.findViewById(R.id.buttonAddTimer).performClick();
		// Waits for three things together: the timer on the receiver, the reloaded list, and the
		// toast.
		waitFor(() -> receiver.getTimerCount() == 1 && list.getAdapter() != null && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Timer '"));
		int red = epg.getResources().getColor(R.color.redtheme_color);
		// A row with a timer is drawn in the theme's red, and the list has to be read again after
		// reloading.
		waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.timeAndEvent)).getCurrentTextColor() == red);

		View withTimer = row(list, 1);
		assertEquals(View.VISIBLE, withTimer.findViewById(R.id.buttonDeleteTimer).getVisibility());
		connectTo("http://127.0.0.1", "wrong");
		withTimer.findViewById(R.id.buttonDeleteTimer).performClick();
		failsAndFreesTheButton(epg, withTimer.findViewById(R.id.buttonDeleteTimer));
		connectTo("http://127.0.0.1", "secret");
		// Clears the add toast so that the wait below only ends on the delete result.
		ShadowToast.reset();
		withTimer.findViewById(R.id.buttonDeleteTimer).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(0, receiver.getTimerCount());
		// After deleting, the expanded row offers adding again instead of deleting.
		assertEquals(View.VISIBLE, withTimer.findViewById(R.id.buttonAddTimer).getVisibility());
		assertEquals(View.GONE, withTimer.findViewById(R.id.buttonDeleteTimer).getVisibility());
	}

	/** A timer request that fails shows the error, closes its progress dialog and enables the button again. */
	private static void failsAndFreesTheButton(EpgActivity epg, View button) {
		// Taken before waiting, because the error dialog will become the latest one.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(button.isEnabled());
		waitForMessage(epg.getString(R.string.conn_error));
		assertFalse(progress.isShowing());
		assertTrue(button.isEnabled());
		latestDialog().dismiss();
	}

	@Test
	public void listScreenWhoseRequestFailsShowsTheErrorAndCloses() throws Exception {
		connectTo("http://127.0.0.1", "wrong");
		TvBouquetsActivity bouquets = openBouquets(R.id.tv);
		String error = bouquets.getString(R.string.conn_error);
		waitForMessage(error);
		latestDialog().dismiss();
		// Each screen is only finishing after its error dialog has been dismissed and the looper
		// has run.
		idle();
		assertTrue(bouquets.isFinishing());

		// Kept so that the wait below can tell the EPG's error dialog from this one, which has the
		// same message.
		AlertDialog first = latestDialog();
		receiver.stop();
		AppUtils.setServiceRef(CHANNEL_ONE);
		EpgActivity epg = Robolectric.buildActivity(EpgActivity.class).setup().get();
		waitFor(() -> latestDialog() != first && error.equals(message(latestDialog())));
		latestDialog().dismiss();
		idle();
		assertTrue(epg.isFinishing());
		// Starts the receiver again on free ports, since port 0 takes any free one.
		receiver.start(0, 0);
	}
}
