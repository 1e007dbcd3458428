package solvedex.tupiai.vrmodel;

import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.XYPoint;
import solvedex.traffic.formats.XYZPoint;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * VRModel computes results in the context of a stationary image.
 */
public class VRModel {
	/**
	 * Compute pixel coordinates from geographic coordinates using the
	 * ImageProjection2D algorithm
	 */
	public final ImageProjection2D projection;

	private final SceneGeometry geo;

	public final ComputeLatLongForPixels computeLatLngFromPixels;

	/**
	 * The projection is built from the camera settings as they are at construction time; changing
	 * them later does not rebuild it.
	 */
	public VRModel() {
		geo = new SceneGeometry();
		projection = new ImageProjection2D(getCamera().dimensions,
				getCamera().FOV, getCamera().near, getCamera().far);
		projection.setBarrelDistortion(getCamera().barrelDistortion);

		computeLatLngFromPixels = new ComputeLatLongForPixels(this);
	}

	public boolean ready() {
		return geo.getCamera().isSet();
	}

	/**
	 * The next getLLS call rebuilds the costly pixel-to-lat/long screen.
	 */
	public void setDirty() {
		// force LLS to be recreated
		lls = null;
	}

	public SceneGeometry getGeometry() {
		return geo;
	}

	public CameraConfiguration getCamera() {
		return geo.getCamera();
	}

	private BiConsumer<XYPoint, Double> getRotateAlgorithm() {
		return new RotateAroundPoint2D(getCamera().dimensions.x / 2.0,
				getCamera().dimensions.y / 2.0);
	}

	public LatLongCoordinate getCameraOriginalPosition() {
		return geo.getCamera();
	}

	/**
	 * 2D pixels moved
	 */
	public XYPoint getCameraMoved() {
		// This always returns a new point, so it is (0,0) unless XYPoint defaults otherwise.
		XYPoint result = new XYPoint();
		return result;
	}

	/**
	 * Adjust x/y (artificial rotation)
	 */
	public void setAdjust(double x, double y) {
		getCamera().xyAdjust.x = x;
		getCamera().xyAdjust.y = y;
	}

	public XYPoint getAdjust() {
		return getCamera().xyAdjust;
	}

	/**
	 * The spherical result is reordered to x,z,y before it is handed to the projection.
	 */
	private XYZPoint toCameraXZY(XYZPoint geographicXYZ) {
		return getCamera().angleAndDistanceComputer
				.toSphericalCoordinates(geographicXYZ).toXZYPoint();
	}

	private XYZPoint toCameraXZYFromLatLng(LatLongCoordinate p) {
		return getCamera().angleAndDistanceComputer.apply(p).toXZYPoint();
	}

	/**
	 * Convert a geographic coordinate to screen coordinates (pixels).
	 * 
	 * @return pixels
	 */
	public XYPoint toPixels(double geoX, double geoY, double geoZ) {
		final XYZPoint geographicXYZ = new XYZPoint(new double[] { geoX, geoY, geoZ });
		return toPixels(geographicXYZ);
	}

	/**
	 * Convert a geographic coordinate to screen coordinates (pixels).
	 * 
	 * @param geographicXYZ
	 * @return pixels
	 */
	public XYPoint toPixels(XYZPoint geographicXYZ) {
		final XYZPoint xzy = toCameraXZY(geographicXYZ);
		final XYPoint outputPixels = new XYPoint();

		// The result is passed on to adjust, but the pixel is flipped, rotated and shifted whether
		// or not the conversion succeeded.
		boolean didConvert = projection.convert(xzy, outputPixels);
		adjust(didConvert, outputPixels);

		return outputPixels;
	}

	public XYPoint toPixels(LatLongCoordinate coord) {
		XYZPoint p1XZY = toCameraXZYFromLatLng(coord);
		XYPoint o1 = new XYPoint();

		boolean didConvert1 = projection.convert(p1XZY, o1);
		adjust(didConvert1, o1);
		return o1;
	}

