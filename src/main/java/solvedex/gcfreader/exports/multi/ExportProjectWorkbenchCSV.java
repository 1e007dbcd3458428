/*
 * Writes the workbench columns as CSV in a workbench folder: a header row, then one row per file
 * in input order. The column list from the context sets the order of the columns. Each cell is
 * wrapped in double quotes and followed by a comma, so every line, the header included, ends with
 * a comma. Newlines inside values become spaces, and a sparkline column holds its sparkline name
 * instead of an image.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.domod.ResourceMessages;
import solvedex.filemanager.FilesCol;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class ExportProjectWorkbenchCSV extends MultiFileExport {

	@Override
	public String getId() {
		return "csv_projectworkbench";
	}

	@Override
	public String getDescription() {
		return "Project Workbench";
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
		//columns to export, in order
		ArrayList<FilesCol> cols = new ArrayList<>();
		for(String colID : context.getProjectWorkbenchColumns()) {
			// An unknown column ID makes valueOf throw, which stops the export before the output
			// file is opened.
			FilesCol fc = FilesCol.valueOf(colID);
			cols.add(fc);
		}		
		
		//rows keep the input order
		ArrayList<MultiFileExportData> rows = new ArrayList<>();
		for(MultiFileExportData d : data) {
			rows.add(d);
		}
				
		File wbDir = new File(toDir, "workbench");
		wbDir.mkdirs();
		
		// The file name comes from newFile with no explicit name, unlike the HTML workbench's
		// fixed index.html.
		File result = super.newFile(wbDir);
				
		PrintWriter out = new PrintWriter(result);
		
		try {			
			printHeader(out, cols, context.getResources());
					
			for(MultiFileExportData e : rows) {
											
				for(FilesCol col : cols) {
					printTD(out, col, context, e);
				}
				
				out.println();
				out.flush();
			}
		}
		finally {
			out.close();
		}

		return result;
	}
	
	/**
	 * Column titles are quoted but not escaped, and each one is followed by a comma, including the
	 * last.
	 */
	private void printHeader(PrintWriter out, List<FilesCol> cols, ResourceMessages resources) {
		
		for(FilesCol col : cols){
			out.print('"');
			out.print(col.getTitleText(resources));
			out.print('"');
			out.print(',');			
		}
		
		out.println();
		out.flush();
	}

	/**
	 * Every cell is quoted even when empty, so a column with no value still writes "",
	 */
	private void printTD(PrintWriter out, FilesCol col, FileExportContext context, MultiFileExportData e) throws Exception {
		out.print('"');			
		
		if (col == FilesCol.stationID) {
			out.print(e.getStationID());
		}
		else if (col == FilesCol.channelLayout) {
			//newlines become spaces
			String t = FilesCol.channelLayoutStr.getText(e.header(), context.getResources());
			if (t != null) {
				// Newlines become spaces so a multi-line layout stays in one CSV field.
				out.print(t.replaceAll("\n", " "));
			}
		}		
		else if (col == FilesCol.coordinate) {
			LatLongCoordinate ll = e.header().S.SG.point;
			// An unset coordinate leaves the cell as "" and does not call getText.
			if (ll.isSet()) {
				out.print(col.getText(e.header(), context.getResources()));
			}
		}
		else {
			switch(col.getColType()) {
				case simple: {
					String t = col.getText(e.header(), context.getResources());
					if (t != null) {
						out.print(t.replaceAll("\n", " "));
					}
					break;
				}
					
				case sparkline: {
					// The CSV holds the sparkline's enum name instead of an image.
					out.print(col.getSparklines().name());
					break;
				}
					
				default: {
					break;
				}
				
			} // end switch
		} //end else - the type of column
		
		out.print('"');
		out.print(',');
	}
}
