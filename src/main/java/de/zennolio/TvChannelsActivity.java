/*
 * Shows the services of one service list, fetched from the web interface at AppUtils.getBaseUrl,
 * and starts playback or nested lists. onCreate reads the list reference and name from AppUtils,
 * runs NetworkInfoTask and requests the playable service list. parseServiceList fills
 * serviceReferences and channelsByReference. It then either requests now/next EPG data, which
 * parseEpgNowNext merges into the Channel objects, or, for a 1:134:1 list, auto-plays a service
 * chosen by tuner priority. showChannels binds the result to the list view. The static helpers
 * take the activity explicitly and share its fields and HTTP client. playService sends a reference
 * to a nested list, an external player or TranscodingActivity.
 */
package de.zennolio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import de.zennolio.adapter.ChannelListAdapter;
import de.zennolio.download.NetworkInfoTask;
import de.zennolio.channel.Channel;
import de.zennolio.util.AppUtils;
import de.zennolio.util.DialogUtils;
import de.zennolio.util.MessageHelper;

public class TvChannelsActivity extends BaseActivity {

	final static String TAG = TvChannelsActivity.class.getName();

	private TextView titleView;
	private ListView channelList;

	/**
	 * Reference and name of the list shown, set in onCreate. The 1:134:1 prefix check on
	 * serviceReference decides both auto-selection in parseServiceList and whether playService
	 * finishes this activity.
	 */
	String serviceReference;
	String serviceName;
	/**
	 * References in list order, markers excluded. The map holds one Channel per reference, so a
	 * duplicated reference appears twice in the list but only once, as its later entry, in the
	 * map.
	 */
	List<String> serviceReferences;
	Map<String, Channel> channelsByReference;
	/**
	 * Parallel lists filled by showAudioTracks: index i of each describes the same track.
	 */
	List audioTrackDescriptions;
	List audioTrackIds;

	AsyncHttpClient requester;

	ProgressBar progressBar;

	/**
	 * Rebuilds both collections from the service list XML by plain string splitting. It then
	 * requests EPG data or auto-selects a service.
	 */
	static void parseServiceList(TvChannelsActivity activity, String xmlString) {
		activity.serviceReferences = new ArrayList();
		activity.channelsByReference = new HashMap();
		// Without any closing tag the collections stay empty, but the second stage below still
		// runs.
		if (xmlString.contains("</e2serviceplayable>")) {
			for (String entry : xmlString.split("</e2serviceplayable>\\s*<e2serviceplayable>")) {
				// 20 is the length of the opening <e2servicereference> tag, so the substring is
				// the text between the two tags.
				String reference = entry.substring(entry.indexOf("<e2servicereference>") + 20, entry.indexOf("</e2servicereference>"));
				// markers are skipped
				if (!reference.startsWith("1:64:0:0:0:0:0:0:0:0:")) {
					activity.serviceReferences.add(reference);
					// A provisional name: the text after the last colon, e.g. "ABC" for a
					// reference ending in ":ABC". parseEpgNowNext may replace it.
					String name = reference.substring(reference.lastIndexOf(":") + 1);
					boolean playable = entry.contains("<e2isplayable>True</e2isplayable>");
					// A service not flagged playable still counts as playable when its reference
					// starts with one of these type prefixes.
					if (!playable) {
						playable = reference.startsWith("4097:") || reference.startsWith("5001:") || reference.startsWith("5002:")
								|| reference.startsWith("5003:") || reference.startsWith("8192:");
					}
					Channel channel = new Channel();
					channel.serviceReference = reference;
					channel.serviceName = name;
					channel.playable = playable;
					activity.channelsByReference.put(reference, channel);
				}
			}
		}

		if (!activity.serviceReference.startsWith("1:134:1:0:0:0:0:0:0:0:")) {
			// showChannels hides this progress bar again. The list reference is passed URL-encoded
			// as bRef.
			activity.progressBar.setVisibility(ProgressBar.VISIBLE);
			activity.requester.get(activity, AppUtils.getBaseUrl(activity) + "/web/epgnownext?bRef=" + AppUtils.urlEncode(activity.serviceReference), new ServiceCallback(activity));
		} else {
			// alternatives: pick the first playable service in the configured tuner order
			Integer prio1 = activity.preferences.getInt("tuner_prio_1", 0);
			// A first priority of 0 turns auto-selection off, and the list is just shown.
			if (prio1.intValue() != 0) {
				Integer prio2 = activity.preferences.getInt("tuner_prio_2", 0);
				Integer prio3 = activity.preferences.getInt("tuner_prio_3", 0);
				Integer prio4 = activity.preferences.getInt("tuner_prio_4", 0);
				Map referencesByTuner = new HashMap();
				// Only the first playable reference per tuner number, in list order, is kept.
				for (String reference : (List<String>) activity.serviceReferences) {
					// tuner type derived from the service reference
					Integer tuner = reference.startsWith("4097:0:") ? 4
							: reference.contains(":FFFF0000:0:0:0:") ? 2
							: reference.contains(":EEEE0000:0:0:0:") ? 3 : reference.startsWith("1:0:") ? 1 : 99;
					// The tuner checks run in order. A 4097:0: start gives 4, the FFFF0000 and
					// EEEE0000 segments give 2 and 3, and a 1:0: start gives 1. Anything else
					// gives 99. References missing from the map count as not playable.
					if (!referencesByTuner.containsKey(tuner) && activity.channelsByReference.get(reference) != null
							&& ((Channel) activity.channelsByReference.get(reference)).playable) {
						referencesByTuner.put(tuner, reference);
					}
				}
				// Priorities are tried in order, and the chain stops at the first 0. Example:
				// prio1=2, prio2=1, and the list holds a playable 1:0: service but no playable
				// FFFF0000 one. Lookup 2 gives null, lookup 1 gives that service, and it is
				// played.
				String selected = (String) referencesByTuner.get(prio1);
				if (selected == null && prio2.intValue() != 0) {
					selected = (String) referencesByTuner.get(prio2);
					if (selected == null && prio3.intValue() != 0) {
						selected = (String) referencesByTuner.get(prio3);
						if (selected == null && prio4.intValue() != 0) {
							selected = (String) referencesByTuner.get(prio4);
						}
					}
				}
				if (selected != null) {
					// The list's own name is passed, not the channel's. Because this activity
					// shows a 1:134:1 list, playService also finishes it.
					activity.playService(selected, activity.serviceName);
					return;
				}
				activity.showChannels();
				return;
			}
			activity.showChannels();
		}
	}

