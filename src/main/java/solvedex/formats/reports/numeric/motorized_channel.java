/*
 * Totals the motorized vehicles of each channel. It takes the header's channel list and labels one
 * nominal X interval per channel with its numeric ID. It then loads the hourly counts through the
 * report filter and sums each channel's hourly values into series 0, at that channel's index.
 */
package solvedex.formats.reports.numeric;

import solvedex.formats.reports.NumericReportData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.util.List;
import java.util.Set;

/**
 * Motorized vehicles counted on each channel, one interval per channel in header order.
 */
public class motorized_channel extends AbstractPVRReport {

	@Override
	public NumericReportData doCreate(RawTrafficDataFilename fileName, RawTrafficData data) throws Exception {
		List<ChannelData> channels = data.header.S.getAllChannels();
		String[] labels = new String[channels.size()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = Integer.toString(channels.get(i).getChannelID());
		NumericReportData result = new NumericReportData(getKey(), fileName.getStationID(), AxisFactory.createNominalAxis(WKAxisFieldEnum.channel.title, labels),
				WKAxisFieldEnum.motorized.name(), WKAxisFieldEnum.motorized.title);
		NumericReportHelper.HourlyCounts counts = NumericReportHelper.HourlyCounts.load(data, filter);
		for (int i = 0; i < labels.length; i++) {
			double total = 0;
			// The identity period mapping keeps one entry per hour for this single channel, and
			// adding those entries gives the channel's total, which is 0 when it has no hours.
			for (double v : counts.sum(Set.of(channels.get(i).getChannelID()), h -> h).values())
				total += v;
			result.setValue(0, i, total);
		}
		return result;
	}
}
