package solvedex.formats.io;

import solvedex.traffic.formats.ClassifiedDef;
import solvedex.traffic.formats.RawFmtUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

/**
 * The text layout of a traffic data file (UTF-8, one record a line, header records first):
 * <pre>
 * SI 1234                                       header record: its EnumHeaderRecords name, a space, its text
 * V,2024/01/31 13:45:10.250,1,85.2,3|0:5400|3.6:7200|1.3:7100#1:5400#2:14300;
 *                                                vehicle: time, channel, the VV values; then per axle '|'
 *                                                and the VA values joined by ':'; then per axle group '#',
 *                                                its number of axles and the VG values joined by ':'
 * T,2024/01/31 13:00:00.000,1,2,40,12,3,...;     tally: hour (or period) start, channel, 1-based period
 *                                                within the hour (0 for an hour or longer), then the parts
 *                                                in TO order: TF values, TC bins, TS bins, TL bins from the
 *                                                lowest to the highest bin of each
 * X,2024/01/31 13:02:11.000,1,batterylow,text;   monitoring event: time, channel, event type, text
 * </pre>
 * Times are the station's clock time. Values are in the units of the FU record; the characters
 * % , ; | # : in a value are written as %25 %2C %3B %7C %23 %3A. An empty value is not set.
 */
final class GCTextFormat {
	private GCTextFormat() {}

	static final char SEP = ',';
	static final char AXLE = '|';
	static final char GROUP = '#';
	static final char SUB = ':';
	static final char END = ';';
	static final char HEADER_SEP = ' ';

	static SimpleDateFormat dateTime() {
		return RawFmtUtils.simpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	}

	static String escape(String value) {
		if (value == null)
			return "";
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if ("%,;|#:\r\n".indexOf(c) >= 0)
				sb.append('%').append(String.format("%02X", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	static String unescape(String value) {
		if (value.indexOf('%') < 0)
			return value;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length()) {
				sb.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Whole numbers without decimals, others with up to 3 decimals; null as empty. */
	static String number(Number n) {
		if (n == null)
			return "";
		double v = n.doubleValue();
		if (v == Math.rint(v) && !Double.isInfinite(v))
			return Long.toString((long) v);
		if (Double.isNaN(v) || Double.isInfinite(v))
			return "";
		return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** The bins a tally record carries for a classification: none when it is not recorded. */
	static int[] bins(ClassifiedDef def) {
		if (!def.isRecording())
			return new int[0];
		int[] result = new int[def.getNumberOfBinsInRecord()];
		for (int i = 0; i < result.length; i++)
			result[i] = def.getMinimumBin() + i;
		return result;
	}
}
