// Stand-in for the outside com.vaultagemedia utility library: one shape of a shapefile with its attribute row.
package com.vaultagemedia.io.shp;

public class ShapefileRecord {

	private final int shape;
	Object[] dbfData;

	public ShapefileRecord(int shape) {
		this.shape = shape;
	}

	/** The shape type number of the ESRI shapefile specification. */
	public int getShape() {
		return shape;
	}

	/** The matching row of the .dbf table, by field position. */
	public Object[] getDBFData() {
		return dbfData;
	}
}
