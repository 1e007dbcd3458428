/*
 * Exports the observations of one file to CSV through RawTrafficDataFileCSVEncoder. doExport
 * builds a record filter with getFilters, then sets the encoder's maximum axle count and its
 * vehicle and axle field lists from user parameters. It writes the header and body and closes the
 * encoder. getFilters is package-visible and is also used by the display sequence export.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileCSVEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** creates a CSV file of the observations for Microsoft Excel
 */
public class CSVPVR_SingleFileExport extends GCFM_SingleFileExport
{

   @Override
   public String getId() {
      return "csv_pvr";
   }
   @Override
   public String getDescription() {
      return "CSV/Excel Observations";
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
      return FileExportMainDataEnum.rawcount;
   }

   @Override
   public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
      ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
      // This switch has three states: true keeps only the file's tagged timeframes, false drops
      // them, and null (the default) skips timeframe filtering.
      result.add(FileExportContextUserParam.FileExportParam.createAsBoolean("filetimeframe", "Include, exclude or ignore (default) the timeframe",
            "Include the timeframe", "Exclude the timeframe", null));
      // maxaxles defaults to 0 and is copied straight into the encoder's MAX_AXLES option.
      result.add(FileExportContextUserParam.FileExportParam.createAsInteger("maxaxles",
            "Number of axles in the output",
            0));
      result.add(FileExportContextUserParam.FileExportParam.createAsString("includehours",
            "Include a CSV list of hours",
            null));
      result.add(new FileExportContextUserParam.FileExportParam("VV", String.class,"Vehicle fields",null));
      result.add(new FileExportContextUserParam.FileExportParam("VA", String.class,"Axle fields",null));

      return result;
   }
   static Predicate<VehicleRec> getFilters(RawTrafficDataPlusFilename data, FileExportContextUserParam param, FileExportContext context) throws Exception
   {
      // The factory's filter may be null, meaning no vehicle filter, so the combination below
      // handles both cases.
      Predicate<VehicleRec> filter = VehicleFilterFactory.create(data.header(), param);
      Boolean useFileTimeframe = param.getSwitch("filetimeframe", null);
      if (useFileTimeframe != null) {
         // The timeframes are tagged against this file name; if there are none, the switch has no
         // effect.
         List<Timeframe> tf =  context.tags().getTimeframes(data.fileName);
         if (tf.size() > 0) {
            Predicate<VehicleRec> tfFilter = VehicleFilterFactory.createTimeframe(tf, useFileTimeframe);
            // The filters are combined with and, so an observation must pass both the user filter
            // and the timeframe filter.
            if (filter != null) {
               filter = filter.and(tfFilter);
            } else {
               filter = tfFilter;
            }
         }
      }
      return filter;
   }

   protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir)
      throws Exception
   {
      Predicate<VehicleRec> filter = getFilters(data, super.getUserParam(), getContext());
      // Unlike the display sequence export, this file is named from the source file name alone.
      File toFile = GCFM_SingleFileExport.newFile(toDir, this, data.fileName.toStringNoExt(), null);
      RawTrafficDataFileCSVEncoder enc = new RawTrafficDataFileCSVEncoder(toFile,false);
      enc.options.MAX_AXLES = super.getUserParam().getNamedValue("maxaxles", 0);
      String VV = super.getUserParam().getNamedValue("VV", null);
      if(VV != null) {
         // VV is a comma-separated list of VehicleFieldsEnum names. valueOf throws on any name
         // that does not match exactly, which stops the export.
         String []fields = RawFmtUtils.split(VV, ',');
         for(String f : fields) {
            enc.options.VV.add(VehicleFieldsEnum.valueOf(f));
         }
      }
      String VA = super.getUserParam().getNamedValue("VA", null);
      if(VA != null) {
         String []fields = RawFmtUtils.split(VA, ',');
         // Axle field names follow the same rule, but resolve against AxleFieldsEnum.
         for(String f : fields) {
            enc.options.VA.add(AxleFieldsEnum.valueOf(f));
         }
      }

      // A null filter is passed through unchanged when neither user filters nor timeframes apply.
      enc.observationFilter = filter;
      try {
         enc.writeHeaderAndBody(data);
      } finally {
         // The encoder is closed even when writing fails, and the file path is returned only on
         // success.
         enc.close();
      }
      return toFile;
   }

}
