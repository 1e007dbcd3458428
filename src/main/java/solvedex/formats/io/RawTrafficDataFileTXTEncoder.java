/*
 * Turns a RawTrafficData into the line-based text format. The header records come first as NAME,
 * HEADER_SEP, value lines. After them come one line per vehicle, tally and monitoring event; each
 * starts with a type letter, the time and the channel and ends with END. The static writeData and
 * writeHeader helpers either build an encoder or write straight to a PrintWriter. write drives
 * toVehicle, toTally and toMonitoringEvent, which read the field lists and units from the header
 * to decide the columns. The encoder owns its PrintWriter and closes it in close, after the
 * onClose hook.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyPartOrder;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/** Writes the text traffic data format (layout in GCTextFormat). */
public class RawTrafficDataFileTXTEncoder implements AutoCloseable {

	/**
	 * Owned by the encoder: close closes it, so a writer given to the second constructor is closed
	 * along with the encoder.
	 */
	protected final PrintWriter pw;

	public RawTrafficDataFileTXTEncoder(File toFile) throws Exception {
		// Creates or truncates the file and writes it as UTF-8.
		this(new PrintWriter(toFile, StandardCharsets.UTF_8));
	}

	public RawTrafficDataFileTXTEncoder(PrintWriter pw) {
		this.pw = pw;
	}

	public static void writeData(File toFile, RawTrafficData data) throws Exception {
		try (RawTrafficDataFileTXTEncoder enc = new RawTrafficDataFileTXTEncoder(toFile)) {
			// No file name is passed; write only hands it on to writeHeader, which does not write
			// it.
			enc.write(null, data);
		}
	}

	/** Writes the whole file to out and flushes it; out stays open. */
	public static void writeData(PrintWriter out, RawTrafficDataFilename fileName, RawTrafficData data) {
		// The encoder is not closed here, so out stays open for the caller.
		new RawTrafficDataFileTXTEncoder(out).write(fileName, data);
		out.flush();
	}

	/** Writes a file of the header alone. fileName is the name the file is known by, not written. */
	public static void writeHeader(File toFile, RawTrafficDataFilename fileName, RawTrafficDataHeader header) throws Exception {
		try (PrintWriter out = new PrintWriter(toFile, StandardCharsets.UTF_8)) {
			writeHeader(out, fileName, header);
		}
	}

	public static void writeHeader(PrintWriter out, RawTrafficDataFilename fileName, RawTrafficDataHeader header) {
		for (String line : toFileHeaderStrings(header))
			out.println(line);
		out.flush();
	}

