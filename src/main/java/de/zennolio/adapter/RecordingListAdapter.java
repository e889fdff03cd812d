package de.zennolio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.zennolio.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Row adapter for recordings. All lists are parallel to channelNames, which also sets the row
 * count.
 */
public final class RecordingListAdapter extends ArrayAdapter {

	private final Context context;
	private List channelNames;
	private List eventTitles;
	private List shortDescriptions;
	private List extendedDescriptions;
	private List beginTimes;
	private List durations;
	private List expandedFlags;

	/**
	 * The pattern uses the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

	public RecordingListAdapter(Context context, List channelNames, List eventTitles, List shortDescriptions, List extendedDescriptions, List beginTimes, List durations, List expandedFlags) {
		// supply the layout for each row
		super(context, R.layout.row_recording, channelNames);

		// save the context off, we need it for inflation later
		this.context = context;

		this.channelNames = channelNames;
		this.eventTitles = eventTitles;
		this.shortDescriptions = shortDescriptions;
		this.extendedDescriptions = extendedDescriptions;
		this.beginTimes = beginTimes;
		this.durations = durations;
		this.expandedFlags = expandedFlags;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// inflate the layout for not recycled views
		if (convertView == null) {

			// convertView is a new view, don't recycle
			// get an inflater and inflate the XML layout for each row			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// create the new view
			convertView = inflater.inflate(R.layout.row_recording, parent, false);		

		} // else use the recycled view

		// get references to the widgets we need to update
		TextView eventTitleView = (TextView) convertView.findViewById(R.id.eventTitle);
		TextView timeAndServiceNameView = (TextView) convertView.findViewById(R.id.timeAndServiceName);
		TextView eventLengthView = (TextView) convertView.findViewById(R.id.eventLength);
		TextView eventDescriptionView = (TextView) convertView.findViewById(R.id.eventDescription);

		// event title
		eventTitleView.setText((CharSequence) eventTitles.get(position));

		CharSequence start = "";

		// The time prefix is shown only for an all-digit begin value, read as epoch seconds. For
		// example, "0" becomes 01.01. in UTC. Any other value gives just the channel name.
		if (((String) beginTimes.get(position)).matches("\\d+")) {
			start = dateFormat.format(new java.util.Date(Long.parseLong((String) beginTimes.get(position)) * 1000)) + " ";
		}

		// time and channel name
		timeAndServiceNameView.setText(start + (String) channelNames.get(position));

		// duration
		eventLengthView.setText((CharSequence) durations.get(position));

		// expand description view? (true: expanded description, false: 3 lines max)
		if (((Boolean) expandedFlags.get(position)).booleanValue()) {

			// Expanded rows show the whole description. Collapsed rows are cut to 3 lines with an
			// ellipsis. Both branches are set because views are recycled.
			eventDescriptionView.setMaxLines(Integer.MAX_VALUE);
			eventDescriptionView.setEllipsize(null);

		} else {

			eventDescriptionView.setMaxLines(3);
			eventDescriptionView.setEllipsize(TextUtils.TruncateAt.END);
		}

		// description

		String shortDescription = (String) shortDescriptions.get(position);
		String extendedDescription = (String) extendedDescriptions.get(position);

		String description = "";

		// An empty part is left out, so no stray " - " separator appears. If both parts are empty
		// the description is blank.
		if (!"".equals(shortDescription) && !"".equals(extendedDescription)) {
			description = shortDescription + " - " + extendedDescription;
		} else if (!"".equals(shortDescription)) {
			description = shortDescription;
		} else if (!"".equals(extendedDescription)) {
			description = extendedDescription;
		}

		eventDescriptionView.setText(description);

		// return the view for the specified ListView position
		return convertView;
	}

}
