/*
 * Builds the highest-peak summary CSV for one survey input. doExport converts each observation
 * into an event with the raw-data exporter's toEvent and accumulates the events into a crossing
 * count. It calls recompute once all are added, then writes one name,value line per
 * PeakHalfHourFieldsEnum constant. assignSurveyFields copies header details into a survey record
 * and is shared with the raw-data export, which uses it only for the file name.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VicDOTPSchoolCrossingHighestPeak_Single 
        extends SingleFileExport {
/**
 * Shared by the file name and every line written, so both use the same formatting.
 */
final FieldsFormats fmt = new FieldsFormats();    

    @Override
    public String getId() {
        return "vr_vtps01_t1";
    }

    
     /** human-readable description*/
    @Override
    public String getDescription() {
        return "Vic DTP School Crossing - Highest Peak";
    }
    
    @Override
    public String getOrigin() {
        return WKExportOriginEnum.VicDTP.getTitle();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    @Override
    public String getExt() {
      return WKFileExportFormatEnum.csv.name();
    }

    protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {
        return false;
    }

   /** perform the export of transformed data. */
    public File doExport(RawTrafficDataPlusFilename input, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {  
        // The file name comes from the survey fields filled during conversion, so the conversion
        // has to come first.
        final VicDOTPSchoolCrossingCount crossingCounts = this.convertToCrossingCounts(input);
        File result = new File(toDir, this.fmt.toSummaryFilename(crossingCounts.survey));
        List<String> lines = this.toStrings(crossingCounts, this.fmt);
        CopyUtils.storeStrings(lines, result);
        return result;
    }

    public static void assignSurveyFields(RawTrafficDataHeader header, VicDOTPSchoolCrossingSurvey target) {
        target.Stage_ID = header.S.SI.getValue();
        target.SiteName = header.S.SL.getStationLabel(StationLabelElementField.description);
        target.RoadName = header.S.SL.getStationLabel(StationLabelElementField.pathname);
        target.Survey_start_date = (int) header.S.SR.getStartTime();
        target.Survey_finish_date = (int) header.S.SR.getEndTime();
        target.Survey_duration = (int) header.S.SR.getDurationDays();
        // The survey ID is taken through the client identifier wrapper around the header's station
        // data rather than from a header field.
        ClientIdentifiers ci = new ClientIdentifiers(header.S);
        target.TrafficSurvey_ID = ci.getSurveyID();
    }
    
    public VicDOTPSchoolCrossingCount convertToCrossingCounts(RawTrafficDataPlusFilename d) {
        VicDOTPSchoolCrossingCount result = new VicDOTPSchoolCrossingCount();
        assignSurveyFields(d.header(), result.survey);
        for (VehicleRec r: d.data.observations()) {
            // Each observation's channel is looked up by channel ID to get the direction and lane
            // type used for classification.
            ChannelData channel = d.header().S.getChannel(r.channelID);
            VicDOTPSchoolCrossingEvent event = VicDOTPSchoolCrossingRawData_Single.toEvent(r, channel);
            try {
                // An event whose inc throws is left out of the counts, and the loop goes on to the
                // next observation.
                result.inc(event);
            } catch(Exception e) {
            }
        }
        // Runs once, after every event has been added.
        result.recompute();
        return result;
    }

    public List<String> toStrings(VicDOTPSchoolCrossingCount crossingCounts, FieldsFormats fmt) {
        ArrayList<String> result = new ArrayList<>();
        // Lines follow the declaration order of PeakHalfHourFieldsEnum, with the label built from
        // the survey and the value from the counts.
        for (PeakHalfHourFieldsEnum e: PeakHalfHourFieldsEnum.values()) {
            result.add(e.getName(crossingCounts.survey, fmt) 
                    + "," + e.getString(crossingCounts, fmt));
        }
        return result;
    }
          
}
