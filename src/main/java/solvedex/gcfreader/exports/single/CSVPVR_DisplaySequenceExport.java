/*
 * Writes one CSV row per vehicle observation of a recording: a chosen set of vehicle fields, then
 * one column per channel, where only the vehicle's own channel column holds text. doExport fills
 * the shared options object from user parameters and then from the data, sorts the observations,
 * and gets the channel column order from getChannelArray. It then writes a header row of field
 * titles and channel labels, followed by one filtered row per observation built by toString and
 * toFields. The header and every row use the same channelIndex array and the same field order,
 * which keeps the columns aligned.
 */
package solvedex.gcfreader.exports.single;

import solvedex.domod.ArrayToStringFunction;
import solvedex.domod.ChannelDataFormatter;
import solvedex.domod.ResourceMessages;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.ExportOptions;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.vehiclefieldtypes.VehicleFieldTypeEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelSortOrderEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** like CSVPVR_SingleFileExport but uses a display sequence for vehicle fields so a
 * user can maintain a consistent format for manually opening
 */
public class CSVPVR_DisplaySequenceExport extends GCFM_SingleFileExport
{

   @Override
   public String getId() {
      return "csv_pvrdisplay";
   }
   @Override
   public String getDescription() {
      return "CSV/Excel Observation Display Sequence";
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

   /**
    * The three parameter names here must match the names read in
    * CSVPVR_DisplaySequenceExportInputs.doInitFromUserParams. The channel field defaults to
    * vehicletext and the field set defaults to simple, matching the defaults held in the inputs
    * object.
    */
   @Override
   public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
      ArrayList<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
      result.add(new FileExportContextUserParam.FileExportParam("appendtofilename", String.class, "Suffix to append to output filenames", null));
      result.add(FileExportContextUserParam.FileExportParam.createAsEnum("channelfield", "Vehicle field to display in the channel columns",
            VehicleFieldTypeEnum.values(), VehicleFieldTypeEnum.vehicletext));
      result.add(FileExportContextUserParam.FileExportParam.createAsEnum("fieldset",
            "Set of vehicle fields to display in the details",
            VehicleFieldTypeFieldSet.values(), VehicleFieldTypeFieldSet.simple));
      return result;
   }

