package models;

// A series, a season or a pack of the series catalogue (serie.json); the adapter reads the description as getDesc.
public class SeriesItem {
	private String id;
	private String name;
	private String logo;
	private String thumb;
	private String type;
	private String parent;
	private String main;
	private String affich;
	private String rate;
	private String description;
	private String actors;
	private String addedAt;
	/**
	 * The season number is text, so as a String "10" sorts before "2".
	 */
	private String seasonName;
	private String seasonNumber;

	public SeriesItem() {
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getMain() { return main; }
	public void setMain(String main) { this.main = main; }
	public String getAffich() { return affich; }
	public void setAffich(String affich) { this.affich = affich; }
	public String getRate() { return rate; }
	public void setRate(String rate) { this.rate = rate; }
	public String getDescription() { return description; }
	/**
	 * Both getters read the same field. There is no setDesc, so only setDescription fills what
	 * getDesc returns.
	 */
	public String getDesc() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getActors() { return actors; }
	public void setActors(String actors) { this.actors = actors; }
	public String getAddedAt() { return addedAt; }
	public void setAddedAt(String addedAt) { this.addedAt = addedAt; }
	public String getSeasonName() { return seasonName; }
	public void setSeasonName(String seasonName) { this.seasonName = seasonName; }
	public String getSeasonNumber() { return seasonNumber; }
	public void setSeasonNumber(String seasonNumber) { this.seasonNumber = seasonNumber; }
	// Read by the adapter, but nothing writes them and the catalogue has no key for them.
	public String getBackpack() { return ""; }
	public boolean isNew() { return false; }
}
