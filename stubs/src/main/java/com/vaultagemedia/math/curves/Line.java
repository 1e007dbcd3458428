// Stand-in for the outside com.vaultagemedia utility library: a straight line through a point at a direction angle.
package com.vaultagemedia.math.curves;

import com.vaultagemedia.apputils.PointXY;
import com.vaultagemedia.apputils.PointXYMath;

public class Line {

	private final double x0, y0;
	private double angle;
	/** Set by bestFit. */
	public double root_mean_square_error, correlation_coefficient;

	private Line(double x0, double y0, double angle) {
		this.x0 = x0;
		this.y0 = y0;
		this.angle = angle;
	}

	/** The line through both points, directed from the first to the second. */
	public static Line from(double x1, double y1, double x2, double y2) {
		return new Line(x1, y1, Math.atan2(y2 - y1, x2 - x1));
	}

	/**
	 * Least-squares fit of Y on X, with its root mean square error and correlation coefficient; null for fewer than two points.
	 * Points all at one X give a vertical line.
	 */
	public static Line bestFit(double[] X, double[] Y) {
		int n = X.length;
		if (n < 2) return null;
		double mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			mx += X[i] / n;
			my += Y[i] / n;
		}
		for (int i = 0; i < n; i++) {
			sxx += (X[i] - mx) * (X[i] - mx);
			syy += (Y[i] - my) * (Y[i] - my);
			sxy += (X[i] - mx) * (Y[i] - my);
		}
		Line line = new Line(mx, my, sxx == 0 ? Math.PI / 2 : Math.atan(sxy / sxx));
		double ss = 0;
		for (int i = 0; i < n; i++) ss += Math.pow(sxx == 0 ? X[i] - mx : Y[i] - line.getY(X[i]), 2);
		line.root_mean_square_error = Math.sqrt(ss / n);
		line.correlation_coefficient = sxy / Math.sqrt(sxx * syy);
		return line;
	}

	/** Slope, dy/dx. */
	public double gradient() {
		return Math.tan(angle);
	}

	public double getY(double x) {
		return y0 + (x - x0) * Math.tan(angle);
	}

	/** Direction of the line, radians anticlockwise from the x axis. */
	public double gradientRadians() {
		return angle;
	}

	/** Turns the direction round by half a circle. */
	public void reverseGradientRadians() {
		angle = angle + Math.PI;
	}

	/** The point length along the line's direction from (x, y). */
	public PointXY getFrom(double x, double y, double length) {
		return PointXYMath.newPointXY(x + Math.cos(angle) * length, y + Math.sin(angle) * length);
	}

	/** The foot of the perpendicular from (x, y). */
	public PointXY getNearestPoint(double x, double y) {
		double t = (x - x0) * Math.cos(angle) + (y - y0) * Math.sin(angle);
		return PointXYMath.newPointXY(x0 + t * Math.cos(angle), y0 + t * Math.sin(angle));
	}
}
