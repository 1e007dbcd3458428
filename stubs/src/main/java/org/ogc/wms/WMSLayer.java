// Stand-in for the outside org.ogc.wms client: a layer named in a server's capabilities.
package org.ogc.wms;

public class WMSLayer {

	public static class Corner {
		public double lat, lng;

		public double[] toLatLngHeight() {
			return new double[] { lat, lng, 0 };
		}
	}

	public String name, title;
	/** Corners of the layer's geographic bounding box. */
	public final Corner BoundingBox_NW = new Corner(), BoundingBox_SE = new Corner();

	@Override
	public String toString() {
		return name;
	}
}
