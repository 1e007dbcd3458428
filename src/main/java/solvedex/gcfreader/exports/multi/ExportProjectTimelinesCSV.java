/*
 * Writes a CSV timeline with one row per input file, preceded by a header row. Each row holds the
 * file name, file ID, station ID, start date, end date and duration in hours. A zero start, end or
 * duration counts as unset and leaves that cell empty. toString joins the fields with commas and
 * quotes each field that is not null.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExportProjectTimelinesCSV extends MultiFileExport {

	@Override
	public String getId() {
		return "csv_projecttimelines";
	}

	@Override
	public String getDescription() {
		return "File Time lines";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}
	
	@Override
	public boolean getNeedsBodyData() {
		return false;
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.header;
	}
	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		File result = super.newFile(toDir);			
		
		List<String> lines = new ArrayList<>();
		
		//header line first, fields enclosed in quotes
		lines.add(toString(new String[] {
				"Name", "FileID", "StationID", "Start", "End", "Hours"
				}));
		for(MultiFileExportData f : data) {
			String[] fields = new String[6];
			fields[0] = f.fileName.toString();
			fields[1] = Long.toString(f.fileName.fileID);
			
			fields[2] = f.getStationID();
			
			// A zero start time is treated as unset, so the cell stays null and is written as an
			// empty, unquoted field.
			if (f.header().S.SR.getStartTime() != 0) {
				fields[3] = RawFmtUtils.ISO8601_DATEONLY_format(f.header().S.SR.getStartTime());
			}
			if (f.header().S.SR.getEndTime() != 0) {
				fields[4] = RawFmtUtils.ISO8601_DATEONLY_format(f.header().S.SR.getEndTime());
			}
			// A zero duration is left out in the same way, so a file lasting under an hour (if the
			// value is whole hours) shows an empty Hours cell.
			long durationHrs = f.header().S.SR.getDurationHours();
			if (durationHrs != 0) {
				fields[5] = Long.toString(durationHrs);				
			}
			
			lines.add(toString(fields));
		}
		
		CopyUtils.storeStrings(lines, result);	

		return result;
	}
	
	/**
	 * Joins fields with commas and wraps each non-null field in double quotes, so {"a", null, "b"}
	 * becomes "a",,"b". Quotes inside a value are written as they are.
	 */
	private String toString(String[] fields) {
		StringBuilder result = new StringBuilder();
		for(int i=0;i<fields.length;i++) {
			if (i>0) {
				result.append(',');
			}
			if (fields[i] != null) {
				result.append('"');
				result.append(fields[i]);
				result.append('"');
			}
		}
		return result.toString();
	}
}
