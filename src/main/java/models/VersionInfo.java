package models;

// Element 0 of the version server's reply.
public class VersionInfo {
	/**
	 * The version is text: compared as a String "1.10" sorts before "1.9", so parse its parts
	 * before comparing.
	 */
	private String version;
	private String name;
	private String date;
	private String url;
	private String auth;
	private String k1;
	private String k2;

	/**
	 * Built empty; every value stays null until its setter runs.
	 */
	public VersionInfo() {
	}

	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getAuth() { return auth; }
	public void setAuth(String auth) { this.auth = auth; }
	public String getK1() { return k1; }
	public void setK1(String k1) { this.k1 = k1; }
	public String getK2() { return k2; }
	public void setK2(String k2) { this.k2 = k2; }
}
