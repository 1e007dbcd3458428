/*
 * Produces a SQL script file rather than talking to a database. Each writeData call first writes
 * any option comments not yet written, then one gc_file row built from header columns, then the
 * vehicles, tallies and events that are enabled and present. Every table goes through insert,
 * which calls ensureTable and then writes a named PREPARE, one EXECUTE per row and a DEALLOCATE.
 * tableColumns and the statement counter persist across calls, so one script can hold many files
 * without creating a column twice or reusing a statement name.
 */
package solvedex.formats.io;

import solvedex.formats.io.RawTrafficDataTable.Column;
import solvedex.formats.io.sql.SQLEncoderOptions;
import solvedex.traffic.formats.MonitoringEventRec;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes traffic files as a PostgreSQL script into the tables gc_file, gc_vehicle, gc_tally and
 * gc_event. Each insert is a prepared statement that takes the values as parameters
 * (PREPARE ... AS INSERT ... VALUES ($1, ...), then EXECUTE with the values of each record).
 * Several files can go into one script; columns a later file adds are added to the tables.
 */
public class RawTrafficDataFileSQLEncoder implements AutoCloseable {

	private final PrintWriter out;
	private final SQLEncoderOptions options = new SQLEncoderOptions();
	/**
	 * Maps each table name to the columns already created or added in this script. It lasts across
	 * writeData calls, so each ALTER is written once per column.
	 */
	private final Map<String, Set<String>> tableColumns = new HashMap<>();
	/**
	 * Counts how many of options.comments have been written; comments added later are written at
	 * the next writeData.
	 */
	private int commentsWritten;
	/**
	 * A counter that keeps prepared statement names unique within the script, as in
	 * gc_vehicle_ins2.
	 */
	private int statements;

	public RawTrafficDataFileSQLEncoder(File toFile) throws Exception {
		this.out = new PrintWriter(toFile, StandardCharsets.UTF_8);
	}

	public SQLEncoderOptions getOptions() {
		return options;
	}

	public void writeData(RawTrafficDataFilename fileName, RawTrafficData data) {
		for (; commentsWritten < options.comments.size(); commentsWritten++)
			out.println("-- " + options.comments.get(commentsWritten).replace('\n', ' '));
		RawTrafficDataHeader h = data.header;
		// The row key is the file name without its extension, or the h.S.SI value when no name is
		// given.
		String fileID = fileName != null ? fileName.toStringNoExt() : h.S.SI.getValue();

		List<Column<RawTrafficDataHeader>> fileColumns = new ArrayList<>();
		fileColumns.add(new Column<>("stationid", false, false, x -> x.S.SI.getValue()));
		// A missing start or end time yields null, which literal() writes as NULL.
		fileColumns.add(new Column<>("starttime", false, true, x -> x.S.SR.hasStartTime() ? RawTrafficDataTable.timeFormat().format(x.S.SR.getStartTime()) : null));
		fileColumns.add(new Column<>("endtime", false, true, x -> x.S.SR.hasEndTime() ? RawTrafficDataTable.timeFormat().format(x.S.SR.getEndTime()) : null));
		fileColumns.add(new Column<>("header", false, false, RawTrafficDataFileTXTEncoder::toFileHeader));
		insert("gc_file", fileID, fileColumns, List.of(h));

		// No insert happens for a file without vehicles, so gc_vehicle is not created or altered
		// for it.
		if (options.VV.get() && data.numberOfObservations() > 0) {
			int[] max = RawTrafficDataTable.maxAxlesAndGroups(data.observations());
			// A positive MAX_AXLES or MAX_GROUPS fixes the column count; otherwise this file's own
			// maximum is used, and a later file with more axles adds its extra columns through
			// ensureTable.
			insert("gc_vehicle", fileID, RawTrafficDataTable.vehicleColumns(h, h.VV, h.VA,
					options.MAX_AXLES > 0 ? options.MAX_AXLES : max[0], options.MAX_GROUPS > 0 ? options.MAX_GROUPS : max[1],
					options.computedVehicleFields), data.observations());
		}
		if (options.T.get() && data.numberOfTallies() > 0)
			insert("gc_tally", fileID, RawTrafficDataTable.tallyColumns(h), data.tallies());
		// Events depend on no option and are written whenever the file has any.
		if (data.numberOfMonitoringEvents() > 0) {
			List<Column<MonitoringEventRec>> eventColumns = new ArrayList<>();
			eventColumns.add(new Column<>("time", false, true, e -> RawTrafficDataTable.timeFormat().format(e.getTime())));
			eventColumns.add(new Column<>("channel", true, false, e -> e.channelID));
			eventColumns.add(new Column<>("type", false, false, MonitoringEventRec::getEventTypeID));
			eventColumns.add(new Column<>("text", false, false, e -> e.text));
			insert("gc_event", fileID, eventColumns, data.monitoringevents());
		}
		out.flush();
	}

