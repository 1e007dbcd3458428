/*
 * Reads text files line by line and passes parsed values to a caller's predicate: OBJ vertex lines
 * become XYZPoint values, and CSV lines become double arrays. A missing file returns without
 * reading anything. Each file goes through CopyUtils.parseStrings with a converter predicate, and
 * the boolean from the receiver is what the parse loop gets back. Lines a converter ignores return
 * true.
 */
package solvedex.tupiai.opencv;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYZPoint;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public class ObjFileDecoder {
	public static void loadObj(File f, Predicate<XYZPoint> receiver) throws IOException {
		if(!f.exists())return;
		ObjVertexConverter c = new ObjVertexConverter(receiver);
		CopyUtils.parseStrings(f,c);
	}
	public static void loadCSV(File f, Predicate<double[]> receiver) throws IOException {
		if(!f.exists())return;
		CSVDoubleArrayConverter c = new CSVDoubleArrayConverter(receiver);
		CopyUtils.parseStrings(f,c);
	}
	
	static class CSVDoubleArrayConverter implements Predicate<String> {
		Predicate<double[]> receiver;
		
		public CSVDoubleArrayConverter(Predicate<double[]> r) {
			this.receiver = r;
		}
		
		@Override
		public boolean test(String l) {
			return receiver.test(RawFmtUtils.splitDouble(l, ','));
		}
	}
	
	static class ObjVertexConverter implements Predicate<String> {
		Predicate<XYZPoint> receiver;
		ScientificNotation scientificNotation = new ScientificNotation();
		
		public ObjVertexConverter(Predicate<XYZPoint> r) {
			this.receiver = r;
		}
		
		@Override
		public boolean test(String t) {
			// Only vertex lines such as "v 1.0 2e-3 -4" are used; faces, normals and comments
			// return true without output.
			if(!t.startsWith("v ")) {
				return true;
			}
			String[] xyzStr = RawFmtUtils.split(t.substring(2).trim(), ' ');
			// A vertex line with a coordinate count other than three, such as "v x y z w", is
			// passed over.
			if(xyzStr.length != 3) {
				return true;
			}
			XYZPoint result = new XYZPoint();
			result.x = scientificNotation.applyAsDouble(xyzStr[0]);
			result.y = scientificNotation.applyAsDouble(xyzStr[1]);
			result.z = scientificNotation.applyAsDouble(xyzStr[2]);
			return receiver.test(result);
		}
	}

	static class ScientificNotation implements ToDoubleFunction<String> {
		@Override
		public double applyAsDouble(String value) {
			// The value is split on a lowercase e: "2.5e-3" gives significand 2.5 and exponent -3,
			// so the result is 2.5 × 10^-3 = 0.0025.
			int posE = value.indexOf('e');
			if(posE==-1)return Double.parseDouble(value);
			int exponent = Integer.parseInt(value.substring(posE + 1));
			double significand = Double.parseDouble(value.substring(0, posE));
			return significand * Math.pow(10, exponent);
		}
	}
}
