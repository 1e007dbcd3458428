/*
 * Writes one traffic file as one JSON object on a PrintWriter that the caller supplies. writeData
 * first builds the header object into a StringBuilder with writeHeader, then streams the vehicles,
 * tallies and events arrays one element at a time. Each vehicle or tally is turned into a string
 * by a toJSON overload that takes its field lists and units from the header. Within each array, a
 * running counter chooses the separator, so only elements after the first get a leading comma. The
 * encoder closes the writer only when closeOut is set.
 */
package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.AxleGroupFieldsEnum;
import solvedex.traffic.formats.AxleGroupRec;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import org.json.simple.JSONValue;

import java.io.PrintWriter;

/**
 * Writes a traffic file as one JSON object: "header" holds the file name and each header record
 * by its type ({"SI": "...", "SL": ["...", "..."]} for types that may have several), then
 * "vehicles", "tallies" and "events" arrays. Times are "yyyy/MM/dd HH:mm:ss.SSS".
 */
public class RawTrafficDataFileJSONEncoder implements AutoCloseable {

	private final PrintWriter out;
	/**
	 * When false, close() only flushes, so a writer that the caller shares stays usable.
	 */
	private final boolean closeOut;

	/** @param closeOut true to close out when the encoder is closed */
	public RawTrafficDataFileJSONEncoder(PrintWriter out, boolean closeOut) {
		this.out = out;
		this.closeOut = closeOut;
	}

	/** Appends the header as a JSON object. */
	public static void writeHeader(RawTrafficDataFilename fileName, RawTrafficDataHeader header, StringBuilder sb) {
		sb.append('{');
		// This tracks whether a comma is needed before the next member; a written "filename"
		// counts as the first member.
		boolean first = true;
		if (fileName != null) {
			sb.append("\"filename\":").append(JSONValue.toJSONString(fileName.toString()));
			first = false;
		}
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			String[] values = rec.getValues(header);
			// Record types with no values are left out entirely rather than written as empty
			// members.
			if (values.length == 0)
				continue;
			if (!first)
				sb.append(',');
			first = false;
			sb.append('"').append(rec.name()).append("\":");
			// Types that may have several values are always written as arrays, even with a single
			// value; the other types write only values[0].
			if (rec.mayHaveMultiple()) {
				sb.append('[');
				for (int i = 0; i < values.length; i++)
					sb.append(i > 0 ? "," : "").append(JSONValue.toJSONString(values[i]));
				sb.append(']');
			} else
				sb.append(JSONValue.toJSONString(values[0]));
		}
		sb.append('}');
	}

	public void writeData(RawTrafficDataFilename fileName, RawTrafficData data) {
		RawTrafficDataHeader h = data.header;
		StringBuilder sb = new StringBuilder("{\"header\":");
		writeHeader(fileName, h, sb);
		out.print(sb);
		out.print(",\n\"vehicles\":[");
		int n = 0;
		for (VehicleRec v : data.observations())
			out.print((n++ > 0 ? ",\n" : "\n") + toJSON(h, v));
		out.print("],\n\"tallies\":[");
		n = 0;
		for (VehicleTallyRec t : data.tallies())
			out.print((n++ > 0 ? ",\n" : "\n") + toJSON(h, t));
		out.print("],\n\"events\":[");
		n = 0;
		for (MonitoringEventRec e : data.monitoringevents()) {
			// The channel is written as a bare number, while type and text go through
			// JSONValue.toJSONString, which quotes and escapes them.
			out.print((n++ > 0 ? ",\n" : "\n") + "{\"time\":\"" + RawTrafficDataFileTXTEncoder.formatTime(e.getTime()) + "\",\"channel\":" + e.channelID
					+ ",\"type\":" + JSONValue.toJSONString(e.eventTypeID) + ",\"text\":" + JSONValue.toJSONString(e.text) + "}");
		}
		// This closes the events array and then the outer object opened with "header".
		out.println("]}");
		out.flush();
	}

	private static String toJSON(RawTrafficDataHeader h, VehicleRec v) {
		StringBuilder sb = new StringBuilder("{\"time\":\"").append(RawTrafficDataFileTXTEncoder.formatTime(v.getTime()))
				.append("\",\"channel\":").append(v.channelID);
		for (VehicleFieldsEnum f : h.VV)
			sb.append(",\"").append(f.name()).append("\":").append(JSONValue.toJSONString(f.getValue(v, h.F.FU)));
		// Axles and groups are written only when h.VA is recording; groups also need v.axleGroups
		// to be non-null.
		if (h.VA.isRecording()) {
			sb.append(",\"axles\":[");
			int n = 0;
			for (AxleRec a : v.axles) {
				sb.append(n++ > 0 ? ",{" : "{");
				int k = 0;
				for (AxleFieldsEnum f : h.VA)
					sb.append(k++ > 0 ? ",\"" : "\"").append(f.name()).append("\":").append(f.get(a, h.F.FU));
				sb.append('}');
			}
			sb.append(']');
			if (v.axleGroups != null) {
				sb.append(",\"groups\":[");
				n = 0;
				for (AxleGroupRec g : v.axleGroups) {
					// Each group object starts with its axle count, followed by the fields of
					// h.VG.
					sb.append(n++ > 0 ? ",{" : "{").append("\"naxles\":").append(g.naxles());
					for (AxleGroupFieldsEnum f : h.VG)
						sb.append(",\"").append(f.name()).append("\":").append(f.get(g, h.F.FU));
					sb.append('}');
				}
				sb.append(']');
			}
		}
		return sb.append('}').toString();
	}

	private static String toJSON(RawTrafficDataHeader h, VehicleTallyRec t) {
		StringBuilder sb = new StringBuilder("{\"time\":\"").append(RawTrafficDataFileTXTEncoder.formatTime(t.getTime()))
				.append("\",\"channel\":").append(t.channelID).append(",\"period\":").append(t.getHourlySubPeriod());
		for (TallyCountField f : h.T.TF) {
			Number value = f.get(t, h.F.FU);
			// A missing count is written as JSON null instead of a number.
			sb.append(",\"").append(f.getId()).append("\":").append(value != null ? GCTextFormat.number(value) : "null");
		}
		// A bin past the end of the tally's array is written as 0. If the header lists bins 0 to 5
		// but the array has length 3, bins 3, 4 and 5 come out as 0, so every bin key is always
		// present.
		bins(sb, "TC", GCTextFormat.bins(h.T.TC), bin -> bin < t.countsVehType.length ? t.countsVehType.getDouble(bin) : 0);
		bins(sb, "TS", GCTextFormat.bins(h.T.TS), bin -> bin < t.countsSpeed.length ? t.countsSpeed[bin] : 0);
		bins(sb, "TL", GCTextFormat.bins(h.T.TL), bin -> bin < t.countsVehLength.length ? t.countsVehLength.getDouble(bin) : 0);
		return sb.append('}').toString();
	}

	private static void bins(StringBuilder sb, String name, int[] bins, java.util.function.IntToDoubleFunction value) {
		// When no bins are configured, the whole member is left out.
		if (bins.length == 0)
			return;
		sb.append(",\"").append(name).append("\":{");
		for (int i = 0; i < bins.length; i++)
			sb.append(i > 0 ? ",\"" : "\"").append(bins[i]).append("\":").append(GCTextFormat.number(value.applyAsDouble(bins[i])));
		sb.append('}');
	}

	@Override
	public void close() {
		// The writer is always flushed, and closed only when the encoder owns it.
		out.flush();
		if (closeOut)
			out.close();
	}
}