	private <T> void insert(String table, String fileID, List<Column<T>> columns, Iterable<? extends T> rows) {
		ensureTable(table, columns);
		// The counter is incremented before use, so the first statement is named table_ins1.
		String name = table + "_ins" + (++statements);
		// fileid is always parameter $1 typed VARCHAR, so column i becomes $(i+1); three columns
		// give "$1, $2, $3, $4".
		StringBuilder types = new StringBuilder("VARCHAR");
		StringBuilder names = new StringBuilder("fileid");
		StringBuilder params = new StringBuilder("$1");
		int p = 1;
		for (Column<T> c : columns) {
			types.append(", ").append(type(c));
			names.append(", ").append(quote(c.name));
			params.append(", $").append(++p);
		}
		out.println("PREPARE " + name + " (" + types + ") AS INSERT INTO " + table + " (" + names + ") VALUES (" + params + ");");
		for (T row : rows) {
			StringBuilder sb = new StringBuilder("EXECUTE ").append(name).append(" (").append(literal(fileID));
			for (Column<T> c : columns)
				sb.append(", ").append(literal(c.value.apply(row)));
			out.println(sb.append(");"));
		}
		// This frees the prepared statement as soon as its rows are written.
		out.println("DEALLOCATE " + name + ";");
	}

	private <T> void ensureTable(String table, List<Column<T>> columns) {
		Set<String> known = tableColumns.get(table);
		if (known == null) {
			known = new HashSet<>();
			tableColumns.put(table, known);
			// A new table starts with fileid only; every other column arrives through ALTER, so
			// the first file and later files follow the same path.
			out.println("CREATE TABLE IF NOT EXISTS " + table + " (fileid VARCHAR(255) NOT NULL);");
		}
		for (Column<T> c : columns) {
			// Set.add returns true only for a new name, so each column is altered at most once per
			// table in a script; IF NOT EXISTS also accepts a table left by an earlier run.
			if (known.add(c.name))
				out.println("ALTER TABLE " + table + " ADD COLUMN IF NOT EXISTS " + quote(c.name) + " " + type(c) + ";");
		}
	}

	private static String type(Column<?> c) {
		// isTime is checked first, so a column flagged as both time and numeric gets TIMESTAMP(3).
		return c.isTime ? "TIMESTAMP(3)" : c.numeric ? "DOUBLE PRECISION" : "TEXT";
	}

	private static String quote(String name) {
		// Wraps the name as a double-quoted identifier with inner quotes doubled, so a"b becomes
		// "a""b".
		return '"' + name.replace("\"", "\"\"") + '"';
	}

	/** A parameter value of an EXECUTE. */
	private static String literal(Object value) {
		if (value == null)
			return "NULL";
		if (value instanceof Number n) {
			double d = n.doubleValue();
			// NaN and infinite values are written as NULL.
			return Double.isNaN(d) || Double.isInfinite(d) ? "NULL" : GCTextFormat.number(n);
		}
		// Other values become string literals with single quotes doubled, so it's becomes 'it''s'.
		return "'" + value.toString().replace("'", "''") + "'";
	}

	@Override
	public void close() {
		out.close();
	}
}
