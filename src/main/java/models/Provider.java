package models;

// A radio station: its id, name, stream link, logo address, country (the id of its pack) and language.
public class Provider {
	/**
	 * Built empty; every value is a String and stays null until its setter runs.
	 */
	private String id;
	private String name;
	private String link;
	private String logo;
	/**
	 * Holds a pack id, not a country name. Match it to Pack.getId() with equals, since both are
	 * Strings.
	 */
	private String country;
	private String language;

	public Provider() {
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
}
