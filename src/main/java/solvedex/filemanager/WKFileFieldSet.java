/*
 * Defines named column templates for file tables. Each constant builds a new array of FilesCol
 * identifiers in display order, and its label is what toString returns. getColStrings maps a
 * template name to the names of its columns, and falls back to the reporting set when the name
 * matches no constant.
 */
package solvedex.filemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Identifiers for MDB table columns to display in Workbench Files tabs. */
public enum WKFileFieldSet implements Supplier<FilesCol[]>
{
    reporting("General Reporting")
    {
        public FilesCol[] get()
        {
            // A new array on every call, so a caller can change it without affecting later calls.
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.channelLayout, FilesCol.duration, FilesCol.date, FilesCol.fileID, FilesCol.tD, FilesCol.tC, FilesCol.region, FilesCol.city, FilesCol.route, FilesCol.road, FilesCol.description, FilesCol.speed };
        }
    },
    tmg("US TMG")
    {
        public FilesCol[] get()
        {
            // Adds stateCode and tMASID after stationID and uses speedmph where reporting uses
            // speed.
            return new FilesCol[]{ FilesCol.stationID, FilesCol.stateCode, FilesCol.tMASID, FilesCol.tags, FilesCol.channelLayout, FilesCol.duration, FilesCol.date, FilesCol.fileID, FilesCol.tD, FilesCol.tC, FilesCol.region, FilesCol.city, FilesCol.route, FilesCol.road, FilesCol.description, FilesCol.speedmph, FilesCol.report_motorized_time, FilesCol.report_channel_count_vclass };
        }
    },
    tmgmicro("US TMG Micromobility")
    {
        public FilesCol[] get()
        {
            // Carries no date or duration columns, unlike the reporting set.
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.stateCode, FilesCol.tMASID, FilesCol.coordinate, FilesCol.rFC, FilesCol.counterType, FilesCol.route, FilesCol.description };
        }
    },
    surveyplan("Survey Plan")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.channelLayout, FilesCol.region, FilesCol.city, FilesCol.route, FilesCol.road, FilesCol.description, FilesCol.speed, FilesCol.estADT, FilesCol.numCounters, FilesCol.clientAssetID, FilesCol.clientSurveyID, FilesCol.surveySequenceID, FilesCol.price, FilesCol.approvalID, FilesCol.coordinate };
        }
    },
    surveys("Survey Analysis")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.surveySequenceID, FilesCol.channelLayout, FilesCol.tC, FilesCol.region, FilesCol.city, FilesCol.route, FilesCol.road, FilesCol.description, FilesCol.speed, FilesCol.group, FilesCol.serial, FilesCol.sT, FilesCol.counterID, FilesCol.clientAssetID, FilesCol.clientSurveyID, FilesCol.report_motorized_time, FilesCol.coordinate };
        }
    },
    surveys_vr("Survey Analysis (VicDTP)")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.channelLayout, FilesCol.speed, FilesCol.road, FilesCol.description, FilesCol.clientAssetID, FilesCol.clientSurveyID, FilesCol.clientLocIDNE, FilesCol.clientLocIDSW, FilesCol.tC, FilesCol.sU, FilesCol.fE, FilesCol.fileID, FilesCol.report_dirto_motorized_date, FilesCol.report_channel_count_wbase };
        }
    },
    intersections("Intersections")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.channelLayout, FilesCol.crossings, FilesCol.date, FilesCol.duration, FilesCol.fVSrc, FilesCol.fileID, FilesCol.cameraID, FilesCol.tD, FilesCol.tC, FilesCol.region, FilesCol.city, FilesCol.description, FilesCol.clientAssetID, FilesCol.clientSurveyID, FilesCol.sU, FilesCol.fE, FilesCol.road_n, FilesCol.road_e, FilesCol.road_s, FilesCol.road_w };
        }
    },
    axletubeconverters("Survey Axle Tube QC")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.date, FilesCol.duration, FilesCol.description, FilesCol.serial, FilesCol.fileSize, FilesCol.fVSrc, FilesCol.sT, FilesCol.channelLayout, FilesCol.fileID, FilesCol.tags, FilesCol.report_channel_count_date };
        }
    },
    mtexec("MT Exec ECx")
    {
        public FilesCol[] get()
        {
            return new FilesCol[]{ FilesCol.stationID, FilesCol.tags, FilesCol.sT, FilesCol.fVSrc, FilesCol.counterID, FilesCol.channelLayout, FilesCol.date, FilesCol.duration, FilesCol.descriptionInsideAngleBrackets, FilesCol.description, FilesCol.group, FilesCol.xx_batterym, FilesCol.xx_batteryr, FilesCol.xx_signature };
        }
    },
    ;

    // Fields
    private String desc;

    WKFileFieldSet(String description)
    { desc = description; }

    public String getDescription() { return desc; }

    @Override
    public String toString() { return getDescription(); }

    @Override
    public abstract FilesCol[] get();
    /**
     * Final alias for get, so constant bodies cannot change it.
     */
    public final FilesCol[] getCols() { return get(); }

    /** Gets a list of strings for FilesCol enum identifiers in the given field template.
     * @param templateID the name of the field set; unknown names fall back to reporting
     * @return the FilesCol names of the field set
     */
    public static List<String> getColStrings(String templateID)
    {
        // This default stays when valueOf throws. A null name gives NullPointerException and an
        // unknown or differently cased name gives IllegalArgumentException, and both are
        // swallowed. For example, "tmg" yields stationID, stateCode, tMASID and so on, while "TMG"
        // yields the reporting names.
        WKFileFieldSet s = WKFileFieldSet.reporting;
        try
        {
            s = WKFileFieldSet.valueOf(templateID);
        }
        catch (Exception e)
        {
            // do nothing
        }

        List<String> result = new ArrayList<String>();

        for (FilesCol fc : s.getCols())
        {
            // Collects each column's name() in the template's order.
            result.add(fc.name());
        }

        return result;
    }
}
