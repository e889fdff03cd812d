/*
 * Shows the EPG events of one service from parallel lists indexed by position, and lets the user
 * add or delete a timer for each event. timerStarts and timerEnds, keyed by event id, are shared
 * with the click listeners and callbacks, which read and update them. Together with the per-row
 * timerFlags they decide a row's colour and which button shows. The package-visible context,
 * serviceRef and colour fields exist for those helper classes.
 */
package de.zennolio.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import de.zennolio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EpgAdapter extends ArrayAdapter {

	static final String logTag = EpgAdapter.class.getName();

	final Context context;
	private List eventIds;
	private List eventStarts;
	private List serviceNames;
	private List eventTitles;
	private List eventDescriptions;
	private List timerFlags;

	String serviceRef;

	/**
	 * Keyed by event id. An entry in timerStarts marks the event as having a timer, and both
	 * values are sent as begin and end when deleting; DeleteTimerCallback removes entries after a
	 * successful delete.
	 */
	Map timerStarts;	
	Map timerEnds;

	/**
	 * Colours from the Medium and Small appearances; DeleteTimerCallback reuses them to reset a
	 * row after deleting its timer.
	 */
	ColorStateList titleColors;
	ColorStateList descriptionColors;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());

	/**
	 * The row count is eventStarts.size(), so the other lists must be at least as long. Each
	 * eventStarts entry must be a digit string of seconds, because getView parses it without
	 * checking.
	 */
	public EpgAdapter(Context context, String serviceRef, List eventIds, List eventStarts, List serviceNames, List eventTitles, List eventDescriptions, List timerFlags, Map timerStarts, Map timerEnds) {
		// supply the layout for each row
		super(context, R.layout.row_epg, new String[eventStarts.size()]);

		// save the context off, we need it for inflation later
		this.context = context;

		this.serviceRef = serviceRef;
		this.eventIds = eventIds;
		this.eventStarts = eventStarts;
		this.serviceNames = serviceNames;
		this.eventTitles = eventTitles;
		this.eventDescriptions = eventDescriptions;
		this.timerFlags = timerFlags;
		this.timerStarts = timerStarts;
		this.timerEnds = timerEnds;

		// save some theme colors
		TextView tv;
		tv = new TextView(context);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		this.titleColors = tv.getTextColors();
		tv = new TextView(context);
		tv.setTextAppearance(context, android.R.style.TextAppearance_Small);
		this.descriptionColors = tv.getTextColors();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// inflate the layout for not recycled views
		if (convertView == null) {

			// convertView is a new view, don't recycle
			// get an inflater and inflate the XML layout for each row			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// create the new view
			convertView = inflater.inflate(R.layout.row_epg, parent, false);

		} // else convertView is being recycled

		// get references to the widgets we need to update
		final String eventId = (String) eventIds.get(position);
		final TextView eventTitleView = (TextView) convertView.findViewById(R.id.timeAndEvent);
		final TextView eventDescriptionView = (TextView) convertView.findViewById(R.id.eventDescription);
		final Button addButton = (Button) convertView.findViewById(R.id.buttonAddTimer);
		final Button deleteButton = (Button) convertView.findViewById(R.id.buttonDeleteTimer);

		// time and event
		eventTitleView.setText(dateFormat.format(new Date(Long.parseLong((String) eventStarts.get(position)) * 1000)) + " " + (String) serviceNames.get(position));

		// Title and description are joined by a newline and trimmed, so an empty description
		// leaves just the title, e.g. "News" + "\n" + "" gives "News".
		eventDescriptionView.setText(((String) eventTitles.get(position) + "\n" + (String) eventDescriptions.get(position)).trim());
		// Listeners are replaced on every bind because a recycled row may come from another event,
		// and the old listeners would act on that event's id and views.
		addButton.setOnClickListener(new AddTimerClickListener(this, eventId, addButton));
		deleteButton.setOnClickListener(new DeleteTimerClickListener(this, eventId, eventTitleView, eventDescriptionView, addButton, deleteButton));

		// Each timerFlags entry must be a Boolean; it decides whether the description and a button
		// are shown at all.
		boolean timerFlag = ((Boolean) timerFlags.get(position)).booleanValue();

		// timer?
		if (timerStarts.get(eventId) != null) {

			eventTitleView.setTextColor(context.getResources().getColor(R.color.redtheme_color));
			eventDescriptionView.setTextColor(context.getResources().getColor(R.color.redtheme_color));		

			if (timerFlag) {
				eventDescriptionView.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);

			} else {
				eventDescriptionView.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}

		} else {

			eventTitleView.setTextColor(titleColors);
			eventDescriptionView.setTextColor(descriptionColors);	

			if (timerFlag) {
				eventDescriptionView.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			} else {
				eventDescriptionView.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
			}

		}

		// return the view for the specified ListView position
		return convertView;
	}

}
