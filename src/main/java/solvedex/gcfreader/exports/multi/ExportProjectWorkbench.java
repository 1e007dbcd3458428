/*
 * Writes an HTML workbench page, index.html, in a workbench folder. The page has a project info
 * table and then one table row per file, with the columns taken in order from the context's
 * workbench column list. Rows are sorted by station ID and then start date. By default each new
 * station starts with its own anchored title row and header row, and the page ends with an index
 * table linking to those anchors. With the "nogrouping" parameter, one header is printed before
 * all rows and no index is written. Sparkline images are copied into a sparklines subfolder and
 * linked by relative path.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SolveDexProject;
import solvedex.domod.ResourceMessages;
import solvedex.filemanager.FilesCol;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.GoogleMaps;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExportProjectWorkbench extends MultiFileExport {

	@Override
	public String getId() {
		return "html_projectworkbench";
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
		return WKFileExportFormatEnum.html.name();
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
		boolean addStationIDGroupTitle = true;
		// The grouping choice controls both the per-station headers and whether the index table is
		// written at the end.
		if (context.getUserParam().equals("nogrouping")) {
			addStationIDGroupTitle = false;
		}
		//columns to export, in order
		ArrayList<FilesCol> cols = new ArrayList<>();
		for(String colID : context.getProjectWorkbenchColumns()) {
			// valueOf throws IllegalArgumentException for an ID that is not a FilesCol constant,
			// which ends the export.
			FilesCol fc = FilesCol.valueOf(colID);
			cols.add(fc);
		}		
		
		ArrayList<MultiFileExportData> rows = new ArrayList<>();
		for(MultiFileExportData d : data) {
			rows.add(d);
		}
		//sort by station ID & date
		Collections.sort(rows, new SortByStationAndDate()); 
				
		File wbDir = new File(toDir, "workbench");
		wbDir.mkdirs();
		
		File result = super.newFile(wbDir, "index.html");
		File style = super.newFile(wbDir, "workbench-style.css");
		
		File imagesDir = new File(wbDir, "sparklines");
		imagesDir.mkdirs();
		
		File cssTemplate = context.getWebLocalFiles().getCBIncludes("export-html_projectworkbench.css");
		// The stylesheet is copied only if the template exists; otherwise the page links to a
		// stylesheet file that holds no copied styles.
		if (cssTemplate.exists()) {
			CopyUtils.copy(cssTemplate, style);
		}
		
		final String DUMMY = "";
		
		// An empty starting value makes the first row's station compare as a change, so the first
		// group gets its header.
		String lastStationID = DUMMY;
		
		PrintWriter out = new PrintWriter(result);
		try {
			out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"workbench-style.css\">");
			
			out.println("<div class=\"product-info\">" +
					"GC File Manager" + " " + 
					"2.1.47" + " | <a href=\"https://vendor.example/product.html?id=gcfilemanager\" target=\"_blank\">Download</a></div>");
			
			out.println("<h1 class=\"project-title\">" + escapeHtml(context.getProjectTitle()) + "</h1>");			
			printProjectInfo(out, context.getProject());
			
			out.println("<table class=\"tbworkbench\">");
			out.flush();
			
			// The first data row gets class trline2, then rows alternate trline1 and trline2. The
			// alternation runs across station groups and does not restart at each group.
			boolean toggle = false;
			
			//station IDs in order of appearance, for the index
			List<String> stationIDs = new ArrayList<>();		
			
			if (! addStationIDGroupTitle) {
				printHeader(out, cols, null, context.getResources()); // global header
			}
			
			for(MultiFileExportData e : rows) {
				//data groups are sorted by stationID + date. 
				// so better users see this grouping by the stationID.
				if (! e.getStationID().equalsIgnoreCase(lastStationID)) {
					
					if (addStationIDGroupTitle) {
						//when grouping by station ID, title and header repeat for each station
						printHeader(out, cols, e.getStationID().toUpperCase(), context.getResources());
					}
					
					lastStationID = e.getStationID();
										
					// The index lists each group once, in page order and uppercased, matching the
					// uppercased anchors printHeader writes.
					stationIDs.add(e.getStationID().toUpperCase());
				}				
												
				//output one row per file
				out.println("<tr class=\"trline" + (toggle ? "1" : "2") + "\">");
				
				for(FilesCol col : cols) {
					printTD(out, imagesDir, col, context, e);
				}
				
				out.println("</tr>");
				toggle = ! toggle;
				
				out.flush();
			}
			
			out.println("</table>");
			out.flush();
			
			//only output index if enabled and at least one stationID
			if (addStationIDGroupTitle && stationIDs.size() > 0) {
				printStationList(out, stationIDs);
			}
			
			out.flush();
		}
		finally {
			out.close();
		}

		return result;
	}
	
	/**
	 * Writes four label and value rows. Values are escaped, and null values give empty cells.
	 */
	private void printProjectInfo(PrintWriter out, SolveDexProject project) {
		out.println("<table class=\"tbprojectinfo\">");
		printTR(out, "Description", project.getDescription());
		printTR(out, "Client Name", project.client.getName());
		printTR(out, "My Project ID", project.supplier.projectID);
		printTR(out, "Client Project ID", project.client.projectID);
		out.println("</table>");
	}

	private void printStationList(PrintWriter out, Iterable<String> stationIDs) {
		
		out.println("<table class=\"tbselectstation\">");
		
		out.println("<caption>Index</caption>");

		for(String stationID : stationIDs) {
			// Links point to the "stn_" plus ID anchors that printHeader writes on each station
			// title row.
			out.println("<tr><td><a href=\"#stn_" + escapeHtml(stationID) +"\">" + escapeHtml(stationID) + "</a></td></tr>");
		}

		out.println("</table>");
	}

	private void printTR(PrintWriter out, String TH, String TD) {
		out.print("<tr>");
		out.print("<th>");
			// The label is written without escaping, while the value in the next cell is escaped.
			out.print(TH);
		out.print("</th>");
		
		out.print("<td>");
		if (TD != null) {
			out.print(escapeHtml(TD));
		}
		out.print("</td>");
		
		out.print("</tr>");
	}

	/**
	 * A non-null stationID adds a title row that spans every column and carries the anchor id. The
	 * column header row is written in both cases.
	 */
	private void printHeader(PrintWriter out, List<FilesCol> cols, String stationID, ResourceMessages r) {
		if (stationID != null) {
			out.print("<tr class=\"trstationid\" id=\"stn_" + escapeHtml(stationID) + "\">");
			out.print("<th colspan=\"" + cols.size() + "\">");
			out.print(escapeHtml(stationID));
			out.print("</th>");
			out.println("</tr>");
		}
		
		out.print("<tr class=\"trheader\">");
		
		for(FilesCol col : cols){
			out.print("<th>");
			out.print(col.getTitleText(r));
			out.print("</th>");			
		}
		
		out.println("</tr>");
		out.flush();
	}

	/**
	 * Writes one cell. Three columns are handled by name: station ID, channel layout read through
	 * the channelLayoutStr column, and coordinate. Every other column is handled by its column
	 * type, and any type other than simple or sparkline gives an empty cell.
	 */
	private void printTD(PrintWriter out, File imagesDir, FilesCol col, FileExportContext context, MultiFileExportData e) throws Exception {
		out.print("<td>");			
		
		if (col == FilesCol.stationID) {
			out.print(escapeHtml(e.getStationID()));
		}
		else if (col == FilesCol.channelLayout) {
			//newlines become line breaks
			String t = FilesCol.channelLayoutStr.getText(e.header(), context.getResources());
			if (t != null) {
				// Escaping runs before newlines become <br />, so the inserted tags stay as
				// markup.
				out.print(escapeHtml(t).replaceAll("\n", "<br />"));			
			}
		}		
		else if (col == FilesCol.coordinate) {
			LatLongCoordinate ll = e.header().S.SG.point;
			// An unset coordinate gives an empty cell instead of a link.
			if (ll.isSet()) {
				GoogleMaps gm = new GoogleMaps();
				out.print(
					"<a target=\"_blank\" href=\""+gm.getLatLng(ll, 15)+"\">"
						+ ll.getLatitude()+","+ll.getLongitude()
					+"</a>");
			}
		}
		else {
			switch(col.getColType()) {
				case simple: {
					String t = col.getText(e.header(), context.getResources());
					if (t != null) {
						out.print(escapeHtml(t).replaceAll("\n", "<br />"));
					}
					break;
				}
					
				case sparkline: {
					File png = context.getSparklineImage(e.fileName, col.getSparklines().name());
					if (png != null) {
						// The copy name joins the image's parent folder name and file name, for
						// example 1234/speed.png becomes 1234_speed.png, so images with the same
						// name from different folders do not collide.
						File toFile = new File(imagesDir, png.getParentFile().getName() +"_" +png.getName());
						// Any earlier copy with that name is removed before copying.
						toFile.delete();
						
						CopyUtils.copy(png, toFile);
						
						String imgTag = "<img src=\"./" +escapeHtml(imagesDir.getName())+ "/" +escapeHtml(toFile.getName()) + "\" />";
						out.print(imgTag);
					}
					break;
				}
					
				default: {
					break;
				}
				
			} // end switch
		} //end else - the type of column
		
		out.print("</td>");
	}

	/**
	 * Replaces &, <, >, " and ' with entities; null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * sort data by station ID and date
	 */
	static class SortByStationAndDate implements Comparator<MultiFileExportData> {

		@Override
		public int compare(MultiFileExportData o1, MultiFileExportData o2) {
			String station1 = o1.getStationID();
			String station2 = o2.getStationID();
			
			// Station IDs are compared with case-sensitive compareTo, and equal IDs fall back to
			// the start date from the file name.
			int cmp = station1.compareTo(station2);
			if (cmp != 0) {
				return cmp;
			}
			return o1.fileName.getStartDate().compareTo(o2.fileName.getStartDate());
		}
		
	}
}
