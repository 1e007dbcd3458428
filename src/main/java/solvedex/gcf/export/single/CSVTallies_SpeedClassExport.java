/*
 * Counts vehicles into rows keyed by channel, 15 minute period start and vehicle class, with one
 * counter per 5 km/h speed bin. doExport first builds every row in a sorted map and then writes
 * the CSV file in one pass. canExport is checked again in init, so export fails with
 * CannotExportData before any file is created when speed or class is missing.
 */
package solvedex.gcf.export.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The vehicles counted by channel, 15 minute period and class, split into 5 km/h speed bins: the
 * CSV that CSVTallies_SpeedClassImport reads. Bin n holds speeds from 5n up to 5(n+1) km/h; the
 * last column counts the faster ones.
 */
public class CSVTallies_SpeedClassExport extends SingleFileExport {

	/**
	 * Identity of one output row; the TreeMap comparator orders rows by channel, then period
	 * start, then class, so each channel's rows come out in time order.
	 */
	private record Key(int channel, long start, int vclass) {}

	/**
	 * Number of regular 5 km/h bins; each row array holds BINS + 1 counters, the last one being
	 * the "above" column.
	 */
	private static final int BINS = WKClassificationSystemName._5kph.getHighIndex() - 1;

	@Override public String getId() { return "csv_tallies_speedclass"; }
	@Override public String getDescription() { return "CSV Tallies by Speed and Class"; }
	@Override public String getOrigin() { return null; }
	@Override public String getExt() { return WKFileExportFormatEnum.csv.name(); }
	@Override public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.rawcount; }

	@Override
	public CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		// Both fields are needed because the row key uses the class (getTCValue) and the bin uses
		// the speed.
		if (!data.header().VV.contains(VehicleFieldsEnum.speed) || !data.header().VV.contains(VehicleFieldsEnum.vclass))
			return createCannotExportData("The vehicles need a speed and a class", data.header().VV);
		return null;
	}

	@Override
	protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
		CannotExportData cannot = canExport(data, imputedHeader);
		if (cannot != null)
			throw cannot;
		// The user parameter is never taken up; export runs doExport regardless of this result.
		return false;
	}

	@Override
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		final long period = TallyDurationEnum.m15.getMSecs();
		// The comparator is given explicitly because the Key record does not implement Comparable.
		Map<Key, int[]> rows = new TreeMap<>(Comparator.comparingInt(Key::channel).thenComparingLong(Key::start).thenComparingInt(Key::vclass));
		for (VehicleRec v : data.data.observations()) {
			// floorDiv rounds down for negative times too: with a 900,000 ms period, time
			// 1,000,000 gives start 900,000 and time -1 gives -900,000.
			int[] counts = rows.computeIfAbsent(new Key(v.channelID, Math.floorDiv(v.getTime(), period) * period, v.getTCValue()), k -> new int[BINS + 1]);
			// The bin is floor(speed / 5) clamped to 0..BINS: 57 km/h gives 11 (column s55), a
			// negative speed goes to bin 0, and any speed from 5 * BINS up lands in the last
			// column.
			counts[Math.max(0, Math.min(BINS, (int) Math.floor(v.getSpeedKph() / 5)))]++;
		}
		// newFile deletes an existing file of that name first and throws OutputFileInUseException
		// when it cannot.
		File result = newFile(toDir, data.fileName.toStringNoExt() + "." + getExt());
		String stationID = data.getStationID();
		// With no vehicles the file holds only the header line.
		try (PrintWriter out = new PrintWriter(result, StandardCharsets.UTF_8)) {
			StringBuilder head = new StringBuilder("stationid,date,time,channelid,dir,lane,vclass,total");
			for (int b = 0; b < BINS; b++)
				head.append(",s").append(5 * b);
			// The header names are s0, s5, … up to s(5 * (BINS - 1)), then "above" + 5 * BINS, one
			// name per counter in each row.
			out.println(head.append(",above").append(5 * BINS));
			for (Map.Entry<Key, int[]> e : rows.entrySet()) {
				Key k = e.getKey();
				// When the header has no such channel, dir and lane are written as 0.
				ChannelData cd = data.header().getChannel(k.channel());
				// The total includes the last counter, the vehicles above the highest bin.
				int total = 0;
				for (int c : e.getValue())
					total += c;
				// String.valueOf writes a null station ID as the text "null".
				StringBuilder sb = new StringBuilder(String.valueOf(stationID)).append(',').append(RawFmtUtils.ISO8601_DATEONLY_format(k.start())).append(',')
						.append(RawFmtUtils.ISO8601_TIMEONLY_format(k.start())).append(',').append(k.channel()).append(',')
						.append(cd != null ? cd.to1.getDir().getCode() : 0).append(',').append(cd != null ? cd.to1.lane.getCode() : 0)
						.append(',').append(k.vclass()).append(',').append(total);
				for (int c : e.getValue())
					sb.append(',').append(c);
				out.println(sb);
			}
		}
		return result;
	}
}
