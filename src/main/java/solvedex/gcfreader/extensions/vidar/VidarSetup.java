/*
 * Holds one vidar.txt entry; toString returns the host URL, which is used for prompting and
 * matching.
 */
package solvedex.gcfreader.extensions.vidar;

public class VidarSetup {
	public String regionCode;
	public String hostUrl;
	
	@Override
	public String toString() {
		return hostUrl;
	}
}
