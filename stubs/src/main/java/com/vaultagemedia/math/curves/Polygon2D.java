// Stand-in for the outside com.vaultagemedia utility library: an editable polygon of plane points.
package com.vaultagemedia.math.curves;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Polygon2D implements Iterable<PointXY> {

	private final List<PointXY> vertices = new ArrayList<>();

	public Polygon2D(PointXY p1, PointXY p2, PointXY p3) {
		vertices.add(p1);
		vertices.add(p2);
		vertices.add(p3);
	}

	public void add(double x, double y) {
		vertices.add(PointXYMath.newPointXY(x, y));
	}

	/** The number of vertices. */
	public int n() {
		return vertices.size();
	}

	public PointXY getXY(int index) {
		return vertices.get(index);
	}

	public void setXY(int index, double x, double y) {
		vertices.set(index, PointXYMath.newPointXY(x, y));
	}

	/** Multiplies every coordinate by factor. */
	public void scaleBy(double factor) {
		for (int i = 0; i < vertices.size(); i++)
			setXY(i, getXY(i).getX() * factor, getXY(i).getY() * factor);
	}

	/** Moves the whole polygon so that the given vertex lands on (x, y). */
	public void moveRelativeToPoint(int vertex, int x, int y) {
		double dx = x - getXY(vertex).getX(), dy = y - getXY(vertex).getY();
		for (int i = 0; i < vertices.size(); i++)
			setXY(i, getXY(i).getX() + dx, getXY(i).getY() + dy);
	}

	@Override
	public Iterator<PointXY> iterator() {
		return vertices.iterator();
	}
}
