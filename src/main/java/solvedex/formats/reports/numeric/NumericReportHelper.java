package solvedex.formats.reports.numeric;

import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKTypeClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.LongUnaryOperator;
import java.util.function.Predicate;

/**
 * Shared pieces of the numeric reports: report keys and the series layouts.
 */
public class NumericReportHelper {

	/** The key of a report is its class name. */
	public static String getKey(Object report) {
		return report.getClass().getSimpleName();
	}

	/**
	 * The series of a report; IDs and titles are paired by position.
	 */
	public interface SeriesData {
		String getTitle();

		String[] getSeriesIDs();

		String[] getSeriesTitles();
	}

	/**
	 * Maps the channel of an observation to the series it is counted in.
	 */
	public interface SeriesComputerFromChannel {
		void init(RawTrafficDataHeader header);

		/** The series of the channel, or null when the channel has none. */
		Integer getSeriesID(int channelID);
	}

	public static class SimpleSeriesData implements SeriesData {
		private final String title;
		private final String[] ids, titles;

		public SimpleSeriesData(String id, String title) {
			this(title, new String[] { id }, new String[] { title });
		}

		public SimpleSeriesData(String title, String[] ids, String[] titles) {
			this.title = title;
			this.ids = ids;
			this.titles = titles;
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public String[] getSeriesIDs() {
			return ids;
		}

		@Override
		public String[] getSeriesTitles() {
			return titles;
		}
	}

	/**
	 * Series built from a list of keys and titles, with a channel to series lookup.
	 */
	public static abstract class ListSeriesData implements SeriesData, SeriesComputerFromChannel {
		protected final List<String> keys = new ArrayList<>();
		protected final List<String> titles = new ArrayList<>();
		protected final Map<Integer, Integer> channelToSeries = new HashMap<>();

		protected int addSeries(String key, String title) {
			int i = keys.indexOf(key);
			if (i >= 0)
				return i;
			keys.add(key);
			titles.add(title);
			return keys.size() - 1;
		}

		@Override
		public String[] getSeriesIDs() {
			return keys.toArray(new String[0]);
		}

		@Override
		public String[] getSeriesTitles() {
			return titles.toArray(new String[0]);
		}

		@Override
		public Integer getSeriesID(int channelID) {
			return channelToSeries.get(channelID);
		}

		/** The channels counted in a series. */
		public Set<Integer> getChannels(int seriesID) {
			Set<Integer> result = new HashSet<>();
			for (Map.Entry<Integer, Integer> e : channelToSeries.entrySet())
				if (e.getValue() == seriesID)
					result.add(e.getKey());
			return result;
		}
	}

	/**
	 * One series per channel, keyed "sc_" plus the channel ID.
	 */
	public static class SeriesComputerByChannel extends ListSeriesData {
		@Override
		public String getTitle() {
			return "Channel";
		}

		@Override
		public void init(RawTrafficDataHeader header) {
			ChannelLabeler labeler = new ChannelLabeler();
			for (ChannelData cd : header.S.getAllChannels())
				channelToSeries.put(cd.getChannelID(), addSeries(SeriesData_PerChannel.getKey(cd.getChannelID()), labeler.apply(cd)));
		}
	}

	/**
	 * One series per channel, built at once from the header.
	 */
	public static class SeriesData_PerChannel extends SeriesComputerByChannel {
		public final String[] seriesIDs;
		public final String[] seriesTitles;

		public SeriesData_PerChannel(RawTrafficDataHeader header) {
			init(header);
			seriesIDs = getSeriesIDs();
			seriesTitles = getSeriesTitles();
		}

		public static String getKey(int channelID) {
			return "sc_" + channelID;
		}
	}

	/**
	 * One series per direction of travel, keyed by the upper-case direction name; channels without
	 * a direction get no series.
	 */
	public static class SeriesComputerByDirection extends ListSeriesData {
		@Override
		public String getTitle() {
			return "Direction";
		}

