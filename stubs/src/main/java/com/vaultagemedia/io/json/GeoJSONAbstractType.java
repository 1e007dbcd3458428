// Stand-in for the outside com.vaultagemedia utility library: a parsed GeoJSON feature or feature collection.
package com.vaultagemedia.io.json;

public abstract class GeoJSONAbstractType {

	/** True for a single feature, false for a feature collection. */
	public abstract boolean featureOrCollection();
}
