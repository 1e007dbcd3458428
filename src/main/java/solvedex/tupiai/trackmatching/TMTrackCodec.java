/*
 * Converts tracking data to and from files: short grids as CSV, kinematic point lists through
 * TMTrackFileData in CSV or JSON, and a fixed eight-column point format. Loaded points keep only
 * their x, y and frame ID.
 */
package solvedex.tupiai.trackmatching;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.XYPoint;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TMTrackCodec {

	public void saveArray(File dir, String ID, short[][] closest) throws Exception {
		File f = new File(dir, ID + ".csv");
		// mkdir creates only the last directory level, and its result is ignored.
		dir.mkdir();

		saveArray(f, closest);
	}

	/**
	 * The grid is indexed [x][y] but written row by row in y, so each line holds one y with a
	 * comma after every value. closest must have at least one column.
	 */
	public void saveArray(File f, short[][] closest) throws Exception {
		int Ymax = closest[0].length;
		int Xmax = closest.length;
		PrintWriter out = new PrintWriter(f);
		try {
			for (int y=0; y < Ymax; y++) {
				for (int x=0; x < Xmax; x++) {
					out.print(closest[x][y]);
					out.print(',');
				}
				out.println();
			}
		} finally {
			out.close();
		}
	}

	/**
	 * The file does not store its size, so the caller must pass the same dimensions it was saved
	 * with. Only the first maxY lines and the first maxX values on each line are read.
	 */
	public short[][] loadArray(File file, int maxX, int maxY) throws Exception {
		List<String> lines = CopyUtils.loadStrings(file);
		short[][] result = new short[maxX][maxY];
		for (int y=0; y<maxY; y++) {
			int[] ids = RawFmtUtils.splitInt(lines.get(y), ',');
			for (int x=0; x<maxX; x++)
				result[x][y] = (short)ids[x];
		}
		return result;
	}

	public void saveCurveData(File file, KinematicXYPointList track, boolean CSV_or_JSON) throws IOException {

		// true selects CSV and false selects JSON.
		TMTrackFileData.AbstractTMTrackFileInput input = CSV_or_JSON ? TMTrackFileData.openCSVInput() : TMTrackFileData.openJSONInput();
		for (XYPoint xyP : track) {
			KinematicXYPoint p = (KinematicXYPoint)xyP;
			
			// Direction and rotation are only known when a following point exists.
			Double directionRadians = null, speedOfRotation = null;
			if (p.next() != null) {
				directionRadians = p.directionRadians();
				speedOfRotation = p.speedOfRotation();
			}

			// The last point of a track has no next point, so its direction and rotation are
			// stored as null.
			input.push(p.frameID, 
					p,
					directionRadians, speedOfRotation, p.getCoordinate());
		}

		input.store(file);
	}

	private KinematicXYPointList toKinematicXYPointList(TMTrackFileData data) {
		KinematicXYPointList result = new KinematicXYPointList();
		for (TMTrackFileData.TMTrackFileDataItem i : data) {
			KinematicXYPoint p = new KinematicXYPoint(i.x, i.y);
			p.frameID = i.frameID;
			result.add(p);
		}
		return result;
	}


	public KinematicXYPointList loadCurveDataFromCSV(File file) throws Exception {
		TMTrackFileData data = new TMTrackFileData();
		data.loadCSV(file);

		return toKinematicXYPointList(data);
	}


	public List<CurvePointsWithID> loadCurvesDataFromJSON(File file) throws Exception {
		List<TMTrackFileData> filedata = TMTrackFileData.loadJSON(file);
		List<CurvePointsWithID> result = new ArrayList<CurvePointsWithID>();
		for (TMTrackFileData data : filedata) {
			TrackMatching.KinematicXYPointCurveWithID curve = new TrackMatching.KinematicXYPointCurveWithID(data.ID);
			curve.points = toKinematicXYPointList(data);
			result.add(curve);
		}
		return result;
	}

	/**
	 * Each row holds the frame ID, three zeros, integer x and y, and two zeros, with no header
	 * line.
	 */
	public void saveAsPointList(File file, KinematicXYPointList points) throws IOException {
		List<String> lines = new ArrayList<String>();
		for(XYPoint xyP : points) {
			KinematicXYPoint p = (KinematicXYPoint)xyP;
			DelimitedFieldAppender dfa = DelimitedFieldAppender.newComma();
			dfa.append(p.frameID);
			dfa.append(0L);
			dfa.append(0L);
			dfa.append(0L);
			dfa.append(p.getXAsInt());
			dfa.append(p.getYAsInt());
			dfa.append(0L);
			dfa.append(0L);
			lines.add(dfa.toString());
		}
		CopyUtils.storeStrings(lines, file);
	}


	/**
	 * Reads the frame ID from column 0 and the position from columns 4 and 5, matching the layout
	 * saveAsPointList writes.
	 */
	KinematicXYPoint toKinematicXYPoint(String line) {
		double[] fields = RawFmtUtils.splitDouble(line, ',');
		KinematicXYPoint result = new KinematicXYPoint(fields[4], fields[5]);
		result.frameID = (long) fields[0];
		return result;
	}


	public KinematicXYPointList _loadAsPointList(File f) throws IOException {
		KinematicXYPointList result = new KinematicXYPointList();
		// The first line is a header and is skipped.
		List<String> trackStr = CopyUtils.loadStrings(f);
		for (int i=1; i<trackStr.size(); i++) {
			KinematicXYPoint point = toKinematicXYPoint(trackStr.get(i));
			result.add(point);
		}
		return result;
	}

	
}
