/*
 * Parses the tab separated text form back into a report. Each line between the magic first line
 * and the line "data" is a header entry, keyed by its first cell. The xaxis entry picks the axis
 * type and the cells that hold start, count, increment, duration or start time. The remaining
 * lines are read in order, one per X interval, and fill the series values by column. For a
 * distance axis they also supply each interval's value and label.
 */
package solvedex.formats.reports;

import solvedex.traffic.formats.TallyDurationEnum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a report written by NumericReportDataTXTEncoder.
 */
public class NumericReportDataTXTDecoder {

	/**
	 * Labels given one by one for the intervals of an axis.
	 */
	public static class IndividualLabelSystem implements CountValueFormat {
		private final String[] labels;

		public IndividualLabelSystem(String[] labels) {
			this.labels = labels;
		}

		@Override
		public String getLabel(int intervalID, Number value) {
			// IDs out of range give null instead of throwing.
			return intervalID >= 0 && intervalID < labels.length ? labels[intervalID] : null;
		}
	}

	public static NumericReportData decodeFile(File f) throws IOException {
		return new NumericReportDataTXTDecoder().decode(f);
	}

	private static String unesc(String s) {
		// A cell holding only backslash-zero stands for null, which is how the encoder writes a
		// null string.
		if (s.equals("\\0"))
			return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				// The escapes for tab, newline and carriage return are restored, and any other
				// escaped character, a backslash included, stands for itself; a backslash that
				// ends the string is kept.
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else
				b.append(c);
		}
		return b.toString();
	}

	private static String[] cells(String line) {
		// Limit -1 keeps trailing empty cells, so a last series with no value still keeps its
		// column.
		String[] result = line.split("\t", -1);
		for (int i = 0; i < result.length; i++)
			result[i] = unesc(result[i]);
		return result;
	}

	private static String[] tail(String[] a) {
		// Needs at least one element; the first cell, the entry name, is dropped.
		String[] result = new String[a.length - 1];
		System.arraycopy(a, 1, result, 0, result.length);
		return result;
	}

	public NumericReportData decode(File f) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty() || !lines.get(0).equals(NumericReportDataTXTEncoder.MAGIC))
			throw new IOException("Not a numeric report file: " + f);
		Map<String, String[]> head = new HashMap<>();
		int row = 1;
		// Each header line is stored under its name, and a repeated name keeps the last line.
		for (; row < lines.size() && !lines.get(row).equals("data"); row++) {
			String[] c = cells(lines.get(row));
			head.put(c[0], tail(c));
		}
		String[] ax = head.get("xaxis");
		// After the name come the kind, title and scale, then kind-specific cells; a numeric axis
		// reads start, count and increment from cells 3 to 5, and a time axis reads duration,
		// start time and count.
		DimensionScale xScale = DimensionScale.valueOf(ax[2]);
		XAxisData X;
		AxisDistanceData distance = null;
		if (ax[0].equals("numeric")) {
			AxisNumericData a = new AxisNumericData(ax[1], Double.parseDouble(ax[3]), Integer.parseInt(ax[4]), Double.parseDouble(ax[5]), xScale);
			if (head.containsKey("xlabels"))
				a.setLabeling(new IndividualLabelSystem(head.get("xlabels")));
			X = a;
		} else if (ax[0].equals("time"))
			X = new AxisTimeData(TallyDurationEnum.valueOf(ax[3]), Long.parseLong(ax[4]), Integer.parseInt(ax[5]), ax[1], xScale);
		else
			X = distance = new AxisDistanceData(0, Integer.parseInt(ax[3]), ax[1], xScale);

		NumericReportData result = new NumericReportData(head.get("key")[0], head.get("station")[0], X,
				DimensionScale.valueOf(head.get("scale")[0]), head.get("series"), head.get("titles"));
		result.title = head.get("title")[0];
		result.Y.title = head.get("ytitle")[0];
		// Stops at the axis's interval count or at the end of the file, whichever comes first; the
		// pre-increment moves past the previous line before each read.
		for (int x = 0; x < X.numberOfIntervals() && ++row < lines.size(); x++) {
			// Cells are split without unescaping; only the label cell is unescaped below.
			String[] c = lines.get(row).split("\t", -1);
			if (distance != null) {
				distance.setValue(x, Double.parseDouble(c[0]));
				distance.setLabel(x, unesc(c[1]));
			}
			// Columns 0 and 1 hold the interval value and label, so series s sits in column s+2;
			// short lines and empty cells leave values unset.
			for (int s = 0; s < result.numberOfSeries() && s + 2 < c.length; s++)
				if (!c[s + 2].isEmpty())
					result.getSeries(s).setValue(x, parse(c[s + 2]));
		}
		return result;
	}

	private static Number parse(String s) {
		try {
			// Whole numbers are kept as Long, so a value written as 12 reads back as 12 and not as
			// 12.0.
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return Double.parseDouble(s);
		}
	}
}