	/**
	 * The order is flip, then roll rotation around the image centre, then the artificial offset.
	 * For example, with a 1920 px width, a projected x of 100 becomes 1820 before it is rotated.
	 */
	private void adjust(final boolean didConvert, final XYPoint outputPixel) {
		/*
		 * Flip the outputted pixels
		 */
		outputPixel.x = getCamera().getWidthPx() - outputPixel.x;
		outputPixel.y = getCamera().getHeightPx() - outputPixel.y;

		/*
		 * Rotate pixels by camera's original roll
		 */
		getRotateAlgorithm().accept(outputPixel, getCamera().getRollDirRadians());

		/*
		 * Move LLS pixles by artificial rotation direction
		 */
		outputPixel.add(getAdjust());
	}

	/**
	 * Find nearest position to the given point on image
	 * 
	 * @param pixel
	 *            A point somewhere in likely the middle of the scene
	 * @return ImageAnchorPoint with matching lat/lon, or null.
	 */
	public ImageAnchorPoint getCoordinateFromPixel(XYPoint pixel) {
		return getLLS().getNearestToPixel(pixel);
	}

	private LatLongScreen lls = null;

	/**
	 * This is computed on first use and cached until setDirty; the first call can be slow.
	 */
	public LatLongScreen getLLS() {
		if (lls == null) {
			lls = computeLatLngFromPixels.computeEXPENSIVE();
		}

		return lls;
	}

	/**
	 * Find closest position to the point on image that matches the focus type
	 * 
	 * @param pixel
	 *            A point somewhere in likely the middle of the scene
	 * @param pixelRadius
	 *            How far to search
	 * @param preferredSurfaceType
	 * @return ImageAnchorPoint with matching lat/lon, or null.
	 */
	public ImageAnchorPoint getCoordinateFromPixel(final XYPoint pixel, int pixelRadius,
			SurfaceTypeEnum preferredSurfaceType) {
		return getLLS().getNearestToPixel(pixel, preferredSurfaceType,
				pixelRadius);
	}

	/**
	 * Find zone of interest
	 * 
	 * @param pixel
	 *            A point to enclose
	 * @return zone, or null.
	 */
	public ScenePolygon getZone(XYPoint pixel) {
		ImageAnchorPoint pt = getCoordinateFromPixel(pixel);
		if (pt != null) {
			return pt.getZone();
		}

		return null;
	}

	private final InCameraBounds inBounds = new InCameraBounds(this);

	/* ============== SUPPORTING CLASSES ================ */
	/**
	 * Does the point lie within displayable image resolution
	 */
	static class InCameraBounds implements Predicate<XYPoint> {
		private VRModel parent;

		private InCameraBounds(VRModel m) {
			this.parent = m;
		}

		@Override
		public boolean test(final XYPoint pixel) {
			// The check uses integer pixels: a point is inside when 0 <= x < width and 0 <= y <
			// height.
			if (pixel.getXAsInt() < 0) {
				return false;
			}

			if (pixel.getYAsInt() < 0) {
				return false;
			}

			if (pixel.getXAsInt() >= parent.getCamera().dimensions.getXAsInt()) {
				return false;
			}

			if (pixel.getYAsInt() >= parent.getCamera().dimensions.getYAsInt()) {
				return false;
			}

			return true;
		}

	}

	public void initGeometryPixels() {
		for (ScenePolygon polygon : geo.getAllPolygons()) {
			initGeometryPixels(polygon);
		}
	}

	private void initGeometryPixels(ScenePolygon polygon) {
		for (ImageAnchorPoint p : polygon.all()) {
			XYPoint pixels = toPixels(p);
			// Anchor points that land outside the image keep their previous pixel value.
			if (inBounds.test(pixels)) {
				p.getPixel().copyFrom(pixels);
			}
		}

		// This is called even when no point in the polygon landed in bounds.
		polygon.pixelsWereInitialized();
	}
}
