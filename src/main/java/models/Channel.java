package models;

// One episode (episodes.json). The stream link is set as link or url and read as link, url or channel;
// the description as description or desc; the added date as dateAdded or datea.
public class Channel {
	private String id;
	private String name;
	private String parent;
	private String link;
	private String genre;
	private String description;
	private String actors;
	/**
	 * date and dateAdded are separate: setDate never changes what getDateAdded or getDatea return.
	 */
	private String date;
	private String dateAdded;
	private String logo;
	private String thumb;
	private String lang;
	private int watchedIcon;
	/**
	 * An int, so an episode with no progress set reads 0, not null.
	 */
	private int progress;

	/**
	 * Built empty; every String getter returns null until set.
	 */
	public Channel() {
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	/**
	 * setLink and setUrl write the same field, so the later call wins.
	 */
	public String getUrl() { return link; }
	public void setUrl(String url) { this.link = url; }
	public String getChannel() { return link; }
	public String getGenre() { return genre; }
	public void setGenre(String genre) { this.genre = genre; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDesc() { return description; }
	public void setDesc(String desc) { this.description = desc; }
	public String getActors() { return actors; }
	public void setActors(String actors) { this.actors = actors; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDateAdded() { return dateAdded; }
	public void setDateAdded(String dateAdded) { this.dateAdded = dateAdded; }
	public String getDatea() { return dateAdded; }
	public void setDatea(String datea) { this.dateAdded = datea; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
	public String getLang() { return lang; }
	public void setLang(String lang) { this.lang = lang; }
	// A drawable id; set, never shown.
	public void setWatchedIcon(int watchedIcon) { this.watchedIcon = watchedIcon; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	// Read by the episode row, but nothing writes them.
	public String getDuration() { return null; }
	/**
	 * Like getDuration, these always return null, so a row that reads them must accept null.
	 */
	public String getResolution() { return null; }
	public String getSize() { return null; }
}
