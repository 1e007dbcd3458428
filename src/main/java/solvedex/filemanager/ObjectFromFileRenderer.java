/*
 * Draws point clouds from files onto a GeoToCanvas as circles. ObjFileDecoder reads either a CSV
 * of coordinates or an OBJ file and hands each point to a predicate. The predicate runs the
 * caller's coordinate converter on the point and then adds a circle for it.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.XYZPoint;
import solvedex.tupiai.opencv.ObjFileDecoder;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class ObjectFromFileRenderer {
	public static void loadCSV_XZY(File file, Consumer<XYZPoint> coordinateConverter, GeoToCanvas canvas) throws IOException {
		ChangeXZYToXYZ converter = new ChangeXZYToXYZ(canvas, coordinateConverter);
		ObjFileDecoder.loadCSV(file, converter);
	}
	public static void loadObj(File file, Consumer<XYZPoint> coordinateConverter, GeoToCanvas canvas) throws IOException {
		PrintXYZPointOntoCanvas printer = new PrintXYZPointOntoCanvas(canvas, coordinateConverter);
		ObjFileDecoder.loadObj(file, printer);
	}
	static class ChangeXZYToXYZ implements Predicate<double[]> {
		final GeoToCanvas geoToCanvas;
		final Consumer<XYZPoint> convertCoords;

		ChangeXZYToXYZ(GeoToCanvas canvas, Consumer<XYZPoint> coordinateConverter) {
			this.geoToCanvas = canvas;
			convertCoords = coordinateConverter;
		}
		@Override
		public boolean test(double[] xzy) {
			// Columns arrive as x, z, y with an optional size. Row [1, 2, 3, 4] becomes x=1, y=3,
			// z=2 with size 4, and without a fourth column the size is 1.
			XYZPoint result = new XYZPoint();
			result.x = xzy[0];
			result.y = xzy[2];
			result.z = xzy[1];
			convertCoords.accept(result);
			double size = 1;
			if(xzy.length>3)
				size = xzy[3];
			geoToCanvas.addCircle(result,size);
			return true;
		}
	}
	static class PrintXYZPointOntoCanvas implements Predicate<XYZPoint> {
		final GeoToCanvas geoToCanvas;
		final Consumer<XYZPoint> convertCoords;

		PrintXYZPointOntoCanvas(GeoToCanvas canvas, Consumer<XYZPoint> coordinateConverter) {
			this.geoToCanvas = canvas;
			convertCoords = coordinateConverter;
		}
		@Override
		public boolean test(XYZPoint xyz) {
			convertCoords.accept(xyz);
			// OBJ points carry no size column, so each gets a fixed size of 0.5.
			double size = 0.5;
			geoToCanvas.addCircle(xyz, size);
			return true;
		}
	}
}
