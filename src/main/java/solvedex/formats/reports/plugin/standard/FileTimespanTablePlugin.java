/*
 * Writes a table of the time each selected channel covers. export builds a header row from the
 * options, then one row per selection entry: station, channel ID, an optional file name, the ISO
 * 8601 start and end in one or two columns, and the duration string. It writes all rows in UTF-8,
 * as an HTML table or as comma separated lines.
 */
package solvedex.formats.reports.plugin.standard;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a table of the time each channel of each file covers: station, channel, optionally the
 * file, the start and end (in one column or two) and the duration.
 */
public class FileTimespanTablePlugin {

	public static class FileTimespanTablePluginOptions {
		public boolean fromToSeparateCols = true;
		public boolean showFilename = true;
	}

	/** One channel of one file and the time it covers. */
	public interface ExternalChannelSelection {
		String getStationID();

		ChannelData getSourceChannel();

		long sourceTimeFrom();

		long sourceTimeTo();

		long[] getStartEndDay();

		long[] getStartEndHour();

		String sourceFileName();

		String getDurationString();
	}

	public interface ExternalChannelSelectionResult {
		Iterable<ExternalChannelSelection> getChannels();
	}

	public final FileTimespanTablePluginOptions options = new FileTimespanTablePluginOptions();

	/** Writes the table as HTML, or as comma separated values when asHTML is false. */
	public void export(File result, boolean asHTML, ExternalChannelSelectionResult selection) throws IOException {
		List<List<String>> rows = new ArrayList<>();
		// The header and the data rows read the same two options, so every row has the same number
		// of cells.
		List<String> head = new ArrayList<>(List.of("Station", "Channel"));
		if (options.showFilename)
			head.add("File");
		if (options.fromToSeparateCols) {
			head.add("From");
			head.add("To");
		} else
			head.add("From - To");
		head.add("Duration");
		rows.add(head);
		for (ExternalChannelSelection c : selection.getChannels()) {
			List<String> row = new ArrayList<>();
			row.add(c.getStationID());
			row.add(Integer.toString(c.getSourceChannel().getChannelID()));
			if (options.showFilename)
				row.add(c.sourceFileName());
			String from = RawFmtUtils.ISO8601_format(c.sourceTimeFrom()), to = RawFmtUtils.ISO8601_format(c.sourceTimeTo());
			if (options.fromToSeparateCols) {
				row.add(from);
				row.add(to);
			} else
				row.add(from + " - " + to);
			row.add(c.getDurationString());
			rows.add(row);
		}
		// All rows are collected before the file is opened, and try-with-resources closes the file
		// even when writing fails.
		try (PrintWriter out = new PrintWriter(result, StandardCharsets.UTF_8)) {
			if (asHTML)
				out.println("<table>");
			for (int r = 0; r < rows.size(); r++) {
				StringBuilder line = new StringBuilder();
				for (String cell : rows.get(r)) {
					// A null cell is written as an empty cell rather than as the text null.
					String c = cell == null ? "" : cell;
					if (asHTML) {
						String tag = r == 0 ? "th" : "td";
						// Only & and < are escaped, and & is replaced first so the & inside &lt;
						// is not escaped again. The first row uses th cells.
						line.append('<').append(tag).append('>').append(c.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
					} else {
						if (line.length() > 0)
							line.append(',');
						// A cell containing a comma is quoted with its inner quotes doubled, so
						// a,"b becomes "a,""b". A cell with a quote but no comma is written as it
						// is.
						line.append(c.contains(",") ? '"' + c.replace("\"", "\"\"") + '"' : c);
					}
				}
				out.println(asHTML ? "<tr>" + line + "</tr>" : line.toString());
			}
			if (asHTML)
				out.println("</table>");
		}
	}
}
