// Stand-in for the outside com.vaultagemedia utility library: Bezier curves in the plane.
package com.vaultagemedia.math.curves;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

public class Bezier {

	/** Control points {x, y}, first and last being the ends. */
	public final double[][] controls;

	private Bezier(double[]... controls) {
		this.controls = controls;
	}

	public static Bezier quadratic(double[] start, double[] control, double[] end) {
		return new Bezier(start, control, end);
	}

	public static Bezier cubic(double[] start, double[] control1, double[] control2, double[] end) {
		return new Bezier(start, control1, control2, end);
	}

	/** The point at t from 0 (start) to 1 (end), by de Casteljau's construction. */
	public PointXY getPoint(double t) {
		int n = controls.length;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = controls[i][0];
			y[i] = controls[i][1];
		}
		for (int k = n - 1; k > 0; k--)
			for (int i = 0; i < k; i++) {
				x[i] += t * (x[i + 1] - x[i]);
				y[i] += t * (y[i + 1] - y[i]);
			}
		return PointXYMath.newPointXY(x[0], y[0]);
	}
}
