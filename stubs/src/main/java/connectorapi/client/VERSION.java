// Stand-in for the outside connectorapi library: its build number.
package connectorapi.client;

public class VERSION {
	public static final int BUILD = 1;
}
