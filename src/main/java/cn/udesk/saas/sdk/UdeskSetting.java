package cn.udesk.saas.sdk;

/**
 * The host app's settings for the SDK. The host sets the domain of its chat service, e.g.
 * UdeskSetting.getInstance().setDomain("help.example.com"), before it starts any SDK screen: the
 * HTTP API, the help centre and the offline form are all reached at that domain.
 */
public class UdeskSetting {
	private static UdeskSetting instance = new UdeskSetting();
	/**
	 * Null until the host calls setDomain. URLs read it when each is built, so a change applies to
	 * the next request.
	 */
	private String domain;

	public static UdeskSetting getInstance() {
		return instance;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