   /** return error if this export cannot handle the data */
   @Override
   public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
      // Only data whose VV reports recording is accepted; anything else gets a cannot-export
      // result with code 122. Returning null means the export may proceed.
      if(!data.header().VV.isRecording()) {
         return createCannotExportData(data, 122, imputedHeader);
      }
      return null;
   }

   /** returns the channel IDs of the station, sorted by the driving side
    * when the directions of all channels are known */
   public static int[] getChannelArray(RawTrafficDataStation station, boolean driveRightOrLeft)
   {
      // Directions are completed on the station's own ChannelData objects, so this call changes
      // the header that callers share. For example, if from is undefined and to1 is defined, from
      // is set to the opposite of to1's direction. If both are undefined, sorting by direction is
      // turned off and the columns keep the getAllChannels order.
      List<ChannelData> channels = new ArrayList<>();
      boolean canSortWithDirections = true;
      for(ChannelData cd : station.getAllChannels()) {
         channels.add(cd);
         if (cd.from.getDir() == ChannelDirEnum.undefined) {
            if (cd.to1.getDir() != ChannelDirEnum.undefined) {
               cd.from.setDir(cd.to1.getDir().getOppositeDir());
            } else {
               canSortWithDirections = false;
            }
         }
         if (cd.to1.getDir() == ChannelDirEnum.undefined) {
            if (cd.from.getDir() != ChannelDirEnum.undefined) {
               cd.to1.setDir(cd.from.getDir().getOppositeDir());
            } else {
               canSortWithDirections = false;
            }
         }
      }
      // The sort works on the station rather than on the local list, so its returned list replaces
      // the list just collected.
      if (canSortWithDirections) {
         channels = driveRightOrLeft ?
               ChannelSortOrderEnum.segment_driveright.sort(station)
               : ChannelSortOrderEnum.segment_driveleft.sort(station);
      }


      // The order of IDs in this array fixes the order of the channel columns in both the header
      // and the rows.
      int []result = new int[channels.size()];
      int i=0;
      for(ChannelData cd : channels) {
         result[i] = cd.getChannelID();
         i++;
      }
      return result;
   }

   /**
    * Each constant appends its fields in display order and never clears the list, so the caller
    * must clear it first.
    */
   public static enum VehicleFieldTypeFieldSet {
      simple {
         @Override
         public void set(List<VehicleFieldTypeEnum> fields) {
            fields.add(VehicleFieldTypeEnum.date);
            fields.add(VehicleFieldTypeEnum.time);
            fields.add(VehicleFieldTypeEnum.speedkph);
            fields.add(VehicleFieldTypeEnum.TC);
            fields.add(VehicleFieldTypeEnum.naxles);
            fields.add(VehicleFieldTypeEnum.wbase);
            fields.add(VehicleFieldTypeEnum.qc);
         }
      },
      simplefortags {
         @Override
         public void set(List<VehicleFieldTypeEnum> fields) {
            fields.add(VehicleFieldTypeEnum.timemsecs);
            fields.add(VehicleFieldTypeEnum.vehid);
            fields.add(VehicleFieldTypeEnum.channelid);
            fields.add(VehicleFieldTypeEnum.naxles);
            fields.add(VehicleFieldTypeEnum.speedkph);
            fields.add(VehicleFieldTypeEnum.TC);
            fields.add(VehicleFieldTypeEnum.wbase);
         }
      },
      datetime {
         @Override
         public void set(List<VehicleFieldTypeEnum> fields) {
            fields.add(VehicleFieldTypeEnum.date);
            fields.add(VehicleFieldTypeEnum.time);
            fields.add(VehicleFieldTypeEnum.hod);
         }
      };
      /**
       * Implementations add to the list they are given. The order of the additions is the column
       * order of the detail fields.
       */
      public abstract void set(List<VehicleFieldTypeEnum> fields);
   }

   /** options to determine the types of metadata in fields,
    * and the channels to print into a suitable CSV for Excel format . */
   public static class CSVPVR_DisplaySequenceExportInputs  extends ExportOptions {
      /**
       * This is the default channel column label; initFromData switches it to from/to directions
       * when the station is an intersection.
       */
      Function<ChannelData, String> headerChannelFormat = ChannelDataToStringEnum.DirTo_label_lane;
      /**
       * A null filter means every observation is written.
       */
      Predicate<VehicleRec> filter;
      File toFile;
      /** appended to filename */
      String appendToFilename;
      public boolean addHeader = true;
      /**
       * This produces the text placed in the one channel column that matches a vehicle's channel.
       */
      Function<VehicleRec,String> vehicleChannelFormat;
      private final List<VehicleFieldTypeEnum> fields = new ArrayList<>();
      private VehicleFieldTypeFieldSet fieldSet = VehicleFieldTypeFieldSet.simple;
      public CSVPVR_DisplaySequenceExportInputs() {
         // The vehicletext default matches the default offered for the channelfield parameter.
         vehicleChannelFormat = VehicleFieldTypeEnum.vehicletext.createField();
      }

      @Override
      public void doInitFromUserParams(FileExportContextUserParam userParam) {
         // The current value is passed as the fallback, so a missing parameter keeps the earlier
         // suffix.
         appendToFilename = userParam.getNamedValue("appendtofilename", appendToFilename);

         String channelfield = userParam.getNamedValue("channelfield");
         if(channelfield != null) {
            // valueOf throws IllegalArgumentException if the name matches no constant, which stops
            // the export.
            vehicleChannelFormat = VehicleFieldTypeEnum.valueOf(channelfield).createField();
         }

         String fieldset = userParam.getNamedValue("fieldset");
         if (fieldset != null) {
            fieldSet = VehicleFieldTypeFieldSet.valueOf(fieldset);
         }
         // The list is cleared because set only appends; without the clear, a second
         // initialisation would duplicate every detail column.
         fields.clear();
         fieldSet.set(fields);
      }

      public void initFromData(FileExportContextUserParam userParam, FileExportContext context, RawTrafficDataPlusFilename data)
         throws Exception
      {
         // choose a header
         if(Intersection.isIntersection(data.header().S)) {
            // At intersections the channel headers need both the entry and exit direction, so the
            // label shows from and to.
            headerChannelFormat = ChannelDataFormatter.dirfrom_dirto_lanetype;
         }
         // The filter comes from the observation CSV export, which combines user vehicle filters
         // with the file's tagged timeframes and may return null.
         filter = CSVPVR_SingleFileExport.getFilters(data, userParam, context);

      }

      /**
       * New field functions are built on every call. doExport calls this once per written row, so
       * each field's createField runs once per row.
       */
      public List<Function<VehicleRec, String>> fields() {
         List<Function<VehicleRec, String>> result = new ArrayList<>();
         for(VehicleFieldTypeEnum f : fields) {
            result.add(f.createField());
         }
         return result;
      }
      /**
       * Each VehicleFieldTypeEnum constant serves directly as a function from resources to header
       * text. Its order matches fields(), so each header lines up with its values.
       */
      public List<Function<ResourceMessages, String>> headers() {
         List<Function<ResourceMessages, String>> result = new ArrayList<>();
      	for(VehicleFieldTypeEnum f : fields) {
      		result.add(f);
      	}
      	return result;
      }
   }

   /**
    * This one options object is shared by all calls to doExport on this export instance.
    */
   public final CSVPVR_DisplaySequenceExportInputs options = new CSVPVR_DisplaySequenceExportInputs();
   public File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
      // User parameters must come first, because they decide the field list and channel format.
      // initFromData then picks the header label and the filter.
      options.initFromUserParams(getUserParam());
      options.initFromData(getUserParam(), super.getContext(), data);
      // sort the observations
      data.data.sortObservations();
      // The channel order is computed once per file and reused for the header and all rows; the
      // call may also fill in missing channel directions on the header.
      int []channelIndex = getChannelArray(data.header().S, getContext().getDriveRightOrLeft());
      // The output name is built from the station ID and the source file name without its
      // extension.
      options.toFile = GCFM_SingleFileExport.newFile(toDir, this, data.getStationID(), data.fileName.toStringNoExt());

   	// The header row holds the field titles first, then one label per channel in channelIndex
   	// order.
   	List<Object> headers = getHeaders(channelIndex, data.header(), options.headers(), options.headerChannelFormat);
      // The stream is closed in the finally block even if writing a row throws.
      PrintStream out = new PrintStream(options.toFile);
      try {
         if(options.addHeader) {
            out.println(ArrayToStringFunction.toString(headers, ','));
         }
         for(VehicleRec obs : data.data.observations()) {
            boolean useRec = true;
            if(options.filter != null) {
               useRec = options.filter.test(obs);
            }
            if(useRec) {
            	// Example: with the simple field set (7 fields) and channelIndex [3,1,2], a
            	// vehicle on channel 1 gives its 7 field values, then null, the channel text, and
            	// null.
            	String line = toString(obs, channelIndex, options.fields(), options.vehicleChannelFormat);
               out.println(line);
            }
         }
      } finally {
         out.close();
      }
      return options.toFile;
   }
   /** gets fields for output, not native values.
    * Also returns which channel entries are occupied for this vehicle*/
   public static String toString(VehicleRec obs, int[] channelIndex,
                                 List<Function<VehicleRec,String>>fields,
                                 Function<VehicleRec,String>vehicleChannelFormat) {
   	// The values come from toFields and are joined with commas by ArrayToStringFunction.toString2.
   	List<Object> fieldValues = toFields(obs, channelIndex, fields, vehicleChannelFormat);
      return ArrayToStringFunction.toString2(fieldValues, ',');
   }
   public static String toBlankRec() {
      // This is a fixed string of five commas, independent of how many fields or channels are
      // chosen.
      return ", , , , , ";
   }

   private List<Object> getHeaders(int[] channelIndex, RawTrafficDataHeader header, List<Function<ResourceMessages, String>> fields,
                                   Function<ChannelData, String> headerChannelFormat) {
      ResourceMessages resources = getContext().getResources();
      List<Object> headers = new ArrayList<>();
   	for(Function<ResourceMessages, String> f : fields) {
   		headers.add(f.apply(resources));
   	}
      for(int channelID : channelIndex) {
         // The channel is looked up by ID, so each ID from getChannelArray must exist in this
         // header.
         ChannelData cd = header.getChannel(channelID);
         headers.add(headerChannelFormat.apply(cd));
      }
   	return headers;
   }
   public static List<Object> toFields(VehicleRec obs, int []channelPos, List<Function<VehicleRec,String>>fields,
                                           Function<VehicleRec,String> vehicleChannelFormat)
   {
      // The detail field values come first, then exactly channelPos.length channel cells, so every
      // row has the same width as the header.
      List<Object> list = new ArrayList<>();
      for(Function<VehicleRec,String> field : fields) {
      	list.add(field.apply(obs));
      }
      for(int i=0; i<channelPos.length; i++) {
         // If the vehicle's channel ID is not in channelPos, all of its channel cells stay null.
         if(obs.channelID == channelPos[i]) {
            list.add(vehicleChannelFormat.apply(obs));
         } else {
            list.add(null);
         }
      }
   	return list;
   }
}
