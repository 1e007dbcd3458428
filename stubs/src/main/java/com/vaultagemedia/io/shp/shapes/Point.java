// Stand-in for the outside com.vaultagemedia utility library: a shapefile Point shape.
package com.vaultagemedia.io.shp.shapes;

import com.vaultagemedia.io.shp.ShapefileRecord;

public class Point extends ShapefileRecord {

	public final double x, y;

	public Point(double x, double y) {
		super(EnumSHPs.POINT.getValue());
		this.x = x;
		this.y = y;
	}
}
