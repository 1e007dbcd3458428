// Stand-in for the outside com.vaultagemedia utility library: a GeoJSON feature collection.
package com.vaultagemedia.io.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoJSONFeatureCollection extends GeoJSONAbstractType implements Iterable<GeoJSONFeature> {

	public final List<GeoJSONFeature> features = new ArrayList<>();

	@Override
	public boolean featureOrCollection() {
		return false;
	}

	@Override
	public Iterator<GeoJSONFeature> iterator() {
		return features.iterator();
	}

	/** {minLng, minLat, maxLng, maxLat} over every feature's geometry. */
	private double[] bounds() {
		double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (GeoJSONFeature f : features)
			if (f.geometry != null) f.geometry.bounds(box);
		return box[0] > box[2] ? null : box;
	}

	/** North-east corner of the bounding box, null without geometry. */
	public GeoJSONParser.Point getNE() {
		double[] b = bounds();
		return b == null ? null : new GeoJSONParser.Point(b[3], b[2]);
	}

	public GeoJSONParser.Point getSW() {
		double[] b = bounds();
		return b == null ? null : new GeoJSONParser.Point(b[1], b[0]);
	}

	public GeoJSONParser.Point getCenter() {
		double[] b = bounds();
		return b == null ? null : new GeoJSONParser.Point((b[1] + b[3]) / 2, (b[0] + b[2]) / 2);
	}
}
