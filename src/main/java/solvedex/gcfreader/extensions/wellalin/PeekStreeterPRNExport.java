/*
 * Exports station data as a fixed-width Peek Streeter PRN text file, named after the station ID
 * with the prn extension. doExport copies the urban area, region and description labels into a
 * PeekFile header, toLines lays header fields into FixedCharLine columns, and CopyUtils writes the
 * resulting lines to the file.
 */
package solvedex.gcfreader.extensions.wellalin;

import com.caldelin.wim.peek.PeekFile;
import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeekStreeterPRNExport extends SingleFileExport {

	@Override
	public String getId() {
		return "peek_prn";
	}

	@Override
	public String getDescription() {
		return "Peek Streeter PRN";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return "prn";
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}

	protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
		return false;
	}

	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		// The output file is the station ID plus ".prn" inside toDir, e.g. S123.prn.
		File result = newFile(toDir, data.getStationID() + "." + getExt());
		PeekFile peekFile = new PeekFile(result);
		peekFile.header.city = data.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname);
		peekFile.header.county = data.header().S.SL.getStationLabel(StationLabelElementField.regionname);
		peekFile.header.description = data.header().S.SL.getStationLabel(StationLabelElementField.description);
		
		List<String> lines = toLines(peekFile);
		CopyUtils.storeStrings(lines, result);
		return result;
	}

	private List<String> toLines(PeekFile peekFile) {
		ArrayList<String> result = new ArrayList<>();
		// A 130-character line; the station ID is right-aligned to end at index 11 and the site ID
		// to end at index 24 (zero-based).
		FixedCharLine line1 = new FixedCharLine(130);
		line1.setTo(12, peekFile.header.stationID);
		line1.setTo(25, peekFile.header.siteID);
		return result;
	}

	public static class FixedCharLine {
		
		char [] line;

		public FixedCharLine(int count) {
			// Every position starts as a space, so columns that are never set print blank.
			line = new char[count];
			for (int i = 0; i < line.length; i++)
				line[i] = ' ';
		}
		
		public void setFrom(int startingAt, String value) {
			if (value == null)
				return;
			// The value is written left-aligned from startingAt; a value running past the line end
			// throws ArrayIndexOutOfBoundsException, and null leaves the line unchanged.
			for (int i = 0; i < value.length(); i++)
				line[startingAt + i] = value.charAt(i);
		}

		/** Writes the value right-aligned so that it ends just before index endingAt. */
		public void setTo(int endingAt, String value) {
			if (value == null)
				return;
			// e.g. setTo(12, "ABC") fills indices 9, 10 and 11; a value longer than endingAt gives
			// a negative index and throws.
			for (int i = 0; i < value.length(); i++)
				line[(endingAt - value.length()) + i] = value.charAt(i);
		}
	}
	
}
