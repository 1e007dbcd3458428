/*
 * Settings for fetching incoming mail: a local storage folder, a host and folder names.
 */
package solvedex.gcfreader.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GCEmailConfig {
	public File incomingLocalStorage;
	public String incomingHost;
	public final List<String> folders = new ArrayList<String>();
}
