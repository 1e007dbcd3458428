// Stand-in for the outside com.vaultagemedia utility library: Redfearn's formulas, grid (Transverse Mercator) to geographic.
package com.vaultagemedia.math;

public class RedfearnTransform {

	/** Projection parameters; the defaults are MGA (GRS80). */
	public static class Params {
		public double SEMI_MAJOR_AXIS = 6378137.0;
		public double INVERSE_FLATTENING = 298.257222101;
		public double CENTRAL_SCALE_FACTOR = 0.9996;
		public double FALSE_EASTING = 500000;
		public double FALSE_NORTHING = 10000000;

		/** AMG: the Australian National Spheroid. */
		public void setToAMG2() {
			SEMI_MAJOR_AXIS = 6378160.0;
			INVERSE_FLATTENING = 298.25;
		}
	}

	public final Params params = new Params();

	/** Latitude and longitude in degrees of an easting and northing in the given 6-degree zone. */
	public double[] ConvertToLL(int zone, double easting, double northing) {
		double a = params.SEMI_MAJOR_AXIS, f = 1 / params.INVERSE_FLATTENING, k0 = params.CENTRAL_SCALE_FACTOR;
		double b = a * (1 - f), e2 = 2 * f - f * f, n = (a - b) / (a + b);
		double n2 = n * n, n3 = n2 * n, n4 = n3 * n;
		double E = easting - params.FALSE_EASTING, m = (northing - params.FALSE_NORTHING) / k0;
		double G = a * (1 - n) * (1 - n2) * (1 + 9 * n2 / 4 + 225 * n4 / 64);
		double s = m / G;
		double p = s + (3 * n / 2 - 27 * n3 / 32) * Math.sin(2 * s) + (21 * n2 / 16 - 55 * n4 / 32) * Math.sin(4 * s)
				+ (151 * n3 / 96) * Math.sin(6 * s) + (1097 * n4 / 512) * Math.sin(8 * s);
		double sin = Math.sin(p), w2 = 1 - e2 * sin * sin;
		double rho = a * (1 - e2) / Math.pow(w2, 1.5), nu = a / Math.sqrt(w2);
		double psi = nu / rho, t = Math.tan(p), t2 = t * t, t4 = t2 * t2, t6 = t4 * t2, sec = 1 / Math.cos(p);
		double x = E / (k0 * nu), x3 = x * x * x, x5 = x3 * x * x, x7 = x5 * x * x, q = t / (k0 * rho);
		double lat = p - q * E * x / 2 + q * E * x3 / 24 * (-4 * psi * psi + 9 * psi * (1 - t2) + 12 * t2)
				- q * E * x5 / 720 * (8 * Math.pow(psi, 4) * (11 - 24 * t2) - 12 * Math.pow(psi, 3) * (21 - 71 * t2)
						+ 15 * psi * psi * (15 - 98 * t2 + 15 * t4) + 180 * psi * (5 * t2 - 3 * t4) + 360 * t4)
				+ q * E * x7 / 40320 * (1385 + 3633 * t2 + 4095 * t4 + 1575 * t6);
		double dl = x * sec - x3 / 6 * sec * (psi + 2 * t2)
				+ x5 / 120 * sec * (-4 * Math.pow(psi, 3) * (1 - 6 * t2) + psi * psi * (9 - 68 * t2) + 72 * psi * t2 + 24 * t4)
				- x7 / 5040 * sec * (61 + 662 * t2 + 1320 * t4 + 720 * t6);
		return new double[] { Math.toDegrees(lat), zone * 6 - 183 + Math.toDegrees(dl) };
	}
}