		@Override
		public void init(RawTrafficDataHeader header) {
			for (ChannelData cd : header.S.getAllChannels()) {
				ChannelDirEnum dir = cd.to1.getDir();
				if (dir != ChannelDirEnum.undefined)
					channelToSeries.put(cd.getChannelID(), addSeries(dir.name().toUpperCase(), dir.getDescription()));
			}
		}
	}

	/**
	 * One series per vehicle class of the header's classification, all channels together; series
	 * i is class i.
	 */
	public static class SeriesData_ClassCombinedChannels extends SimpleSeriesData {
		public SeriesData_ClassCombinedChannels(RawTrafficDataHeader header) {
			super(WKAxisFieldEnum.vclass.title, classes("vc_", header.T.TC.HighestClassID), classes("Class ", header.T.TC.HighestClassID));
		}
	}

	/** Prefix and class number of each class 0 to the highest. */
	static String[] classes(String prefix, int highestClassID) {
		String[] result = new String[Math.max(highestClassID, 0) + 1];
		for (int i = 0; i < result.length; i++)
			result[i] = prefix + i;
		return result;
	}

	/** True when the tallies carry motorized counts: the motorized field, or class counts. */
	public static boolean hasMotorizedTallies(RawTrafficData data) {
		return data.numberOfTallies() > 0
				&& (data.header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized) || data.header.T.TC.isRecording());
	}

	/** True when the data has vehicles or motorized tallies to count. */
	public static boolean hasCounts(RawTrafficData data) {
		return hasMotorizedTallies(data) || data.numberOfObservations() > 0;
	}

	/** The motorized count of a tally: its motorized field when recorded, else the sum of its class counts. */
	public static Number getMotorized(RawTrafficDataHeader header, VehicleTallyRec t) {
		if (header.T.TF.contains(TrafficMonitoringTallyFieldNamespace.motorized))
			return t.trafficmonitoring.totalMotorized;
		if (!header.T.TC.isRecording())
			return null;
		double result = 0;
		for (double c : t.countsVehType.asDouble())
			result += c;
		return result;
	}

	/** The channels travelling north or east (true), south or west (false), or all (null). */
	public static Set<Integer> channelsOfDirection(RawTrafficDataHeader header, Boolean northOrEast) {
		Set<Integer> result = new HashSet<>();
		for (ChannelData cd : header.S.getAllChannels())
			if (northOrEast == null || cd.to1.getDir().isNorthOrEast() == northOrEast)
				result.add(cd.getChannelID());
		return result;
	}

	/**
	 * Tells trucks: by the truck classes of the header's classification when vehicles carry a
	 * class, else by a wheelbase of 3.3 m or more or 3 or more axles.
	 */
	public static Predicate<VehicleRec> createTruckDetector(RawTrafficDataHeader header) {
		SpecialClassificationCounter scc = header.VV.contains(VehicleFieldsEnum.vclass) ? header.T.TC.getWKTypeClass(WKTypeClass.truck) : null;
		if (scc != null)
			return v -> scc.isCounted(v.getTCValue());
		return new VehicleFilterFactory.DetectTruckFromWbaseOrNaxles(3.3, 3);
	}

	public static long hourStart(long time) {
		return RawFmtUtils.trimHour(time).getTimeInMillis();
	}

	public static long dayStart(long time) {
		return RawFmtUtils.trimDay(time).getTimeInMillis();
	}

	static long nextHour(long hourStart) {
		GregorianCalendar gc = RawFmtUtils.newGregorianCalendar(hourStart);
		gc.add(Calendar.HOUR_OF_DAY, 1);
		return gc.getTimeInMillis();
	}

	/**
	 * Motorized counts per channel and hour, from the tallies when they hold them, else from the
	 * vehicles that pass the filter; with the hours the data covers, so hours without traffic count
	 * as zero and hours outside the data are left out of averages.
	 */
	public static class HourlyCounts {
		/** channel, hour start, count */
		public final Map<Integer, TreeMap<Long, Double>> counts = new TreeMap<>();
		public final TreeSet<Long> hours = new TreeSet<>();

