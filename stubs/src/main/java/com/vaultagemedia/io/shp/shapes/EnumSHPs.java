// Stand-in for the outside com.vaultagemedia utility library: shape type numbers of the ESRI shapefile specification.
package com.vaultagemedia.io.shp.shapes;

public enum EnumSHPs {
	POINT(1), MULTI_POINT(8);

	private final int value;

	EnumSHPs(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
