/*
 * Shows the program guide of the service currently selected in AppUtils, with timer coverage
 * marked per event. onCreate requests the service's EPG through the shared async client and passes
 * an EpgListCallback. showEpg splits the XML into parallel per-event lists and then calls
 * loadTimers, so the timer list is always requested after the events are parsed. showTimers reads
 * those event lists, so it relies on showEpg having run first. It keeps the matching timers, maps
 * covered events to their timer times, and builds the EpgAdapter.
 */
package de.zennolio;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpClient;
import de.zennolio.adapter.EpgAdapter;
import de.zennolio.util.AppUtils;

public class EpgActivity extends BaseActivity {
	static final String TAG = EpgActivity.class.getName();
	private TextView titleView;
	private AsyncHttpClient httpClient;
	ProgressBar progressBar;
	ListView listView;

	// currently selected service reference
	String serviceRef;

	// name of currently selected service
	private String serviceName;

	// timer start and end times by event id
	Map eventTimerStartMap;
	/**
	 * Both maps are keyed by event id and hold the covering timer's begin and end as decimal
	 * strings. They are rebuilt on every showTimers call.
	 */
	Map eventTimerEndMap;

	// lists for storing events, timers and other stuff
	List eventTitles;
	/**
	 * These lists are parallel: index i in each one describes the same event, in the order the XML
	 * lists them.
	 */
	List eventDurations;
	List eventDescriptions;
	List eventDescriptionExts;
	List eventStarts;
	List eventIds;
	/**
	 * Parallel Long lists with one entry per kept timer.
	 */
	List timerStarts;
	List timerEnds;
	List eventFlags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show layout
		setContentView(R.layout.listview_without_divider);

		// create http client for asynchronous communication
		httpClient = AppUtils.createHttpClient(this);

		// assign ui elements
		titleView = (TextView) findViewById(R.id.textViewTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.listView);

		// get some vars
		serviceRef = AppUtils.getServiceRef();
		serviceName = AppUtils.getServiceName();

		// set title view
		titleView.setText("EPG: " + serviceName);

		// show progress indicator
		progressBar.setVisibility(View.VISIBLE);

