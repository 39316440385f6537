package models;

// A live channel row: Player_more sets id, name, parent, url and logo; ChannelAdapter also shows the rest.
public class ChannelItem {
	private String idAuto;
	private String id;
	private String name;
	private String logo;
	private String type;
	private String parent;
	private String homeIcon;
	private String lockIcon;
	private String switchIcon;
	private String kids;
	private String sport;
	private String locked;
	/**
	 * url is the one field the long constructor does not take; it stays null until setUrl is
	 * called.
	 */
	private String url;

	public ChannelItem() {
	}

	/**
	 * All twelve arguments are Strings, so swapping two still compiles; keep the order of the
	 * fields.
	 */
	public ChannelItem(String idAuto, String id, String name, String logo, String type, String parent,
			String homeIcon, String lockIcon, String switchIcon, String kids, String sport, String locked) {
		this.idAuto = idAuto;
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.type = type;
		this.parent = parent;
		this.homeIcon = homeIcon;
		this.lockIcon = lockIcon;
		this.switchIcon = switchIcon;
		this.kids = kids;
		this.sport = sport;
		this.locked = locked;
	}

	/**
	 * idAuto, type, the three icons, kids, sport and locked have no setters. An item built with
	 * the empty constructor always returns null for them.
	 */
	public String getIdAuto() { return idAuto; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getType() { return type; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getHomeIcon() { return homeIcon; }
	public String getLockIcon() { return lockIcon; }
	public String getSwitchIcon() { return switchIcon; }
	public String getKids() { return kids; }
	public String getSport() { return sport; }
	public String getLocked() { return locked; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