	/**
	 * Static entry point to the private playService.
	 */
	static void startPlayback(TvChannelsActivity activity, String service, String name) {
		activity.playService(service, name);
	}

	/**
	 * Shows a cancelable spinner and asks the web interface to switch to the service. The dialog
	 * and the audio-track flag go to ZapCallback.
	 */
	static void zap(TvChannelsActivity activity, String service, boolean withAudioTrackSelection) {
		ProgressDialog dialog = ProgressDialog.show(activity, activity.getText(R.string.zapping),
				activity.getText(R.string.please_wait));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new ChannelCancelListener(activity));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.requester.get(activity, AppUtils.getBaseUrl(activity) + "/web/zap?sRef=" + AppUtils.urlEncode(service),
				new ZapCallback(activity, dialog, withAudioTrackSelection));
	}

	/**
	 * spielt einen Stream ab oder öffnet ein Bouquet.
	 */
	private void playService(String service, String name) {

		if (service.startsWith("1:134:1:0:0:0:0:0:0:0:")) {
			AppUtils.setServiceRef(service);
			AppUtils.setServiceName(name);
			Intent i = new Intent(this, TvChannelsActivity.class);
			startActivity(i);
		} else if (service.startsWith("4097:0:2:0:0:0:0:0:0:0:")) {


			String url = service.replace("4097:0:2:0:0:0:0:0:0:0:", "").replaceFirst(":.+$", "").replace("%3a", ":").replace("&amp;", "&");

			if (url.contains("http://127.0.0.1:88/")) {
				url = url.replace("http://127.0.0.1:88/", "");
				url = url.replaceFirst("^.*?(?=https?://)", "");


				if (url.contains(" headers={")) {

					// 10 is the length of " headers={". For example, S headers={"a":"b","c":"d"}
					// becomes "a=b","c=d"} after the first two replacements, then a=b&c=d, so the
					// URL ends as S|a=b&c=d.
					String urlHeaders = url.substring(url.indexOf(" headers={") + 10);
					urlHeaders = urlHeaders.replace("\":\"", "=");
					urlHeaders = urlHeaders.replace("\",\"", "&");
					urlHeaders = urlHeaders.replace("\"", "");
					urlHeaders = urlHeaders.replace("}", "");
					url = url.substring(0, url.indexOf(" headers={")) + "|" + urlHeaders;
				}

			} else if (url.contains("#")) {
				// Otherwise a # is turned into the same | separator.
				url = url.replace("#", "|");
			}
			// the player gets the IP address instead of the host name
			url = url.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
			// With no app able to handle the intent, a message is shown instead.
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setDataAndType(Uri.parse(url), "audio/*");
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				MessageHelper.showMessage(this, this.getText(R.string.kein_video_player));
			}

		} else if (service.startsWith("4097:0:") || service.startsWith("5001:") || service.startsWith("5002:") || service.startsWith("5003:")) {

			// Removes the ten-field prefix, whatever its five middle fields, for the 4097:0: and
			// 500x types. The text from the first remaining colon is then cut off, and %3a and
			// &amp; are decoded.
			String url = service.replaceFirst("4097:0:.+?:.+?:.+?:.+?:.+?:0:0:0:", "");
			url = url.replaceFirst("500\\d:0:.+?:.+?:.+?:.+?:.+?:0:0:0:", "");
			url = url.replaceFirst(":.+$", "");

			url = url.replace("%3a", ":").replace("&amp;", "&");

			// Same loopback and header handling as the branch above.
			if (url.contains("http://127.0.0.1:88/")) {
				url = url.replace("http://127.0.0.1:88/", "");
				url = url.replaceFirst("^.*?(?=https?://)", "");


				if (url.contains(" headers={")) {

					String urlHeaders = url.substring(url.indexOf(" headers={") + 10);
					urlHeaders = urlHeaders.replace("\":\"", "=");
					urlHeaders = urlHeaders.replace("\",\"", "&");
					urlHeaders = urlHeaders.replace("\"", "");
					urlHeaders = urlHeaders.replace("}", "");
					url = url.substring(0, url.indexOf(" headers={")) + "|" + urlHeaders;
				}

			} else if (url.contains("#")) {
				url = url.replace("#", "|");
			}
			url = url.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setDataAndType(Uri.parse(url), "video/*");
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				MessageHelper.showMessage(this, this.getText(R.string.kein_video_player));
			}

		} else if (service.startsWith("1:0:2:")) {
			// The service is stored in AppUtils before getStreamUrl is called, which takes only
			// the context.
			AppUtils.setStreamService(service);
			String serviceRef = AppUtils.getStreamUrl(this);
			serviceRef = serviceRef.replace(NetworkInfoTask.getHostname(), NetworkInfoTask.getIpAddress());
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceRef));
				i.setDataAndType(Uri.parse(serviceRef), "audio/*");
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				MessageHelper.showMessage(this, this.getText(R.string.kein_video_player));
			}
		} else {

			// Any other reference is stored in AppUtils and played through TranscodingActivity.
			AppUtils.setStreamService(service);
			Intent i = new Intent(this, TranscodingActivity.class);
			startActivity(i);

		}

		// This checks the list shown, not the service played: a 1:134:1 list closes after
		// launching, so returning skips it.
		if (serviceReference.startsWith("1:134:1:0:0:0:0:0:0:0:")) {
			finish();
		}

	}

	/**
	 * Adds now/next events to channels already known from the service list. It then always shows
	 * the list, even when no event is present.
	 */
	static void parseEpgNowNext(TvChannelsActivity activity, String xmlString) {
		if (xmlString.contains("</e2event>")) {
			for (String event : xmlString.split("</e2event>\\s*<e2event>")) {
				// Offsets are opening-tag lengths: 25 for the reference, 20 for the name, 14 for
				// start, 17 for duration, 20 for current time, 14 for title and 20 for
				// description.
				String reference = event.substring(event.indexOf("<e2eventservicereference>") + 25,
						event.indexOf("</e2eventservicereference>"));
				if (!reference.startsWith("1:64:0:0:0:0:0:0:0:0:")) {
					String name = AppUtils.unescapeXml(event.substring(event.indexOf("<e2eventservicename>") + 20,
							event.indexOf("</e2eventservicename>")));
					// Events for references not in the list are ignored. For known ones, the EPG
					// name replaces the provisional name.
					Channel channel = (Channel) activity.channelsByReference.get(reference);
					if (channel != null) {
						channel.serviceName = name;
						String start = event.substring(event.indexOf("<e2eventstart>") + 14, event.indexOf("</e2eventstart>"));
						String duration = event.substring(event.indexOf("<e2eventduration>") + 17, event.indexOf("</e2eventduration>"));
						String currentTime = event.substring(event.indexOf("<e2eventcurrenttime>") + 20,
								event.indexOf("</e2eventcurrenttime>"));
						String title = AppUtils.unescapeXml(event.substring(event.indexOf("<e2eventtitle>") + 14,
								event.indexOf("</e2eventtitle>")));
						String description = AppUtils.unescapeXml(event.substring(event.indexOf("<e2eventdescription>") + 20,
								event.indexOf("</e2eventdescription>")));
						// Values are appended, so a channel's five event lists stay index-aligned,
						// with one entry per event.
						channel.eventStarts.add(start);
						channel.eventDurations.add(duration);
						channel.eventCurrentTimes.add(currentTime);
						channel.eventTitles.add(title);
						channel.eventDescriptions.add(description);
					}
				}
			}
		}
		activity.showChannels();
	}

	/**
	 * Offers four actions for a channel. ChannelDialogClickListener gets the service and the name
	 * to act on.
	 */
	static void showChannelOptions(TvChannelsActivity activity, String service, String name) {
		List options = new ArrayList();
		options.add((String) activity.getText(R.string.zap));
		options.add((String) activity.getText(R.string.zap_and_select_audio_track));
		options.add((String) activity.getText(R.string.stream));
		options.add((String) activity.getText(R.string.show_epg));
		// The order of these items is the "which" index passed to ChannelDialogClickListener.
		CharSequence[] items = (CharSequence[]) options.toArray(new CharSequence[options.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(name).setItems(items, new ChannelDialogClickListener(activity, service, name));
		builder.create();
		DialogUtils.styleDialog(activity, activity.preferences, builder.show());
	}

	/**
	 * Rebuilds the parallel track lists from the audio track XML and shows the descriptions. A
	 * tapped row's position is also the index of its id in audioTrackIds. Offsets 25 and 16 are
	 * the lengths of the description and id opening tags.
	 */
	static void showAudioTracks(TvChannelsActivity activity, String response) {
		activity.audioTrackDescriptions = new ArrayList();
		activity.audioTrackIds = new ArrayList();
		for (String track : response.split("</e2audiotrack>\\s*<e2audiotrack>")) {
			String description = track.substring(track.indexOf("<e2audiotrackdescription>") + 25,
					track.indexOf("</e2audiotrackdescription>"));
			String id = track.substring(track.indexOf("<e2audiotrackid>") + 16, track.indexOf("</e2audiotrackid>"));
			activity.audioTrackDescriptions.add(description);
			activity.audioTrackIds.add(id);
		}
		CharSequence[] items = (CharSequence[]) activity.audioTrackDescriptions.toArray(new CharSequence[activity.audioTrackDescriptions.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getText(R.string.select_audio_track)).setItems(items, new ChannelMenuClickListener(activity));
		builder.create();
		DialogUtils.styleDialog(activity, activity.preferences, builder.show());
	}

	/**
	 * The id is appended to the URL as given. Cancelling the spinner is handled by
	 * ChannelCancelDialogListener.
	 */
	static void selectAudioTrack(TvChannelsActivity activity, String audioTrackId) {
		ProgressDialog dialog = ProgressDialog.show(activity, activity.getText(R.string.setting_audio_track),
				activity.getText(R.string.please_wait));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new ChannelCancelDialogListener(activity));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.requester.get(activity, AppUtils.getBaseUrl(activity) + "/web/selectaudiotrack?id=" + audioTrackId,
				new AudioTrackCallback(activity, dialog));
	}

	/**
	 * Same spinner pattern as zap; AudioTracksCallback receives the dialog.
	 */
	static void readAudioTracks(TvChannelsActivity activity) {
		ProgressDialog dialog = ProgressDialog.show(activity, activity.getText(R.string.reading_audio_tracks),
				activity.getText(R.string.please_wait));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new ChannelsCancelListener(activity));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.requester.get(activity, AppUtils.getBaseUrl(activity) + "/web/getaudiotracks", new AudioTracksCallback(activity, dialog));
	}

	/**
	 * Builds a new adapter from the current collections on each call and hides the progress bar
	 * shown in onCreate or parseServiceList.
	 */
	final void showChannels() {
		ChannelListAdapter channelListAdapter = new ChannelListAdapter(this, serviceReference, serviceName, serviceReferences, channelsByReference);
		channelList.setAdapter(channelListAdapter);
		channelList.setOnItemClickListener(new ChannelItemClickListener(this));
		channelList.setOnItemLongClickListener(new ChannelLongClickListener(this));

		progressBar.setVisibility(ProgressBar.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity loads the preferences and sets the theme before setContentView below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview);

		requester = AppUtils.createHttpClient(this);

		titleView = (TextView) findViewById(R.id.textViewTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		channelList = (ListView) findViewById(R.id.listView);

		// The list to show comes from AppUtils static state, which playService sets before it
		// starts this activity.
		serviceReference = AppUtils.getServiceRef();
		serviceName = AppUtils.getServiceName();

		titleView.setText(serviceName);


		// playService later reads the host name and IP address from NetworkInfoTask.
		AppUtils.execute(new NetworkInfoTask(this), new Void[0]);

		progressBar.setVisibility(ProgressBar.VISIBLE);

		// Requests the playable services of this list. The progress bar stays visible until
		// showChannels runs.
		requester.get(this, AppUtils.getBaseUrl(this) + "/web/servicelistplayable?sRef=" + AppUtils.urlEncode(serviceReference), new ChannelsCallback(this));

	}


}