		// get epg for currently selected service
		String url2 = AppUtils.getBaseUrl(this)
				+ "/web/epgservice?sRef="
				+ AppUtils.urlEncode(serviceRef);
		httpClient.get(this, url2, new EpgListCallback(this));
	}

	/**
	 * Requests the timer list of the current service.
	 */
	public final void loadTimers() {
		String url = AppUtils.getBaseUrl(this) + "/web/timerlist?sRef=" + AppUtils.urlEncode(serviceRef);
		httpClient.get(this, url, new EpgCallback(this));
	}

	/**
	 * Parses the epg xml of the current service and then requests its timers.
	 */
	void showEpg(String xmlString) {
		eventIds = new ArrayList<>();
		eventStarts = new ArrayList<>();
		eventDurations = new ArrayList<>();
		eventTitles = new ArrayList<>();
		eventDescriptions = new ArrayList<>();
		eventDescriptionExts = new ArrayList<>();
		eventFlags = new ArrayList<>();
		// Without any closing event tag, every event list stays empty, but timers are still
		// loaded.
		if (xmlString.contains("</e2event>")) {
			// Splitting at the boundary between consecutive events leaves one event per chunk. The
			// first and last chunks keep the surrounding XML, but indexOf still finds their tags.
			for (String event : xmlString.split("</e2event>\\s*<e2event>")) {
				// extract the values between the opening and closing tags
				String eventId = event.substring(event.indexOf("<e2eventid>") + 11, event.indexOf("</e2eventid>"));
				String eventStart = event.substring(event.indexOf("<e2eventstart>") + 14, event.indexOf("</e2eventstart>"));
				String eventDuration = event.substring(event.indexOf("<e2eventduration>") + 17,
						event.indexOf("</e2eventduration>"));
				String eventTitle = AppUtils.unescapeXml(event.substring(event.indexOf("<e2eventtitle>") + 14,
						event.indexOf("</e2eventtitle>")));
				String eventDescription = AppUtils.unescapeXml(event.substring(event.indexOf("<e2eventdescription>") + 20,
						event.indexOf("</e2eventdescription>")));
				String eventDescriptionExt = AppUtils.unescapeXml(event.substring(
						event.indexOf("<e2eventdescriptionextended>") + 28,
						event.indexOf("</e2eventdescriptionextended>")));
				eventIds.add(eventId);
				eventStarts.add(eventStart);
				eventDurations.add(eventDuration);
				eventTitles.add(eventTitle);
				eventDescriptions.add(eventDescription);
				eventDescriptionExts.add(eventDescriptionExt);
				eventFlags.add(Boolean.valueOf(false));
			}
		}
		loadTimers();
	}

	/**
	 * Parses the timer xml, assigns the timers to the events and shows the list.
	 */
	void showTimers(String xmlString) {
		timerStarts = new ArrayList<>();
		timerEnds = new ArrayList<>();
		if (xmlString.contains("</e2timer>")) {
			for (String timer : xmlString.split("</e2timer>\\s*<e2timer>")) {
				// A timer is kept only when its service reference equals serviceRef and the exact
				// tag texts justplay 0, cancled False and toggledisabled 1 all appear.
				if (serviceRef.equals(timer.substring(timer.indexOf("<e2servicereference>") + 20,
						timer.indexOf("</e2servicereference>"))) && timer.contains("<e2justplay>0</e2justplay>")
						&& timer.contains("<e2cancled>False</e2cancled>")
						&& timer.contains("<e2toggledisabled>1</e2toggledisabled>")) {
					long timeBegin = Long.parseLong(timer.substring(timer.indexOf("<e2timebegin>") + 13,
							timer.indexOf("</e2timebegin>")));
					long timeEnd = Long.parseLong(timer.substring(timer.indexOf("<e2timeend>") + 11,
							timer.indexOf("</e2timeend>")));
					timerStarts.add(Long.valueOf(timeBegin));
					timerEnds.add(Long.valueOf(timeEnd));
				}
			}
		}
		eventTimerStartMap = new HashMap<>();
		eventTimerEndMap = new HashMap<>();
		for (int i = 0; i < eventStarts.size(); i++) {
			long eventStart = Long.parseLong((String) eventStarts.get(i));
			long eventEnd = eventStart + Long.parseLong((String) eventDurations.get(i));
			// A timer covers an event when it begins at or before the event start and ends at or
			// after its end. For example, an event at 1000 lasting 600 ends at 1600: a timer from
			// 900 to 1700 covers it, but one from 1100 to 1700 does not. If several timers cover
			// the event, the last one wins because put overwrites.
			for (int j = 0; j < timerStarts.size(); j++) {
				long timerStart = (Long) timerStarts.get(j);
				long timerEnd = (Long) timerEnds.get(j);
				if (timerStart <= eventStart && timerEnd >= eventEnd) {
					String eventId = (String) eventIds.get(i);
					eventTimerStartMap.put(eventId, Long.toString(timerStart));
					eventTimerEndMap.put(eventId, Long.toString(timerEnd));
				}
			}
		}

		// remember the scroll position
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View firstChild = listView.getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		EpgAdapter adapter = new EpgAdapter(this, serviceRef, eventIds,
				eventStarts, eventTitles, eventDescriptions, eventDescriptionExts, eventFlags, eventTimerStartMap,
				eventTimerEndMap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new EpgItemClickListener(this));
		// If the old first row is not before the last index, the list jumps to the last row. For
		// example, with 5 rows and first visible 4, row 4 is shown at offset 0.
		if (firstVisiblePosition < listView.getCount() - 1) {
			listView.setSelectionFromTop(firstVisiblePosition, top);
		} else {
			listView.setSelectionFromTop(listView.getCount() - 1, 0);
		}
		progressBar.setVisibility(View.GONE);
	}
}
