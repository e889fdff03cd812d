/*
 * Plain mutable holder for one service: a reference, a display name, a playable flag and five raw
 * lists of event data, with toString printing every field.
 */
package de.zennolio.channel;

import java.util.ArrayList;
import java.util.List;

public final class Channel {

	public String serviceReference;
	public String serviceName;
	public boolean playable;
	/**
	 * The event lists are untyped and start empty, and nothing here keeps their sizes in step.
	 */
	public List eventStarts = new ArrayList();
	public List eventDurations = new ArrayList();
	public List eventCurrentTimes = new ArrayList();
	public List eventTitles = new ArrayList();
	public List eventDescriptions = new ArrayList();

	public Channel() {
	}

	@Override
	public final String toString() {
		return "Channel [serviceReference=" + serviceReference + ", serviceName=" + serviceName + ", playable="
				+ playable + ", eventStarts=" + eventStarts + ", eventDurations=" + eventDurations
				+ ", eventCurrentTimes=" + eventCurrentTimes + ", eventTitles=" + eventTitles + ", eventDescriptions="
				+ eventDescriptions + "]";
	}
}
