// Stand-in for the outside com.vaultagemedia utility library: a point in the plane.
package com.vaultagemedia.apputils;

public interface PointXY {
	double getX();

	double getY();
}
