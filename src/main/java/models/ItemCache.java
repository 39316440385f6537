package models;

// The catalogue check's answer: whether the cached file is current, where to download it, and the stream keys.
public class ItemCache {
	private String update;
	private String link;
	private String hash;
	/**
	 * sk, si, sh and ip each have a getter; hash is the one value written here with no getter.
	 */
	private String sk;
	private String si;
	private String sh;
	private String ip;

	/**
	 * Built empty; every value is a String and stays null until its setter runs.
	 */
	public ItemCache() {
	}

	public String getUpdate() { return update; }
	public void setUpdate(String update) { this.update = update; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public void setHash(String hash) { this.hash = hash; }
	public String getSk() { return sk; }
	public void setSk(String sk) { this.sk = sk; }
	public String getSi() { return si; }
	public void setSi(String si) { this.si = si; }
	public String getSh() { return sh; }
	public void setSh(String sh) { this.sh = sh; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
}
