// Stand-in for the outside VicRoads TIS library: writes the counts of a site as the rows of an MC file.
package gov.vicroads.traffic.tis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.VehicleTallyRec;

public class TIS_ManualCountsFileWriter {
	public final int SITE_XN_ROUTE;
	public final String TIS_DATA_REQUEST;
	/** Gives the ITM (movement) code of a counted channel. */
	public IntUnaryOperator TC2ITM = IntUnaryOperator.identity();
	private final TIS_DataRecordFormats fmt = new TIS_DataRecordFormats();
	private final SimpleDateFormat date = TIS_DataRecordFormats.utc("yyyy-MM-dd");
	private final SimpleDateFormat time = TIS_DataRecordFormats.utc("HH:mm");

	public TIS_ManualCountsFileWriter(int site, String request) {
		this.SITE_XN_ROUTE = site;
		this.TIS_DATA_REQUEST = request;
	}

	/** One row per tally: site, request, ITM, date, start time, minutes, the count of each class bin by bin ID, and the total. */
	public List<String> toStrings(RawTrafficData data, boolean withHeader) {
		int classes = 0;
		for (VehicleTallyRec t : data.tallies())
			classes = Math.max(classes, t.countsVehType.length);
		List<String> result = new ArrayList<>();
		if (withHeader) {
			StringBuilder h = new StringBuilder("SITE_XN_ROUTE,TIS_DATA_REQUEST,ITM,DATE,TIME,MINUTES");
			for (int c = 0; c < classes; c++) h.append(",CLASS_").append(c);
			result.add(h.append(",TOTAL").toString());
		}
		for (VehicleTallyRec t : data.tallies()) {
			long start = t.getTimeActualStart();
			StringBuilder line = new StringBuilder(fmt.join(SITE_XN_ROUTE, TIS_DATA_REQUEST, TC2ITM.applyAsInt(t.channelID),
					date.format(start), time.format(start), (t.getTimeActualEnd() - start) / 60000));
			int total = 0;
			for (int c = 0; c < classes; c++) {
				int n = c < t.countsVehType.length ? t.countsVehType.getInt(c) : 0;
				total += n;
				line.append(',').append(n);
			}
			result.add(line.append(',').append(total).toString());
		}
		return result;
	}
}
