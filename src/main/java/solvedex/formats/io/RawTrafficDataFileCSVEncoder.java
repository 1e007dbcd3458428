package solvedex.formats.io;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Writes the vehicles or the tallies of a traffic file as CSV for spreadsheets: a line of column
 * names, then one line per record.
 */
public class RawTrafficDataFileCSVEncoder implements AutoCloseable {

	public static class Options {
		/** Axles written per vehicle; 0 for as many as the vehicle with the most axles has. */
		public int MAX_AXLES = 0;
		/** Vehicle fields to write; empty for those of the header. */
		public final List<VehicleFieldsEnum> VV = new ArrayList<>();
		/** Axle fields to write; empty for those of the header. */
		public final List<AxleFieldsEnum> VA = new ArrayList<>();
	}

	public final Options options = new Options();
	/** Vehicles to write; null for all. */
	public Predicate<VehicleRec> observationFilter;
	private final PrintWriter out;

	/** @param append true to add to the end of an existing file */
	public RawTrafficDataFileCSVEncoder(File toFile, boolean append) throws Exception {
		this.out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(toFile, append), StandardCharsets.UTF_8));
	}

	/** Writes the column names and the vehicles. */
	public void writeHeaderAndBody(RawTrafficDataPlusFilename data) {
		RawTrafficDataHeader h = data.data.header;
		List<VehicleRec> vehicles = new ArrayList<>();
		data.data.observations(observationFilter, vehicles::add);
		int[] max = RawTrafficDataTable.maxAxlesAndGroups(vehicles);
		var columns = RawTrafficDataTable.vehicleColumns(h, options.VV.isEmpty() ? h.VV : options.VV,
				options.VA.isEmpty() ? h.VA : options.VA, options.MAX_AXLES > 0 ? options.MAX_AXLES : max[0], 0, null);
		writeTable(columns, vehicles, out);
		out.flush();
	}

	/**
	 * Writes the tallies (talliesOrVehicles true) or the vehicles of the data with the fields of its
	 * header.
	 */
	public static void write(RawTrafficDataFilename fileName, RawTrafficData data, boolean talliesOrVehicles, PrintStream out) {
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		RawTrafficDataHeader h = data.header;
		if (talliesOrVehicles) {
			writeTable(RawTrafficDataTable.tallyColumns(h), data.tallies(), pw);
		} else {
			int[] max = RawTrafficDataTable.maxAxlesAndGroups(data.observations());
			writeTable(RawTrafficDataTable.vehicleColumns(h, h.VV, h.VA, max[0], h.VG.isRecording() ? max[1] : 0, null), data.observations(), pw);
		}
		pw.flush();
	}

	private static <T> void writeTable(List<RawTrafficDataTable.Column<T>> columns, Iterable<? extends T> rows, PrintWriter out) {
		List<String> cells = new ArrayList<>();
		for (RawTrafficDataTable.Column<T> c : columns)
			cells.add(c.name);
		out.println(toLine(cells));
		for (T row : rows) {
			cells.clear();
			for (RawTrafficDataTable.Column<T> c : columns)
				cells.add(RawTrafficDataTable.text(c.value.apply(row)));
			out.println(toLine(cells));
		}
	}

	static String toLine(List<String> cells) {
		StringBuilder sb = new StringBuilder();
		for (String cell : cells) {
			if (sb.length() > 0)
				sb.append(',');
			if (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0)
				sb.append('"').append(cell.replace("\"", "\"\"")).append('"');
			else
				sb.append(cell);
		}
		return sb.toString();
	}

	@Override
	public void close() {
		out.close();
	}
}
