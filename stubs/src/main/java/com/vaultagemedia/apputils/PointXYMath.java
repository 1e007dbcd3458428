// Stand-in for the outside com.vaultagemedia utility library: plane point helpers.
package com.vaultagemedia.apputils;

public class PointXYMath {

	public static class SimplePointXY implements PointXY {
		protected double x, y;

		public SimplePointXY(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}

		public void set(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public void setX(double x) {
			this.x = x;
		}

		public void setY(double y) {
			this.y = y;
		}

		@Override
		public String toString() {
			return x + "," + y;
		}
	}

	public static PointXY newPointXY(double x, double y) {
		return new SimplePointXY(x, y);
	}
}
