package models;

// One movie of a pack. Where the screen writes a value under one name and the grid adapter reads it
// under another, both names use the same field.
public class Movie {
	private String id;
	private String name;
	private String parent;
	private String channel;
	private String genre;
	private String description;
	private String actors;
	private String date;
	/**
	 * Read back both as getDateAired and as getDateAlt.
	 */
	private String dateAired;
	/**
	 * Read back both as getLogoUrl and as getLogo; thumbUrl and trailerUrl likewise answer to
	 * getThumb and getTrailer.
	 */
	private String logoUrl;
	private String thumbUrl;
	private String trailerUrl;
	private String rate;
	/**
	 * setLang writes this field, so it replaces what the constructor's multiLang argument put
	 * here.
	 */
	private String multiLang;
	/**
	 * Written by setSub, read by getMultiSub.
	 */
	private String multiSub;
	private String duration;
	private String resolution;
	private String size;
	/**
	 * A drawable id; getNewIcon boxes it, so it never returns null and reads 0 when unset.
	 */
	private int newIconRes;
	private boolean favorite;

	public Movie() {
	}

	// lang is the same datum as multiLang (the caller passes getLang()).
	public Movie(String id, String name, String parent, String channel, String genre, String description, String actors,
			String date, String dateAired, String logoUrl, String thumbUrl, String trailerUrl, String rate, String multiLang,
			String multiSub, String lang, String duration, String resolution, String size) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.channel = channel;
		this.genre = genre;
		this.description = description;
		this.actors = actors;
		this.date = date;
		this.dateAired = dateAired;
		this.logoUrl = logoUrl;
		this.thumbUrl = thumbUrl;
		this.trailerUrl = trailerUrl;
		this.rate = rate;
		this.multiLang = multiLang;
		this.multiSub = multiSub;
		this.duration = duration;
		this.resolution = resolution;
		this.size = size;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getParent() { return parent; }
	public void setParent(String parent) { this.parent = parent; }
	public String getChannel() { return channel; }
	public void setChannel(String channel) { this.channel = channel; }
	public String getGenre() { return genre; }
	public void setGenre(String genre) { this.genre = genre; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getActors() { return actors; }
	public void setActors(String actors) { this.actors = actors; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getDateAired() { return dateAired; }
	public String getDateAlt() { return dateAired; }
	public void setDateAired(String dateAired) { this.dateAired = dateAired; }
	public String getLogoUrl() { return logoUrl; }
	public String getLogo() { return logoUrl; }
	public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
	public String getThumbUrl() { return thumbUrl; }
	public String getThumb() { return thumbUrl; }
	public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
	public String getTrailerUrl() { return trailerUrl; }
	public String getTrailer() { return trailerUrl; }
	public void setTrailerUrl(String trailerUrl) { this.trailerUrl = trailerUrl; }
	public String getRate() { return rate; }
	public void setRate(String rate) { this.rate = rate; }
	public String getMultiLang() { return multiLang; }
	public String getLang() { return multiLang; }
	public void setLang(String lang) { this.multiLang = lang; }
	public String getMultiSub() { return multiSub; }
	public void setSub(String sub) { this.multiSub = sub; }
	public String getDuration() { return duration; }
	public void setDuration(String duration) { this.duration = duration; }
	public String getResolution() { return resolution; }
	public void setResolution(String resolution) { this.resolution = resolution; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public Integer getNewIcon() { return newIconRes; }
	public void setNewIconRes(int newIconRes) { this.newIconRes = newIconRes; }
	/**
	 * Returns the favorite flag: after setFavorite(true), isWatched() is true.
	 */
	public boolean isWatched() { return favorite; }
	public void setFavorite(boolean favorite) { this.favorite = favorite; }
}