	/** The header records, one a line. */
	public static List<String> toFileHeaderStrings(RawTrafficDataHeader header) {
		List<String> result = new ArrayList<>();
		// Records come in the enum's declaration order, and a record with several values gives one
		// line per value.
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			for (String value : rec.getValues(header))
				result.add(rec.name() + GCTextFormat.HEADER_SEP + value);
		}
		return result;
	}

	/** The header records as text, each line ended by a line break. */
	public static String toFileHeader(RawTrafficDataHeader header) {
		StringBuilder sb = new StringBuilder();
		for (String line : toFileHeaderStrings(header))
			sb.append(line).append('\n');
		return sb.toString();
	}

	/** Writes the header, then the vehicles, tallies and monitoring events in time order of each. */
	public void write(RawTrafficDataFilename fileName, RawTrafficData data) {
		// The header goes first and is flushed by writeHeader; the body lines are flushed by the
		// static writeData or by close.
		writeHeader(pw, fileName, data.header);
		for (VehicleRec veh : data.observations())
			pw.println(toVehicle(data.header, veh));
		for (VehicleTallyRec tly : data.tallies())
			pw.println(toTally(data.header, tly));
		for (MonitoringEventRec evt : data.monitoringevents())
			pw.println(toMonitoringEvent(data.header, evt));
	}

	static String formatTime(long time) {
		// floorDiv and floorMod keep negative times right. For example, -1 ms gives second -1 and
		// 999,000,000 ns, that is 1969/12/31 23:59:59.999 UTC. Plain / and % would give second 0
		// with -1,000,000 ns, which ofEpochSecond rejects.
		LocalDateTime t = LocalDateTime.ofEpochSecond(Math.floorDiv(time, 1000), (int) Math.floorMod(time, 1000) * 1000000, ZoneOffset.UTC);
		StringBuilder sb = new StringBuilder(23);
		sb.append(t.getYear()).append('/');
		RawFmtUtils.toPositive2Digit(t.getMonthValue(), sb);
		sb.append('/');
		RawFmtUtils.toPositive2Digit(t.getDayOfMonth(), sb);
		sb.append(' ');
		RawFmtUtils.toPositive2Digit(t.getHour(), sb);
		sb.append(':');
		RawFmtUtils.toPositive2Digit(t.getMinute(), sb);
		sb.append(':');
		RawFmtUtils.toPositive2Digit(t.getSecond(), sb);
		sb.append('.');
		int ms = t.getNano() / 1000000;
		// Below 100 ms a '0' is written first, as the hundreds place ahead of the two digits from
		// toPositive2Digit.
		if (ms < 100)
			sb.append('0');
		RawFmtUtils.toPositive2Digit(ms, sb);
		return sb.toString();
	}

	private static StringBuilder start(char type, long time, int channelID) {
		// Every body line opens with type letter, time and channel joined by SEP; callers append
		// the rest and END.
		return new StringBuilder(80).append(type).append(GCTextFormat.SEP).append(formatTime(time))
				.append(GCTextFormat.SEP).append(channelID);
	}

	public String toVehicle(RawTrafficDataHeader header, VehicleRec veh) {
		UnitsUsed units = header.F.FU;
		StringBuilder sb = start('V', veh.getTime(), veh.channelID);
		// The header's VV list picks and orders the vehicle columns, each value taken in the
		// file's units FU.
		for (VehicleFieldsEnum field : header.VV)
			sb.append(GCTextFormat.SEP).append(GCTextFormat.escape(field.get(veh, units)));
		// Axles and groups are written only when axle fields are recorded; otherwise the groups
		// are left out too.
		if (header.VA.isRecording()) {
			for (AxleRec axle : veh.axles) {
				// Each axle opens with AXLE and its fields are joined by SUB; the counter keeps
				// SUB off the first field.
				sb.append(GCTextFormat.AXLE);
				int k = 0;
				for (AxleFieldsEnum field : header.VA) {
					if (k++ > 0)
						sb.append(GCTextFormat.SUB);
					sb.append(GCTextFormat.escape(field.get(axle, units)));
				}
			}
			if (veh.axleGroups != null) {
				for (AxleGroupRec group : veh.axleGroups) {
					// A group opens with GROUP and its axle count, so each VG field, the first
					// included, is preceded by SUB.
					sb.append(GCTextFormat.GROUP).append(group.naxles());
					for (AxleGroupFieldsEnum field : header.VG)
						sb.append(GCTextFormat.SUB).append(GCTextFormat.escape(field.get(group, units)));
				}
			}
		}
		return sb.append(GCTextFormat.END).toString();
	}

	public String toTally(RawTrafficDataHeader header, VehicleTallyRec tly) {
		int period = tly.getHourlySubPeriod();
		// For an hourly sub-period above zero the time written is the one from trimHour, not the
		// tally's own time; period 0 keeps the tally time.
		long time = period > 0 ? RawFmtUtils.trimHour(tly.getTime()).getTimeInMillis() : tly.getTime();
		StringBuilder sb = start('T', time, tly.channelID).append(GCTextFormat.SEP).append(period);
		// The header's TO list sets the order of the field and bin blocks; ids other than TF, TC,
		// TS and TL add nothing.
		for (TallyPartOrder part : header.T.TO.get()) {
			switch (part.getId()) {
			case "TF":
				for (TallyCountField field : header.T.TF)
					sb.append(GCTextFormat.SEP).append(GCTextFormat.escape(GCTextFormat.number(field.get(tly, header.F.FU))));
				break;
			case "TC":
				for (int bin : GCTextFormat.bins(header.T.TC))
					sb.append(GCTextFormat.SEP).append(bin < tly.countsVehType.length ? GCTextFormat.number(tly.countsVehType.getDouble(bin)) : "0");
				break;
			case "TS":
				for (int bin : GCTextFormat.bins(header.T.TS))
					sb.append(GCTextFormat.SEP).append(bin < tly.countsSpeed.length ? tly.countsSpeed[bin] : 0);
				break;
			case "TL":
				for (int bin : GCTextFormat.bins(header.T.TL))
					sb.append(GCTextFormat.SEP).append(bin < tly.countsVehLength.length ? GCTextFormat.number(tly.countsVehLength.getDouble(bin)) : "0");
				break;
			default:
				break;
			}
		}
		return sb.append(GCTextFormat.END).toString();
	}

	public String toMonitoringEvent(RawTrafficDataHeader header, MonitoringEventRec evt) {
		return start('X', evt.getTime(), evt.channelID).append(GCTextFormat.SEP).append(GCTextFormat.escape(evt.eventTypeID))
				.append(GCTextFormat.SEP).append(GCTextFormat.escape(evt.text)).append(GCTextFormat.END).toString();
	}

	/** Called by close before the output is closed. */
	protected void onClose() throws Exception {
	}

	@Override
	public void close() throws Exception {
		// The finally block closes the writer even when onClose throws, and that exception still
		// propagates.
		try {
			onClose();
		} finally {
			pw.close();
		}
	}
}
