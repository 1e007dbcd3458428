// Stand-in for the outside com.vaultagemedia utility library: a shapefile MultiPoint shape.
package com.vaultagemedia.io.shp.shapes;

import com.vaultagemedia.io.shp.ShapefileRecord;

public class MultiPoint extends ShapefileRecord {

	public final Point[] points;

	public MultiPoint(Point[] points) {
		super(EnumSHPs.MULTI_POINT.getValue());
		this.points = points;
	}
}