		public void add(int channelID, long time, double count) {
			counts.computeIfAbsent(channelID, k -> new TreeMap<>()).merge(hourStart(time), count, Double::sum);
		}

		public void cover(long from, long to) {
			for (long h = hourStart(from); h < to; h = nextHour(h))
				hours.add(h);
		}

		/** Empty when the data holds neither vehicles nor motorized tallies. */
		public static HourlyCounts load(RawTrafficData data, Predicate<VehicleRec> filter) {
			HourlyCounts result = new HourlyCounts();
			if (hasMotorizedTallies(data)) {
				for (VehicleTallyRec t : data.tallies()) {
					Number n = getMotorized(data.header, t);
					if (n != null) {
						result.add(t.channelID, t.getTime(), n.doubleValue());
						result.cover(t.getTime(), t.getTimeActualEnd());
					}
				}
			} else if (data.numberOfObservations() > 0) {
				for (VehicleRec v : data.observations())
					if (filter == null || filter.test(v))
						result.add(v.channelID, v.getTime(), 1);
				long[] range = TimeStampedAxisInformation.getTimeRange(data);
				result.cover(range[0], range[1]);
			}
			return result;
		}

		public boolean isEmpty() {
			return hours.isEmpty();
		}

		/** Counts of the channels (all when null) summed by period; periodOf maps an hour start to its period start. */
		public TreeMap<Long, Double> sum(Set<Integer> channels, LongUnaryOperator periodOf) {
			TreeMap<Long, Double> result = new TreeMap<>();
			for (long h : hours)
				result.put(periodOf.applyAsLong(h), 0d);
			for (Map.Entry<Integer, TreeMap<Long, Double>> c : counts.entrySet())
				if (channels == null || channels.contains(c.getKey()))
					for (Map.Entry<Long, Double> e : c.getValue().entrySet())
						result.merge(periodOf.applyAsLong(e.getKey()), e.getValue(), Double::sum);
			return result;
		}

		/** Totals of the days whose every hour is covered, by day start. */
		public TreeMap<Long, Double> fullDays(Set<Integer> channels) {
			TreeMap<Long, Integer> hoursInDay = new TreeMap<>();
			for (long h : hours)
				hoursInDay.merge(dayStart(h), 1, Integer::sum);
			TreeMap<Long, Double> result = sum(channels, NumericReportHelper::dayStart);
			// a day of 23 hours is the start of daylight saving time
			result.keySet().removeIf(d -> hoursInDay.getOrDefault(d, 0) < 23);
			return result;
		}

		/**
		 * Average volume of a whole day by month (January 0) and day of week (Sunday 0); null where
		 * no such day is covered.
		 */
		public Double[][] averageDayByMonthAndDOW(Set<Integer> channels) {
			double[][] sums = new double[12][7];
			int[][] n = new int[12][7];
			for (Map.Entry<Long, Double> e : fullDays(channels).entrySet()) {
				int m = RawFmtUtils.getMonth(e.getKey()), d = RawFmtUtils.getDOW(e.getKey()) - 1;
				sums[m][d] += e.getValue();
				n[m][d]++;
			}
			Double[][] result = new Double[12][7];
			for (int m = 0; m < 12; m++)
				for (int d = 0; d < 7; d++)
					result[m][d] = n[m][d] == 0 ? null : sums[m][d] / n[m][d];
			return result;
		}

		/** Counts per hour of the channels (all when null), in hours the data covers. */
		public dow_motorized_hod.DOW_HOD toDOW_HOD(Set<Integer> channels) {
			dow_motorized_hod.DOW_HOD result = new dow_motorized_hod.DOW_HOD();
			for (Map.Entry<Long, Double> e : sum(channels, h -> h).entrySet())
				result.add(e.getKey(), e.getValue());
			return result;
		}
	}
}
