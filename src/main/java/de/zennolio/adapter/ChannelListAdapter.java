/*
 * Builds each row of the channel list from a list of service references and a map from reference
 * to Channel EPG data. The ArrayAdapter gets an empty array sized like the reference list only so
 * that it reports the right row count. getView reads the real data by position from serviceRefs
 * and channelEpgMap. A row shows the current and next event with times, or falls back to the raw
 * reference, and unplayable channels are drawn in dark grey.
 */
package de.zennolio.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.zennolio.R;
import de.zennolio.channel.Channel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public final class ChannelListAdapter extends ArrayAdapter {

	private String bouquetRef;
	private String bouquetName;
	private List serviceRefs;
	private Map channelEpgMap;

	/**
	 * Default theme colours captured in the constructor, so that a recycled row that was greyed
	 * out can be reset when it shows a playable channel.
	 */
	private ColorStateList titleColors;
	private ColorStateList descriptionColors;

	/**
	 * Formats epoch milliseconds as 24-hour time, e.g. a quarter past eight in the evening as
	 * 20:15.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private final Context context;

	/**
	 * serviceRefs fixes the row count, and channelEpgMap may lack entries for some references.
	 */
	public ChannelListAdapter(Context context, String bouquetRef, String bouquetName, List serviceRefs, Map channelEpgMap) {
		// supply the layout for each row
		super(context, R.layout.row_tv_channel, new String[serviceRefs.size()]);

		// save the context off, we need it for inflation later
		this.context = context;

		this.bouquetRef = bouquetRef;
		this.bouquetName = bouquetName;
		this.serviceRefs = serviceRefs;
		this.channelEpgMap = channelEpgMap;

		// save some theme colors
		TextView tv;
		// Throwaway TextViews with the Large and Small appearances supply the default colour lists
		// for the service name and the EPG lines.
		tv = new TextView(context);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
		this.titleColors = tv.getTextColors();
		tv = new TextView(context);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.descriptionColors = tv.getTextColors();
	}

	/**
	 * Formats start and end time.
	 */
	private String formatTimeRange(String eventStart, String eventDuration) {

		String result = "";

		// Both values must be plain digit strings (seconds); anything else, including an empty
		// string, yields the no-EPG text. Example: start 1700000000 and duration 3600 give end
		// 1700003600000 ms, shown as two HH:mm times one hour apart, with a trailing space so the
		// title can follow.
		if (eventStart.matches("\\d+") && eventDuration.matches("\\d+")) {

			long longEventStart = Long.parseLong(eventStart) * 1000;			
			long longEventEnd = longEventStart + Long.parseLong(eventDuration) * 1000;

			result = timeFormat.format(new java.util.Date(longEventStart)) + " - " + timeFormat.format(new java.util.Date(longEventEnd)) + " ";

		} else {

			result = (String) context.getText(R.string.no_epg_data);
		}

		return result;
	}

	/**
	 * Appends subtitle in case it is not empty, "None" or equal to title.
	 */
	private static String appendSubtitle(String title, String subtitle) {

		// Example: title "News" with subtitle "Weather" gives "News (Weather)"; a subtitle of "",
		// "None" or "News" leaves "News"; a title of "None" with no usable subtitle becomes empty.
		if ("".equals(subtitle) || "None".equals(subtitle) || title.equals(subtitle)) {

			if ("None".equals(title)) {

				title = "";
			}

		} else {

			title = title + " (" + subtitle + ")";
		}

		return title;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// inflate the layout for not recycled views
		if (convertView == null) {

			// convertView is a new view, don't recycle
			// get an inflater and inflate the XML layout for each row			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// create the new view
			convertView = inflater.inflate(R.layout.row_tv_channel, parent, false);		

		} // else use the recycled view

		// get references to the widgets we need to update
		TextView serviceNameView = (TextView) convertView.findViewById(R.id.serviceName);
		TextView epgNowView = (TextView) convertView.findViewById(R.id.epgNow);
		TextView epgNowTimeView = (TextView) convertView.findViewById(R.id.epgNowTime);
		TextView epgNextView = (TextView) convertView.findViewById(R.id.epgNext);
		TextView epgNextTimeView = (TextView) convertView.findViewById(R.id.epgNextTime);

		String serviceRef1 = (String) serviceRefs.get(position);

		// get channel
		Channel channel = (Channel) channelEpgMap.get(serviceRef1);

		boolean playable;

		// epg data exists
		if (channel != null) {

			playable = channel.playable;

			// a recycled view may have hidden it
			epgNowView.setVisibility(View.VISIBLE);

			// For a bouquet reference with this fixed prefix, each row shows the bouquet name, a
			// delivery label and the raw reference, and the time and next-event views are hidden.
			// The checks run in order (IPTV prefix, the two markers, then "1:0:"), so a reference
			// matching several gets the first label.
			if (bouquetRef.startsWith("1:134:1:0:0:0:0:0:0:0:")) {

				serviceNameView.setText(bouquetName);

				String subtitle = "";				

				if (serviceRef1.startsWith("4097:0:")) {

					subtitle = "IPTV";

				} else if (serviceRef1.contains(":FFFF0000:0:0:0:")) {

					subtitle = "DVB-C";

				} else if (serviceRef1.contains(":EEEE0000:0:0:0:")) {

					subtitle = "DVB-T";

				} else if (serviceRef1.startsWith("1:0:")) {

					subtitle = "DVB-S";

				} else {

					subtitle = "Unknown";
				}

				String epgTitle = subtitle + " (" + serviceRef1 + ")";
				epgNowView.setText(epgTitle);
				epgNowTimeView.setVisibility(View.GONE);
				epgNextView.setVisibility(View.GONE);
				epgNextTimeView.setVisibility(View.GONE);

			} else {

				serviceNameView.setText(channel.serviceName);

				// a recycled view may have hidden them
				epgNowTimeView.setVisibility(View.VISIBLE);
				epgNextView.setVisibility(View.VISIBLE);
				epgNextTimeView.setVisibility(View.VISIBLE);

				// Whenever eventStarts has an entry, index 0 of eventDurations, eventTitles,
				// eventDescriptions and eventCurrentTimes is read too, so those lists must be at
				// least as long.
				if (channel.eventStarts.size() > 0) {

					// time and event
					epgNowView.setText(formatTimeRange((String) channel.eventStarts.get(0), (String) channel.eventDurations.get(0)) + appendSubtitle((String) channel.eventTitles.get(0), (String) channel.eventDescriptions.get(0)));

					// remaining minutes
					String eventStart = (String) channel.eventStarts.get(0);
					String eventDuration = (String) channel.eventDurations.get(0);						
					String currentTime = (String) channel.eventCurrentTimes.get(0);

					String durationAndProgress = "";

					// Remaining minutes are (start + duration - now) in seconds, divided by 60
					// with integer division and clamped at 0. Example: start 1000, duration 3600,
					// now 2000 gives (4600 - 2000) / 60 = 43, shown as "+43".
					if (eventStart.matches("\\d+") && eventDuration.matches("\\d+") && currentTime.matches("\\d+")) {

						long longEventStart = Long.parseLong(eventStart) * 1000;
						long longEventDuration = Long.parseLong(eventDuration) * 1000;
						long longCurrentTime = Long.parseLong(currentTime) * 1000;

						long progress = ((longEventStart + longEventDuration - longCurrentTime) / 1000) / 60;

						if (progress < 0) {
							progress = 0;
						}

						durationAndProgress = "+" + progress; 
					}

					epgNowTimeView.setText(durationAndProgress);

				} else {					
					epgNowView.setText(context.getText(R.string.no_epg_data));
					epgNowTimeView.setText("");
				}


				if (channel.eventStarts.size() > 1) {

					// time and event
					epgNextView.setText(formatTimeRange((String) channel.eventStarts.get(1), (String) channel.eventDurations.get(1)) + appendSubtitle((String) channel.eventTitles.get(1), (String) channel.eventDescriptions.get(1)));

					// duration
					String eventDuration2 = (String) channel.eventDurations.get(1);

					String duration = "";

					// Length of the next event in whole minutes, e.g. 5400 seconds gives "90";
					// text that is not all digits leaves the view empty.
					if (eventDuration2.matches("\\d+")) {							
						duration = "" + Long.parseLong(eventDuration2) / 60;
					}

					epgNextTimeView.setText(duration);

				} else {
					epgNextView.setText(context.getText(R.string.no_epg_data));
					epgNextTimeView.setText("");
				}
			}

		} else {

			// no epg data exists
			serviceNameView.setText(serviceRef1);
			epgNowView.setVisibility(View.GONE);
			epgNowTimeView.setVisibility(View.GONE);
			epgNextView.setVisibility(View.GONE);
			epgNextTimeView.setVisibility(View.GONE);

			playable = true;
		}

		// playable?
		if (!playable) {

			serviceNameView.setTextColor(Color.DKGRAY);
			epgNowView.setTextColor(Color.DKGRAY);
			epgNowTimeView.setTextColor(Color.DKGRAY);
			epgNextView.setTextColor(Color.DKGRAY);
			epgNextTimeView.setTextColor(Color.DKGRAY);

		} else {

			serviceNameView.setTextColor(titleColors);
			epgNowView.setTextColor(descriptionColors);
			epgNowTimeView.setTextColor(descriptionColors);
			epgNextView.setTextColor(descriptionColors);
			epgNextTimeView.setTextColor(descriptionColors);			
		}

		// return the view for the specified ListView position
		return convertView;
	}

}
