package models;

// A radio pack (a country): its id, its name and its logo address.
public class Pack {
	/**
	 * A station belongs to this pack when its country equals this id.
	 */
	private String id;
	private String name;
	private String logo;

	public Pack() {
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
}
