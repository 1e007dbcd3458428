/*
 * Writes one CSV line per observation of a survey input, with the columns and their order taken
 * from VicDOTPSchoolCrossingEventFieldsEnum. The survey record is filled only to build the file
 * name. Each observation is turned into an event with toEvent, which the highest-peak export
 * reuses, and rendered by toString. No header line is written.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;

public class VicDOTPSchoolCrossingRawData_Single 
        extends SingleFileExport {
    final FieldsFormats fmt = new FieldsFormats();

    @Override
    public String getId() {
        return "vr_vtps01_t3";
    }
    /** human-readable description*/
    @Override
    public String getDescription() {
        return "Vic DTP School Crossing - Raw Data";
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount ;
    }
    
      @Override
      public String getOrigin() {
        return WKExportOriginEnum.VicDTP.getTitle();
    }

    @Override
    public String getExt() {
      return WKFileExportFormatEnum.csv.name();
    }
    
     
    protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
         return false;
     }
    
     protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
        VicDOTPSchoolCrossingSurvey survey = new VicDOTPSchoolCrossingSurvey();
        VicDOTPSchoolCrossingHighestPeak_Single.assignSurveyFields(data.header(), survey);
       File result = new File(toDir, this.fmt.toRawDataCSVFilename(survey));
       // The writer is closed in the finally block so the file is released even when a row fails.
       PrintWriter out = new PrintWriter(result);
       try {
            for (VehicleRec r: data.data.observations()) {
                // The channel gives the direction and lane type, so each record needs a channel in
                // the header for its channel ID.
                ChannelData channel = data.header().S.getChannel(r.channelID);
                String line = toString(toEvent(r, channel));
                out.println(line);
            }
        } finally {
           out.close();
       }
       return result;
    }
    
    /** convert a vehicle record to an Event */
    public static VicDOTPSchoolCrossingEvent toEvent(VehicleRec obs, ChannelData channel) {
        VicDOTPSchoolCrossingEvent result = 
                new VicDOTPSchoolCrossingEvent(obs.getTime()); 
        result.eventID =  obs.id;
        result.compassDirection = channel.to1.getDir();
        // cardinalDirection is true for north or east, which the survey record maps to direction
        // A.
        result.cardinalDirection = channel.to1.getDir().isNorthOrEast(); 
        // Any exception from getTC, such as a class value outside the classification list, gives
        // Unknown instead of stopping the export.
        try {
            result.TC = getTC(channel, obs.getTCValue());
        } catch (Exception e) {
            result.TC = VicDOTPSchoolCrossingClassification.Unknown;
        }
        result.speedKph = obs.getSpeedKph();
        return result;
    }

    private static VicDOTPSchoolCrossingClassification getTC(ChannelData cd, int tc) {
        // Light-rail lanes yield Trams whatever the recorded class value; otherwise the value is
        // used as an ordinal, so 0 maps to the first constant.
        if (cd.to1.laneType == ChannelLaneUsageType.lightrail) {
            return VicDOTPSchoolCrossingClassification.Trams;
        }
        return VicDOTPSchoolCrossingClassification.values()[tc];
    }
    
    /**
     * A comma goes before every value but the first, so a row has one value per enum constant.
     */
    private String toString(VicDOTPSchoolCrossingEvent event) {
         StringBuilder result = new StringBuilder();
        for (VicDOTPSchoolCrossingEventFieldsEnum f: VicDOTPSchoolCrossingEventFieldsEnum.values()) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(f.getString(event, this.fmt));
        }
        return result.toString();
    }

}
