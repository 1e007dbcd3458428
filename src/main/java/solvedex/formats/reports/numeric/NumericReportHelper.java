package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
			super("Vehicle Class", classKeys(header.T.TC.HighestClassID), classKeys(header.T.TC.HighestClassID));
		}

		private static String[] classKeys(int highestClassID) {
			String[] result = new String[highestClassID + 1];
			for (int i = 0; i < result.length; i++)
				result[i] = "vc_" + i;
			return result;
		}
	}
}
