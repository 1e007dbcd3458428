/*
 * Supplies the per-channel series to the motorized time report. It also provides an operator that
 * replaces a file's tallies with tallies counted from its vehicles. The operator first creates an
 * empty tally for each channel and period, then counts each vehicle into its channel and period.
 * Finally it swaps the new tallies in, sorted.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.AxisTimeData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TrafficMonitoringTallyFieldNamespace;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * Motorized vehicles in each tally period, one series per channel.
 */
public class channel_motorized_time extends motorized_time {
	@Override
	protected NumericReportHelper.ListSeriesData createSeries() {
		return new NumericReportHelper.SeriesComputerByChannel();
	}

	/** Replaces the tallies of a file by 15 minute tallies counted from its vehicles. */
	public static RawTrafficDataOperator createRebuild15mOperator() {
		return new RebuildTalliesFromVehicles(TallyDurationEnum.m15);
	}

	/**
	 * Counts the vehicles of each channel into tallies of one duration, with class counts when the
	 * header has a classification; every period of the data's time range gets a tally.
	 */
	public static class RebuildTalliesFromVehicles implements RawTrafficDataOperator {
		private final TallyDurationEnum TD;

		public RebuildTalliesFromVehicles(TallyDurationEnum TD) {
			this.TD = TD;
		}

		@Override
		public void operate(RawTrafficData data) throws Exception {
			long[] range = TimeStampedAxisInformation.getTimeRange(data);
			data.header.T.TD = TD;
			data.header.T.TF.addField(TrafficMonitoringTallyFieldNamespace.motorized);
			Map<Integer, Map<Long, VehicleTallyRec>> tallies = new HashMap<>();
			for (ChannelData cd : data.header.S.getAllChannels())
				tallies.put(cd.getChannelID(), new HashMap<>());
			// Creating a tally for every period makes periods without vehicles show up as zero
			// tallies rather than gaps. The first period starts at the start of the range, trimmed
			// to the duration.
			for (long t = TimeStampedAxisInformation.trim(TD, range[0]); t < range[1]; t = AxisTimeData.next(TD, t))
				for (Map.Entry<Integer, Map<Long, VehicleTallyRec>> c : tallies.entrySet())
					c.getValue().put(t, create(data, c.getKey(), t));
			for (VehicleRec v : data.observations()) {
				long t = TimeStampedAxisInformation.trim(TD, v.getTime());
				// computeIfAbsent covers a channel that is missing from the header. A vehicle that
				// falls outside the prefilled periods gets a tally made on demand.
				VehicleTallyRec tally = tallies.computeIfAbsent(v.channelID, k -> new HashMap<>()).get(t);
				if (tally == null) {
					tally = create(data, v.channelID, t);
					tallies.get(v.channelID).put(t, tally);
				}
				tally.trafficmonitoring.totalMotorized++;
				// Class counts are kept only when the header records a classification, and
				// negative class values are skipped.
				if (data.header.T.TC.isRecording() && v.getTCValue() >= 0)
					tally.countsVehType.add(v.getTCValue(), 1);
			}
			data.clearTallies();
			for (Map<Long, VehicleTallyRec> c : tallies.values())
				data.addTallies(c.values());
			// The tallies come out of hash maps in no fixed order, which is why they are sorted
			// here.
			data.sortTallies();
		}

		private VehicleTallyRec create(RawTrafficData data, int channelID, long periodStart) throws Exception {
			// Each tally is made from the start of its hour and the index of its sub-period within
			// that hour, which is taken from the minute of the period start.
			long hour = NumericReportHelper.hourStart(periodStart);
			return data.header.T.create(channelID, TD.getHourlySubPeriod(RawFmtUtils.getMinute(periodStart)), hour);
		}
	}
}
