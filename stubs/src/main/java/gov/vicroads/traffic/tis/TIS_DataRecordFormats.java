// Stand-in for the outside VicRoads TIS library: writes TIS records as CSV lines.
package gov.vicroads.traffic.tis;

import gov.vicroads.tis.TIS_DataRecord;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TIS_DataRecordFormats {
	/** Times are kept as the site's local time in UTC milliseconds, so they are printed in UTC. */
	public final SimpleDateFormat dateTime = utc("yyyy-MM-dd HH:mm:ss");
	private final DecimalFormat decimal = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ROOT));

	public String toString(TIS_DataRecord rec) {
		return join(rec.values());
	}

	/** Values separated by commas: null is empty, text with a comma or quote is quoted. */
	public String join(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(',');
			Object v = values[i];
			if (v == null) continue;
			String s = v instanceof Date ? dateTime.format((Date) v)
					: v instanceof Double || v instanceof Float ? decimal.format(((Number) v).doubleValue()) : v.toString();
			if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0) s = '"' + s.replace("\"", "\"\"") + '"';
			sb.append(s);
		}
		return sb.toString();
	}

	static SimpleDateFormat utc(String pattern) {
		SimpleDateFormat result = new SimpleDateFormat(pattern, Locale.ROOT);
		result.setTimeZone(TimeZone.getTimeZone("UTC"));
		return result;
	}
}
