/*
 * Reads the patches config file and treats each key whose value is exactly "true" as an enabled
 * patch ID. Every call reloads the file, so results follow its current content.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PatchData extends GCFReaderConfigurationParented {
	public PatchData(GCFReaderConfiguration p) {
		super(p);
	}

	public String getPatchIDs() {
		StringBuilder result = new StringBuilder();
		for (String o : _getPatchIDs()) {
			if (result.length() > 0) {
				result.append(", ");
			}

			result.append(o.toString());
		}
		// Returns the IDs joined with ", ", or null when none are enabled; order follows the
		// Properties key set, which has no fixed order.
		return result.length() == 0 ? null : result.toString();
	}

	private Properties load() {
		return parent.loadPropertiesFromConfigFile(ConfigPropertiesFile.patches, false);
	}

	private List<String> _getPatchIDs() {
		ArrayList<String> result = new ArrayList();
		Properties p = load();
		// A missing or unreadable patches file means no patches.
		if (p == null) {
			return result;
		}
		for (Object o : p.keySet()) {
			String value = p.getProperty(o.toString());
			if (value.equals("true")) {
				result.add(o.toString());
			}
		}
		return result;
	}

	public boolean hasPatch(int bugzillaID) {
		Properties p = load();
		if (p == null) {
			return false;
		}
		// Keys are plain decimal IDs, so patch 1234 is looked up as "1234"; any value other than
		// exactly "true", such as "TRUE", counts as off.
		String value = p.getProperty(Integer.toString(bugzillaID));
		if (value == null) {
			return false;
		}
		return value.equals("true");
	}
}
