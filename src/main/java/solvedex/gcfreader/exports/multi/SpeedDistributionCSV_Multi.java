/*
 * Builds a speed histogram for each travel direction of each input file and writes one CSV row per
 * station and direction. The rows are sorted under a header of station, direction and one column
 * per whole km/h. exportSingle creates one distribution for each direction the station reports. It
 * sends each vehicle to its channel's direction and turns each distribution's bucket counts into a
 * row.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DelimitedFieldAppender;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;
import solvedex.formats.reports.algorithms.UnivariateFrequencyDistribution;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedDistributionCSV_Multi extends MultiFileExport {

	@Override
	public String getId() {
		return "csv_speeddistribution";
	}

	@Override
	public String getDescription() {
		return "Speed Distribution";
	}

	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	/**
	 * The header columns run from 0 to this value inclusive, so 200 gives 201 speed columns.
	 */
	public int maxSpeedKph = 200 ;
	
	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		File result = newFile(toDir) ;
		// The output file is removed first, so an empty context returns null and leaves no file
		// from an earlier run.
		result.delete();
		if (context.size() == 0) {
			return null ;
		}
		int count = 0 ;
		double total = context.size();
		
		DelimitedFieldAppender header = new DelimitedFieldAppender(',') ;
		// hard code some fields
		header.append("StationID") ;
		header.append("Dir") ;
		for (int kph = 0; kph <= maxSpeedKph; kph++) {
			header.append(kph) ;
		}
		
		List<String> lines = new ArrayList<>() ;

		for (MultiFileExportData m : data) {
			lines.addAll(exportSingle(m));
			count++ ;
			// Progress counts files: the 3rd of 4 reports 0.75.
			callback.update(m.fileName.toString(), ((double)count) / total);
		}
		// The rows are sorted before the header goes on top. Because each row starts with the
		// station ID, a station's directions end up next to each other even though the HashMap
		// returns them in no fixed order.
		Collections.sort(lines);
		lines.add(0, header.toString()) ;
		CopyUtils.storeStrings(lines, result) ;
		return result ;
	}

	
	private List<String> exportSingle(MultiFileExportData multi) {
		// The speed limit comes from the station and its functional value in the header. Its
		// nominal km/h value seeds each direction's distribution.
		SpeedLimit speedLimit = new SpeedLimit(multi.header().S, multi.header().F.FU) ;
		Map<ChannelDirEnum, FullSpeedDistribution> distributions = new HashMap<>() ;
		for (ChannelDirEnum dir: multi.header().S.getToDirections()) {
			distributions.put(dir, FullSpeedDistribution.createKph((int) speedLimit.getNominalLimitKph(), 200)) ;
		}
		for (VehicleRec obs: multi.data.observations()) {
			// A vehicle is counted under the direction of its channel's to1 endpoint, looked up by
			// channel ID.
			ChannelDirEnum dir = multi.header().S.getChannel(obs.channelID).to1.getDir() ;
			FullSpeedDistribution dist = distributions.get(dir) ;
			dist.addObservation(obs.getSpeedKph());
		}
		final List<String> result = new ArrayList<>() ;
		for (ChannelDirEnum dir: distributions.keySet()) {
			FullSpeedDistribution distribution = distributions.get(dir) ;
			DelimitedFieldAppender line = new DelimitedFieldAppender(',') ;
			line.append(multi.getStationID());
			line.append(dir.name().toUpperCase());
			// One count is written per data point, in the distribution's own iteration order,
			// after the station ID and the upper-cased direction name.
			for (UnivariateFrequencyDistribution.DataPoint d: distribution) {
				line.append(d.observations) ;
			}
			result.add(line.toString());
		}
		return result ;
	}
}
