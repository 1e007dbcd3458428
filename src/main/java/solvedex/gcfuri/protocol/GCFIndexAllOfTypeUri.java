/*
 * Addresses the index of all objects of one geo type, so it carries no object ID.
 */
package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/** All objects of a type: index/TYPE */
public class GCFIndexAllOfTypeUri extends GCFIndexUri {

	public GCFIndexAllOfTypeUri(GeoType type) {
		super(type, null);
	}

	@Override
	public String toURIPathString() {
		return "index/" + object_type.name();
	}
}
