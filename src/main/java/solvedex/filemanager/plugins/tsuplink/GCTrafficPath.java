package solvedex.filemanager.plugins.tsuplink;

/**
 *
 * Represents a connection within the GC Traffic exchange
 */
public class GCTrafficPath {
    public String countryID;
	public String serviceID;
	public String securityKey;
    public String chainID, deliveryRef;
    /**
     * claimTag is left out of copyFrom.
     */
    public int claimTag = 0;
    public String userAgent;

    public GCTrafficPath() {
    }

    /**
     * Country and service must be non-null because toLowerCase is called on them.
     */
    public GCTrafficPath(String country, String service, String chain, String deliveryRef, String securityKey) {
        super();
        //country and service are always lowercase in the endpoint
        this.countryID = country.toLowerCase();
        this.serviceID = service.toLowerCase();
        this.securityKey = securityKey;
        this.chainID = chain;
        this.deliveryRef = deliveryRef;
    }

    //copies the values of p (except claimTag)

    public void copyFrom(GCTrafficPath p) {
        this.countryID = p.countryID;
        this.serviceID = p.serviceID;
        this.securityKey = p.securityKey;
        this.chainID = p.chainID;
        this.deliveryRef = p.deliveryRef;
        // userAgent is copied even though the constructor does not set it.
        this.userAgent = p.userAgent;
    }

    //generates the endpoint for our server

    public StringBuilder createEndpoint(String postUrl) {
        StringBuilder result = new StringBuilder(postUrl);
        result.append('/');
        result.append(countryID);
        result.append('/');
        result.append(serviceID);
        return result;
    }
}
