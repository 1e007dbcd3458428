/*
 * A fixed pair of ID and description for IdDesc. toString returns the description, so printing the
 * object shows the description rather than the ID.
 */
package solvedex.domod;

import solvedex.traffic.formats.IdDesc;

public class SimpleIdDesc implements IdDesc {
	private final String id, description;

	public SimpleIdDesc(String id, String description) {
		this.id = id;
		this.description = description;
	}

	@Override
	public String getId() { return id; }

	@Override
	public String getDescription() { return description; }

	@Override
	public String toString() { return description; }
}
