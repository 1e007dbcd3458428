/*
 * Parses the line-based text traffic format. decode drives the reading: it removes a leading
 * byte-order mark, skips blank lines and classifies each line with computeRecordType. Header lines
 * fill the header until the first body record; at that point receiver.onHeader is called once, and
 * the options decide whether decoding stops or which body types are decoded. Each body decoder
 * reads a fixed 23-character time at index 2 and the fields after index 25, and hands its record
 * to the receiver, which is ToRawTrafficData when loading into a RawTrafficData. Bad body lines
 * are dropped only with skipInvalidRecords; any other failure is rethrown with its line number.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.EnumRecordType;
import solvedex.traffic.formats.GCTrafficFormatException;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;

/**
 * Reads the text traffic data format (layout in GCTextFormat) into a RawTrafficData or, record by
 * record, into a RawTrafficDataFileDecoderCallback.
 */
public class RawTrafficDataFileTXTDecoder extends RawTrafficDataFileDecoder {

	public static RawTrafficData loadFromFile(File file, boolean loadBody) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			return loadFromInputStream(in, loadBody);
		} catch (GCTrafficFormatException ex) {
			// Only format errors are rethrown, with the file name prefixed; other exceptions pass
			// through unchanged.
			throw new GCTrafficFormatException(file.getName() + ": " + ex.getMessage());
		}
	}

	public static RawTrafficData loadFromInputStream(InputStream in, boolean loadBody) throws Exception {
		RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
		// With addBody false, decode returns at the first body record, so only the header is
		// loaded.
		decoder.options.setAddBody(loadBody);
		RawTrafficData result = new RawTrafficData();
		decoder.load(new InputStreamReader(in, StandardCharsets.UTF_8), result);
		return result;
	}

	/**
	 * @param skipInvalidRecords true to leave out body records that cannot be read instead of failing
	 */
	public static RawTrafficData loadFromString(String text, boolean loadBody, boolean skipInvalidRecords) throws Exception {
		RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
		decoder.options.setAddBody(loadBody);
		decoder.skipInvalidRecords = skipInvalidRecords;
		RawTrafficData result = new RawTrafficData();
		decoder.load(new StringReader(text), result);
		return result;
	}

	/** @throws IllegalArgumentException when the line is no known record */
	public static EnumRecordType computeRecordType(String line) {
		// A body record is one letter followed by SEP at index 1; any other letter falls through
		// to the header check.
		if (line.length() >= 2 && line.charAt(1) == GCTextFormat.SEP) {
			switch (line.charAt(0)) {
			case 'V': return EnumRecordType.V;
			case 'T': return EnumRecordType.T;
			case 'X': return EnumRecordType.X;
			default: break;
			}
		}
		// A header record is a two-letter code followed by HEADER_SEP at index 2. valueOf throws
		// IllegalArgumentException for an unknown code, which is the failure documented above.
		if (line.length() >= 3 && line.charAt(2) == GCTextFormat.HEADER_SEP) {
			EnumHeaderRecords.valueOf(line.substring(0, 2));
			return EnumRecordType.H;
		}
		throw new IllegalArgumentException("Unknown record: " + (line.length() > 20 ? line.substring(0, 20) + "..." : line));
	}

	/** Reads a header line into the header; returns its record type. */
	public static EnumHeaderRecords decodeHeaderLine(RawTrafficDataHeader header, String line) throws Exception {
		EnumHeaderRecords rec = EnumHeaderRecords.valueOf(line.substring(0, 2));
		// The record's value text starts at index 3, after the code and its separator.
		rec.setValues(header, line.substring(3));
		return rec;
	}

	/** Reads "yyyy/MM/dd HH:mm:ss.SSS" as station clock time. */
	static long parseTime(String s) {
		// The offsets are fixed: year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16, second
		// 17-19 and milliseconds 20-23. For example, "1970/01/02 00:00:01.500" gives day 1, so the
		// result is 1 × MSEC_IN_DAY + 1000 + 500.
		if (s.length() != 23)
			throw new GCTrafficFormatException("Time is not yyyy/MM/dd HH:mm:ss.SSS: " + s);
		// LocalDate.of throws DateTimeException for a date such as month 13. That is a
		// RuntimeException, so decode treats it as an invalid record.
		long day = LocalDate.of(num(s, 0, 4), num(s, 5, 7), num(s, 8, 10)).toEpochDay();
		return day * RawFmtUtils.MSEC_IN_DAY + num(s, 11, 13) * RawFmtUtils.MSEC_IN_HOUR + num(s, 14, 16) * 60000L
				+ num(s, 17, 19) * 1000L + num(s, 20, 23);
	}

	private static int num(String s, int from, int to) {
		// This parses the digits in place without making a substring; non-digits throw
		// NumberFormatException.
		return Integer.parseInt(s, from, to, 10);
	}

	private boolean skipInvalidRecords;

	public VehicleRec decodeObservationRec(String line, RawTrafficDataHeader header) throws Exception {
		// The time sits between the type letter with its separator and the SEP at index 25 that
		// body() checks.
		long time = parseTime(line.substring(2, 25));
		String rest = body(line);
		// The first axle or group marker separates the vehicle's own fields from its sections.
		int sections = indexOfSection(rest, 0);
		String[] f = RawFmtUtils.split(rest.substring(0, sections), GCTextFormat.SEP);
		// The first field is passed to create with the time. The rest follow header.VV in order,
		// and fields missing at the end are simply left unset.
		VehicleRec veh = header.VV.create(Integer.parseInt(f[0].trim()), time);
		UnitsUsed units = header.F.FU;
		int i = 1;
		String gpattern = null;
		for (VehicleFieldsEnum field : header.VV) {
			if (i < f.length) {
				String value = GCTextFormat.unescape(f[i]);
				// gpattern is held back until the sections are read, and it is applied only when
				// no group section appears, so explicit groups take precedence.
				if (field == VehicleFieldsEnum.gpattern)
					gpattern = value;
				else
					field.set(value, units, veh);
			}
			i++;
		}
		int nextAxle = 0;
		boolean hasGroups = false;
		// The loop ends when indexOfSection returns the string length, meaning no further marker.
		while (sections < rest.length()) {
			char type = rest.charAt(sections);
			int next = indexOfSection(rest, sections + 1);
			// Each section runs from its marker to the next one, and its sub-fields are split on
			// SUB.
			String[] sf = RawFmtUtils.split(rest.substring(sections + 1, next), GCTextFormat.SUB);
			if (type == GCTextFormat.AXLE) {
				AxleRec axle = veh.addAxle();
				int k = 0;
				for (AxleFieldsEnum field : header.VA) {
					if (k < sf.length)
						field.set(GCTextFormat.unescape(sf[k]), units, axle);
					k++;
				}
			} else {
				// A group's first sub-field is its axle count, and groups claim consecutive axle
				// indices: counts 2 and then 3 give axles 0-1 and 2-4.
				int n = Integer.parseInt(sf[0].trim());
				AxleGroupRec group = veh.addGroup(nextAxle, nextAxle + n - 1);
				nextAxle += n;
				hasGroups = true;
				int k = 1;
				for (AxleGroupFieldsEnum field : header.VG) {
					if (k < sf.length)
						field.set(GCTextFormat.unescape(sf[k]), units, group);
					k++;
				}
			}
			sections = next;
		}
		if (gpattern != null && !hasGroups)
			VehicleFieldsEnum.gpattern.set(gpattern, units, veh);
		return veh;
	}

	public VehicleTallyRec decodeTallyRec(String line, RawTrafficDataHeader header) throws Exception {
		long time = parseTime(line.substring(2, 25));
		String[] f = RawFmtUtils.split(body(line), GCTextFormat.SEP);
		// The first two fields go to header.T.create, and the remaining fields are read from index
		// 2 on.
		VehicleTallyRec tly = header.T.create(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), time);
		UnitsUsed units = header.F.FU;
		int k = 2;
		// Parts are read in the order that header.T.TO gives. k is shared, so each part consumes
		// as many fields as it lists: 3 TF fields and 2 TC bins read f[2..4] and then f[5..6].
		for (TallyPartOrder part : header.T.TO.get()) {
			switch (part.getId()) {
			case "TF":
				for (TallyCountField field : header.T.TF) {
					if (k < f.length)
						field.set(GCTextFormat.unescape(f[k]), units, tly);
					k++;
				}
				break;
			case "TC":
				for (int bin : GCTextFormat.bins(header.T.TC)) {
					// An empty cell leaves the bin untouched, but k still advances so that later
					// positions stay aligned.
					if (k < f.length && !f[k].isEmpty())
						tly.countsVehType.set(bin, Double.parseDouble(f[k]));
					k++;
				}
				break;
			case "TS":
				for (int bin : GCTextFormat.bins(header.T.TS)) {
					if (k < f.length && !f[k].isEmpty())
						tly.countsSpeed[bin] = (int) Math.round(Double.parseDouble(f[k]));
					k++;
				}
				break;
			case "TL":
				for (int bin : GCTextFormat.bins(header.T.TL)) {
					if (k < f.length && !f[k].isEmpty())
						tly.countsVehLength.set(bin, Double.parseDouble(f[k]));
					k++;
				}
				break;
			// Part ids not listed here consume no fields.
			default:
				break;
			}
		}
		return tly;
	}

	public MonitoringEventRec decodeMonitoringEventRec(String line, RawTrafficDataHeader header) throws Exception {
		long time = parseTime(line.substring(2, 25));
		String[] f = RawFmtUtils.split(body(line), GCTextFormat.SEP);
		// Type and text are optional; when a field is missing or empty, null is passed.
		return new MonitoringEventRec(Integer.parseInt(f[0].trim()), time,
				f.length > 1 && !f[1].isEmpty() ? GCTextFormat.unescape(f[1]) : null,
				f.length > 2 && !f[2].isEmpty() ? GCTextFormat.unescape(f[2]) : null);
	}

	/** The fields after the time, without the closing ';'. */
	private static String body(String line) {
		// Every body record needs SEP at index 25, right after the 23-character time.
		if (line.length() < 26 || line.charAt(25) != GCTextFormat.SEP)
			throw new GCTrafficFormatException("Record has no time and channel: " + line);
		// A trailing END is dropped. Math.max keeps the end at or after index 26, so there is no
		// negative-length substring.
		int end = line.charAt(line.length() - 1) == GCTextFormat.END ? line.length() - 1 : line.length();
		return line.substring(26, Math.max(26, end));
	}

	private static int indexOfSection(String s, int from) {
		for (int i = from; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == GCTextFormat.AXLE || c == GCTextFormat.GROUP)
				return i;
		}
		// Returning the length signals that no marker remains.
		return s.length();
	}

	@Override
	public RawTrafficDataRecordSummary load(File file, RawTrafficData target) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return load(in, target);
		}
	}

	public RawTrafficDataRecordSummary load(Iterable<String> lines, RawTrafficData target) throws Exception {
		// Unlike the Reader variant, this one closes nothing.
		return decode(lines.iterator(), new ToRawTrafficData(target), target.header);
	}

	public RawTrafficDataRecordSummary load(Reader in, RawTrafficData target) throws Exception {
		// Closing the BufferedReader also closes the caller's Reader once loading ends.
		try (BufferedReader br = new BufferedReader(in)) {
			return decode(br.lines().iterator(), new ToRawTrafficData(target), target.header);
		}
	}

	/** Called for each line read, after it is decoded; lastBodyTime is that of the last body record. */
	protected void lineRead(String line, long lastBodyTime) {
	}

	/**
	 * Reads the header lines into header, hands it to the receiver, then the body records the
	 * options ask for, until the lines end or the receiver says stop.
	 */
	protected RawTrafficDataRecordSummary decode(Iterator<String> lines, RawTrafficDataFileDecoderCallback receiver, RawTrafficDataHeader header) throws Exception {
		RawTrafficDataRecordSummary summary = new RawTrafficDataRecordSummary();
		boolean inBody = false;
		boolean observations = false;
		long lastBodyTime = 0;
		int lineNo = 0;
		while (lines.hasNext()) {
			String line = lines.next();
			// Only the first line is checked for a byte-order mark.
			if (++lineNo == 1 && line.startsWith("\uFEFF"))
				line = line.substring(1);
			if (line.isBlank())
				continue;
			Object rec;
			EnumRecordType type;
			try {
				type = computeRecordType(line);
				// A header line that appears after any body record is always an error.
				if (type == EnumRecordType.H && inBody)
					throw new GCTrafficFormatException("Header record after the body");
				// Before the body exists, options.addObservations alone decides; afterwards, the
				// value fixed at onHeader, which includes the receiver's answer, decides.
				rec = decodeRecord(type, line, header, inBody ? observations : options.addObservations);
			} catch (TallyRecordsDef.NoTDException | RuntimeException ex) {
				// Header errors are always fatal; body errors are skipped only with
				// skipInvalidRecords, and a skipped line is not reported to lineRead.
				if (!skipInvalidRecords || !inBody)
					throw new GCTrafficFormatException("Line " + lineNo + ": " + ex.getMessage());
				continue;
			}
			if (type == EnumRecordType.H) {
				summary.add(type);
			} else {
				if (!inBody) {
					inBody = true;
					// onHeader is called once, at the first body record, and its answer is
					// combined with the option.
					observations = receiver.onHeader(header) && options.addObservations;
					// A header-only load stops here, before any body record is delivered.
					if (!options.isAddBody())
						return summary;
					// The first vehicle was decoded before the receiver was asked, so it is
					// dropped here if the receiver declined vehicles.
					if (type == EnumRecordType.V && !observations)
						rec = null;
				}
				boolean go = true;
				if (rec instanceof VehicleRec veh) {
					// The rule runs before the receiver sees the vehicle, so any change it makes
					// is what gets kept.
					if (options.observationRule != null)
						options.observationRule.accept(veh);
					lastBodyTime = veh.getTime();
					go = receiver.addObservation(veh);
				} else if (rec instanceof VehicleTallyRec tly) {
					lastBodyTime = tly.getTime();
					go = receiver.addTally(tly);
				} else if (rec instanceof MonitoringEventRec evt) {
					lastBodyTime = evt.getTime();
					go = receiver.addMonitoringEvent(evt);
				}
				// Only delivered records are counted; records that were not wanted come back null
				// and are not counted.
				if (rec != null)
					summary.add(type, lastBodyTime);
				// A false from the receiver stops decoding at once, without calling lineRead for
				// this line.
				if (!go)
					return summary;
			}
			// Header and body lines both reach lineRead; blank and skipped lines do not.
			lineRead(line, lastBodyTime);
		}
		// A file with no body records still gets its single onHeader call, here at the end.
		if (!inBody)
			receiver.onHeader(header);
		return summary;
	}

	/** Decodes a line: the header record is read into header; null for a body record not wanted. */
	private Object decodeRecord(EnumRecordType type, String line, RawTrafficDataHeader header, boolean observations) throws Exception {
		switch (type) {
		case H: return decodeHeaderLine(header, line);
		// Only vehicles depend on the observations flag; tallies and events depend on their own
		// options.
		case V: return observations && options.isAddBody() ? decodeObservationRec(line, header) : null;
		case T: return options.addTallies && options.isAddBody() ? decodeTallyRec(line, header) : null;
		case X: return options.addMonitoringEvents && options.isAddBody() ? decodeMonitoringEventRec(line, header) : null;
		default: return null;
		}
	}

	/** Keeps every record in a RawTrafficData. */
	static class ToRawTrafficData implements RawTrafficDataFileDecoderCallback {
		private final RawTrafficData target;

		ToRawTrafficData(RawTrafficData target) {
			this.target = target;
		}

		/**
		 * It accepts every record and never asks to stop.
		 */
		@Override public boolean onHeader(RawTrafficDataHeader header) { return true; }
		@Override public RawTrafficDataHeader getHeader() { return target.header; }
		@Override public boolean addTally(VehicleTallyRec tly) { target.addTally(tly); return true; }
		@Override public boolean addObservation(VehicleRec obs) { target.addObservation(obs); return true; }
		@Override public boolean addMonitoringEvent(MonitoringEventRec evt) { target.addMonitoringEvent(evt); return true; }
		@Override public void close() {}
	}
}
