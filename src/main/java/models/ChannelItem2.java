package models;

// One channel of an event: Events fills it from the "channels" array, the channel dialog shows it.
public class ChannelItem2 {
	private String idChannel;
	private String channelName;
	/**
	 * order is text, so comparing it as a String puts "10" before "9".
	 */
	private String order;
	private String logo;
	private String link;

	/**
	 * Built empty and filled through the setters.
	 */
	public ChannelItem2() {
	}

	public String getIdChannel() { return idChannel; }
	public void setIdChannel(String idChannel) { this.idChannel = idChannel; }
	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public String getOrder() { return order; }
	public void setOrder(String order) { this.order = order; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
}
