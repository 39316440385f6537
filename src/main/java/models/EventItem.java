package models;

import java.util.ArrayList;

// One event of events.json: its name ("A vs. B"), competition, start (unix seconds), logos and channels.
public class EventItem {
	private String eventName;
	private String competitionName;
	/**
	 * Unix seconds in an int, e.g. 1767225600. For milliseconds multiply by 1000L: in int
	 * arithmetic 1767225600 * 1000 overflows.
	 */
	private int start;
	private String logo;
	private String logoLeft;
	private String logoRight;
	/**
	 * Starts as an empty list, so an event whose channels are never set still has a list, just
	 * with no rows. getChannels returns this list itself, not a copy.
	 */
	private ArrayList<ChannelItem2> channels = new ArrayList<>();

	public EventItem() {
	}

	public String getEventName() { return eventName; }
	public void setEventName(String eventName) { this.eventName = eventName; }
	public String getCompetitionName() { return competitionName; }
	public void setCompetitionName(String competitionName) { this.competitionName = competitionName; }
	public int getStart() { return start; }
	public void setStart(int start) { this.start = start; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getLogoLeft() { return logoLeft; }
	public void setLogoLeft(String logoLeft) { this.logoLeft = logoLeft; }
	public String getLogoRight() { return logoRight; }
	public void setLogoRight(String logoRight) { this.logoRight = logoRight; }
	public ArrayList<ChannelItem2> getChannels() { return channels; }
	public void setChannels(ArrayList<ChannelItem2> channels) { this.channels = channels; }
}
