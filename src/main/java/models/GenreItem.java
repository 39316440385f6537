package models;

// A genre row; its id is also its type.
public class GenreItem {
	private String id;
	private String name;

	public GenreItem() {
	}

	public GenreItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	/**
	 * Type is the id under a second name: setType replaces the id.
	 */
	public String getType() { return id; }
	public void setType(String type) { this.id = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
