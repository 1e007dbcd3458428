/*
 * Counts vehicles per speed bin for each channel and writes them as a CSV table. compute builds a
 * map from channel ID to an array of bin counts, and save turns it into a units-and-labels header
 * row followed by one row per bin. Both use the channels in header order. The options default to
 * 160 kph bins; setUS switches them to 100 mph bins.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Exports a CSV of vehicle counts per speed bin (kph or mph),
 * with one column per channel labelled by exit direction and lane.
 */
public class CSVSpeedBinsByChannelExport extends GCFM_SingleFileExport
{
	/**
	 * These bin settings are fixed when the export is created: metric unless setUS is called.
	 */
	private final CSVSpeedBinsByChannelExportOptions options = new CSVSpeedBinsByChannelExportOptions();

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}
   @Override
   public FileExportMainDataEnum getMainData() {
      return FileExportMainDataEnum.trafficreport;
   }

   @Override
   public String getOrigin() {
      return null;
   }
   @Override
   public String getId() {
      return "csv_speedbins";
   }
   @Override
   public String getDescription() {
      return "Speed Bins by Channel";
   }
   @Override
   public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename file, RawTrafficDataHeader imputedHeader) {
      // A speed field is needed; without one, export is refused with code 130 and the header's
      // vehicle fields.
      if(!file.data.header.VV.contains(VehicleFieldsEnum.speed)) {
         return createCannotExportData(file, 130, file.data.header.VV);
      }
      return null;
   }

   /** generates one line per speed bin (in kph or mph), one column per channel */
   @Override
   protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception
   {
   	// count vehicles per speed bin for each channel
		Map<Integer, int[]> binsPerChannel = compute(data.data, options.bins, options.units);
		// The channel order comes from the header and is used for both the label row and every bin
		// row.
		List<String> lines = save(binsPerChannel, data.data.header.getAllChannels(),options.bins,options.units);
		// write the report
		File result = GCFM_SingleFileExport.newFile(toDir, this, data.getStationID(), null);
		CopyUtils.storeStrings(lines, result);
		return result;
	}

	
   private Map<Integer, int[]> compute(RawTrafficData data, int binCount, EnumSpeedUnit units)
   {
      Map<Integer, int[]> result = new HashMap<>();
      for(ChannelData cd : data.header.getAllChannels()) {
         // A zeroed array is made for every channel first, so channels with no vehicles still get
         // a column of zeros.
         result.put(cd.getChannelID(), new int[binCount]);
      }
      for(VehicleRec veh : data.observations()) {
      	boolean canUse = options.filter == null || options.filter.test(veh);
      	if(canUse) {
            int[] bins = result.get(veh.channelID);
            try {
               // The speed is converted from kph to the chosen unit, and the bin index is the
               // result rounded by Math.rint, which rounds halves to even. For example, 49.6 goes
               // to bin 50 and 12.5 goes to bin 12.
               double value = units.toNative(veh.getSpeedKph());
               // Values that round to bins or above (from 159.5 kph with 160 bins), negative
               // indexes, and vehicles on channels not in the header all throw here and are not
               // counted.
               bins[(int) Math.rint(value)]++;
            } catch(Exception e) {
               // ignore missing or out-of-range speeds and unknown channels
            }
         }
      }
      return result;
   }
   /** builds a header line starting with the units, then one line per bin(speed) */
   private List<String>save(Map<Integer, int[]> binsPerChannel, Iterable<ChannelData> channelOrder, int bins, EnumSpeedUnit units)
   {
      char DELIM = ',';
   	List<String> result = new ArrayList<>();
   	// The first header cell is the unit name, such as kph.
   	StringBuilder line = new StringBuilder(units.name());
   	for(ChannelData cd : channelOrder) {
         line.append(DELIM);
         // Each channel column is labelled with its exit direction and lane code, joined by an
         // underscore.
         line.append(String.valueOf(cd.to1.getDir()) + "_" + cd.to1.lane.getCode());
      }
   	result.add(line.toString());
   	// The row label is the bin index, which equals the speed in the chosen unit, including mph.
   	for(int kph=0; kph<bins ; kph++) {
   		line = new StringBuilder();
   		line.append(kph);
         for(ChannelData cd : channelOrder) {
            line.append(DELIM);
            // Every channel in channelOrder has an array, because compute seeded the map from the
            // same header channels.
            int[] oneChannel = binsPerChannel.get(cd.getChannelID());
            line.append(oneChannel[kph]);
         }
         result.add(line.toString());
      }
		return result;
	}

	/**
	 * The bin count and unit must be changed together, because the bin index is the speed in that
	 * unit.
	 */
	static class CSVSpeedBinsByChannelExportOptions  extends ExportOptions {
		int bins;
		EnumSpeedUnit units;
		Predicate<VehicleRec> filter;
		CSVSpeedBinsByChannelExportOptions() {
			setMetric();
		}
		public void setMetric() {
			// 160 bins cover 0 to 159 kph.
			bins = 160;
			units = EnumSpeedUnit.kph;
		}
		public void setUS() {
			// 100 bins cover 0 to 99 mph.
			bins = 100;
			units = EnumSpeedUnit.mph;
		}
	}

}
