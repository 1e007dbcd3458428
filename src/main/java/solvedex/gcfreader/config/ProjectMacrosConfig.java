/*
 * A set of macro item names; duplicates collapse, and hasAll checks only for the literal item
 * "all".
 */
package solvedex.gcfreader.config;

import java.util.HashSet;

public class ProjectMacrosConfig {
	final HashSet<String> items = new HashSet<String>();

	public void addItem(String value) {
		items.add(value);
	}

	public boolean hasItem(String index) {
		return items.contains(index);
	}

	public boolean hasAll() {
		return hasItem("all");
	}
}
