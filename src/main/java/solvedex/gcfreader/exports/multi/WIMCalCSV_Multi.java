/*
 * Exports a CSV of tagged vehicles for WIM calibration across several files. For each input file
 * whose vehicle tag file exists and holds at least one tag, doExport loads the raw count data, and
 * doOne keeps only the observations the tags match, turning each into a line via toString. All
 * lines are pooled, sorted as strings, and written below a fixed header row.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.VehicleRecTags;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WIMCalCSV_Multi extends MultiFileExport
{

   @Override
   public String getId()
   {
      return "wimcalcsv_multi";
   }

   @Override
   public String getDescription()
   {
      return "Tagged vehicles for WIM calibration";
   }

   @Override
   public String getExt()
   {
      return WKFileExportFormatEnum.csv.name();
   }

   @Override
   public FileExportMainDataEnum getMainData()
   {
      return FileExportMainDataEnum.trafficreport;
   }

   @Override
   public String getOrigin()
   {
      return WKExportOriginEnum.SOLVEDEX.name();
   }

   @Override
   public List<FileExportContextUserParam.FileExportParam> getParamsOptions()
   {
      return super.getParamsOptions();
   }

   public WIMCalCSV_Multi()
   {
      needsBodyData = false;
   }

   /**
    * Field separator that toString puts between columns.
    */
   char delim = ',';

   @Override
   protected File doExport(
      FileExportContext context,
      Iterable<MultiFileExportData> data,
      File toDir,
      MultiFileExportCallback callback) throws Exception
   {
      // Loop over all files
      List<String> all = new ArrayList<>();
      // Nineteen column names; data lines carry one mass value per axle after GMass, so their
      // column count follows each vehicle's axle count.
      String header = "Filename,StationID,Dir,Lane,ChannelID,Date,Time,TagID,VehID,VClass,SpeedKph,Temperature,GMass,Mass1,Mass2,Mass3,Mass4,Mass5,Mass6";
      for (MultiFileExportData d : data)
      {
         // Only process files with TAGS
         File tagFile = context.tags().getVehicleTagFile(d.fileName);
         // Files without a tag file, or with an empty one, are skipped and contribute no lines.
         if (tagFile.exists())
         {
            VehicleRecTags tags = new VehicleRecTags();
            tags.load(tagFile);

            if (tags.size() > 0)
            {

               // Read the raw count data for the file
               RawTrafficDataPlusFilename rfd = context.counts().getRawCountData(d.fileName, true);
               List<String> lines = doOne(rfd, tags);
               if (lines != null)
               {
                  all.addAll(lines);
               }
            }
         }
      }
      if (all.size() > 0)
      {
         // Sort the lines, then put the header first
         Collections.sort(all);
         // Sorting before inserting the header keeps the header on top; since each line begins
         // with its file name, the string sort orders lines by file name first.
         all.add(0, header);
      } else
      {
         // With no matching vehicles the output still holds the header row on its own.
         all.add(header);
      }

      File result = super.newFile(toDir);
      CopyUtils.storeStrings(all, result);
      return result;

   }

   /**
    * Walks every observation of one file and emits a line for each one that tags.find matches,
    * where -1 means untagged; the sequence number found is turned into the tag ID for the TagID
    * column.
    */
   private List<String> doOne(RawTrafficDataPlusFilename d, VehicleRecTags tags)
   {
      List<String> result = new ArrayList<String>();
      for (VehicleRec veh : d.data.observations())
      {
         int seqID = tags.find(veh);
         if (seqID > -1)
         {
            int tagID = tags.getTagID(seqID);
            String line = toString(d.fileName.toString(), d.getStationID(), d.header().S.getChannel(veh.channelID), veh, tagID);
            result.add(line);
         }
      }
      return result;
   }

   /**
    * Builds one line in header order: file, station, the channel's to-direction name and lane
    * code, channel ID, ISO 8601 date and time, tag ID, vehicle ID, class, speed, surface
    * temperature, gross mass, then axle masses.
    */
   private String toString(
      String fileName,
      String stationID,
      ChannelData cd,
      VehicleRec veh, int tagID)
   {
      StringBuilder result = new StringBuilder();
      result.append(fileName);result.append(delim);
      result.append(stationID); result.append(delim);
      result.append(cd.to1.getDir().name()); result.append(delim);
      result.append(cd.to1.lane.getCode()); result.append(delim);
      result.append(cd.getChannelID()); result.append(delim);
      result.append(RawFmtUtils.ISO8601_DATEONLY_format(veh.getTime())); result.append(delim);
      result.append(RawFmtUtils.ISO8601_TIMEONLY_format(veh.getTime())); result.append(delim);

      result.append(tagID); result.append(delim);
      result.append(VehicleFieldsEnum.vehicleid.apply(veh).longValue()); result.append(delim);
      result.append(VehicleFieldsEnum.vclass.apply(veh).intValue()); result.append(delim);
      result.append(VehicleFieldsEnum.speed.apply(veh).intValue()); result.append(delim);

      // An unset surface temperature leaves the Temperature field empty, but the delimiter is
      // still added so later columns keep their place.
      if (veh.getTemperature().surface.isSet())
      {
         result.append(veh.getTemperature().surface.C);
      }
      result.append(delim);
      result.append(VehicleFieldsEnum.mass.apply(veh).intValue());
      // The delimiter goes before each axle mass, so there is no trailing comma; a 3-axle vehicle
      // ends with GMass,m1,m2,m3.
      for (int i = 0; i < veh.axles.size(); i++)
      {
         result.append(delim);
         result.append(((AxleRec) veh.axles.get(i)).amassKg);
      }
      return result.toString();
   }

}
