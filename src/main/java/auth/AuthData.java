package auth;

// Element 0 of the activation server's "authentification" reply.
public class AuthData {
	/**
	 * Every value is kept as a String, even ones that read as numbers or flags. Each getter
	 * returns null until its setter has run.
	 */
	private String status;
	private String msg;
	private String check;
	private String a;
	private String al;
	private String hr;
	private String eps;
	private String cn;
	private String rep;
	private String eve;
	private String code;
	private String uphide;

	/**
	 * Built empty and filled only through the setters.
	 */
	public AuthData() {
	}

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getCheck() { return check; }
	public void setCheck(String check) { this.check = check; }
	public String getA() { return a; }
	public void setA(String a) { this.a = a; }
	public String getAl() { return al; }
	public void setAl(String al) { this.al = al; }
	public String getHr() { return hr; }
	public void setHr(String hr) { this.hr = hr; }
	public String getEps() { return eps; }
	public void setEps(String eps) { this.eps = eps; }
	public String getCn() { return cn; }
	public void setCn(String cn) { this.cn = cn; }
	public String getRep() { return rep; }
	public void setRep(String rep) { this.rep = rep; }
	public String getEve() { return eve; }
	public void setEve(String eve) { this.eve = eve; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getUphide() { return uphide; }
	public void setUphide(String uphide) { this.uphide = uphide; }
}
