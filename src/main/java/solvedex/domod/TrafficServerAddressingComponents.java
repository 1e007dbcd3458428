package solvedex.domod;

/**
 * What is needed to address a traffic server: its subdomain (the country code), the service ID,
 * and an optional server URL from the settings that replaces the standard one.
 */
public class TrafficServerAddressingComponents {
	protected String serverSubdomain;
	protected String serviceID;
	protected String overrideServerUrl;

	public String getSubDomain() { return serverSubdomain; }

	public String getServiceID() { return serviceID; }
	public void setServiceID(String value) { serviceID = value; }

	public void setOverrideServerUrl(String value) { overrideServerUrl = value; }

	public void setFrom(TrafficServerAddressingComponents other) {
		serverSubdomain = other.serverSubdomain;
		serviceID = other.serviceID;
		overrideServerUrl = other.overrideServerUrl;
	}

	public TrafficServerAddressingHelper newHelper() {
		TrafficServerAddressingHelper result = TrafficServerAddressingHelper.create(serverSubdomain, serviceID);
		result.setOverrideServerUrl(overrideServerUrl);
		return result;
	}
}
