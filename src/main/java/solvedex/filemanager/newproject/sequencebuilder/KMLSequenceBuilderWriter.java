/*
 * Builds a KML document of a plan's surveys, with one placemark per record and a trajectory line
 * through them. The constructor sets up traffic-server addressing, an optional photo supply-chain
 * track and one icon style per MobileStatusEnum constant. add downloads each record's survey into
 * a temporary JSON file, deletes the file, and adds either a styled survey placemark with extended
 * data or an error-styled OTHER placemark. allPoints keeps every added record in call order so
 * addTrajectory can draw the line through them. print writes the document, so addTrajectory must
 * be called before it for the line to appear.
 */
package solvedex.filemanager.newproject.sequencebuilder;

import com.google.kml.Placemark;

import solvedex.domod.TrafficServerAddressingHelper;
import solvedex.fieldteam.surveys.SurveySequenceRec;
import solvedex.filemanager.surveys.PointsAsLatLng;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.config.GC_Traffic_Config;
import solvedex.gcfreader.exports.multi.KMLWriterHelper;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KMLSequenceBuilderWriter {
    final KMLWriterHelper kml;
    /**
     * Every record passed to add is stored here in call order, whether or not its download
     * succeeded.
     */
    private final List<SurveySequenceRec> allPoints = new ArrayList<>();
    private TrackRequest trackPhotoRequest;
    private final TrafficServerAddressingHelper tsAddressing;
    private final GC_Traffic_Config gcTraffic;
    /**
     * downloadedCount also numbers the successful placemarks (1, 2, 3 and so on) as their
     * sequenceid. notDownloaded numbers the OTHER placemarks and is read by Main for its progress
     * messages.
     */
    public int downloadedCount = 0;
    public int notDownloaded = 0;
    private final GCFReaderApplication engine;
    public SupplyChainConnection chainConnection;
    private final File saveToDir;

    public KMLSequenceBuilderWriter(String title, String desc, String photoChainID, GCFReaderApplication engine, File saveToDir) {
        this.engine = engine;
        this.gcTraffic = engine.config.getGCTraffic();
        this.saveToDir = saveToDir;

        // If the supply chain cannot be opened, trackPhotoRequest stays null and apply leaves out
        // the photos item.
        try {
            this.chainConnection = engine.relayManager.getSupplyChain(photoChainID, null);
            this.trackPhotoRequest = this.chainConnection.receive.newTrack();
        } catch (Exception e) {
            // no photos will be linked
        }
        this.tsAddressing = gcTraffic.newTrafficServerAddressingHelper();
        kml = KMLWriterHelper.creatDoc(title);
        kml.setDocDescription(desc);

        // Styles are registered under each constant's name so placemarks can refer to them by
        // e.name(), including error for failed downloads.
        for (MobileStatusEnum e : MobileStatusEnum.values()){
            kml.addIconStyle(e.name(), e.kmlColor(), engine.config.GSTATIC_IMAGE_MARKER_KLUDGE);
        }
    }

    public boolean add(SurveySequenceRec rec) throws Exception {
        boolean didDownload = false;
        allPoints.add(rec);

        File saveToFile = new File(saveToDir, rec.getSeqID() + ".json");
        try {
            // Records with a set coordinate look up the closest survey, and all others are fetched
            // by station ID.
            HowToGetSurveyEnum howToGet = rec.getCoordinate().isSet() ?
                    HowToGetSurveyEnum.bysurvey : HowToGetSurveyEnum.bystation;
            didDownload = howToGet.getSurvey(this.tsAddressing, rec, engine.getWebLoader(), saveToFile);

        } finally {
            // The file is deleted in finally, so it is removed even when parsing throws; the
            // exception then still leaves add.
            saveToFile.delete();
        }
        Placemark placemark = null;
        if (didDownload) {
            // Status strings that match no constant map to unknown and get its gray style.
            MobileStatusEnum e = MobileStatusEnum.create(rec.getStatusStr());
            String styleID = e.name();
            // The counter is incremented before apply, so the first downloaded record gets
            // sequenceid 1.
            downloadedCount++;
            String trafficServerFieldActionUrl = this.tsAddressing.getSurveyFieldActionEndpoint(rec.getSurveyID()).toString();
            String trafficServerDataUrl = gcTraffic.getCountBooksSurveyUrl(rec.getSurveyID());
            String crmDocsUrl = engine.crm.getPublicLinkToStation(rec.projectid, rec.getStationID());

            placemark = kml.addPointFeature("pt_" + rec.getSeqID(),
                    rec.getStationID(),
                    "Survey " + rec.getSurveyID(),
                    rec.getLatitude(), rec.getLongitude(),
                    styleID);
            apply(rec, downloadedCount, e, trafficServerFieldActionUrl, trafficServerDataUrl, crmDocsUrl, placemark);
        } else {
            notDownloaded++;
            // The third failed record, for example, gets the ID "other_3" and the name "OTHER_3",
            // and it is placed at the record's own latitude and longitude.
            placemark = kml.addPointFeature("other_" + notDownloaded, "OTHER_" + notDownloaded, "OTHER " + notDownloaded,
                    rec.getLatitude(), rec.getLongitude(),
                    MobileStatusEnum.error.name());
        }

        return didDownload;
    }

    public void addTrajectory(String desc) {
        PointsAsLatLng pointsAsLatLng = new PointsAsLatLng();
        // The line passes through all stored records, including those whose download failed.
        kml.addLineStringFeature("line", "Trajectory", desc, pointsAsLatLng.apply(allPoints), null);
    }

    public void print(File output) throws Exception {
        this.kml.print(output);
    }

    /**
     * seqID receives the download counter, not the record's own sequence ID.
     */
    private void apply(SurveySequenceRec survey, int seqID, MobileStatusEnum e, String trafficServerFieldActionUrl, String trafficServerDataUrl, String crmDocsUrl, Placemark target) {
        target.extendedData.addDataItem("sequenceid", Integer.toString(seqID));
        target.extendedData.addDataItem("surveyid", Long.toString(survey.getSurveyID()));
        target.extendedData.addDataItem("description", survey.description);
        // Known statuses show their label, and unknown ones show the raw status string.
        target.extendedData.addDataItem("status", e != MobileStatusEnum.unknown ?
                e.label : survey.getStatusStr()
        );
        target.extendedData.addDataItem("notes", survey.getNOTE());

        if (survey.getSpeedKph() > 0)
            target.extendedData.addDataItem("speedkph", Integer.toString(survey.getSpeedKph()));

        // Zero counters is still reported as one, which matches the text writer printing at least
        // one line per survey.
        if (survey.getCounters() > 0) {
            target.extendedData.addDataItem("countersplanned", Integer.toString(survey.getCounters()));
            for (int c = 0; c < survey.getCounters(); c++) {
                target.extendedData.addDataItem("directionality_" + c, survey.getDirectionCode(c));
            }
        } else
            target.extendedData.addDataItem("countersplanned", Integer.toString(1));

        target.extendedData.addDataItem("projectid", Long.toString(survey.projectid));
        target.extendedData.addDataItem("hours", Long.toString(survey.getHOURS()));

        // Photos are linked only when a track request exists and the station has an ID, which is
        // upper-cased for the link.
        if (trackPhotoRequest != null && survey.getStationID() != null)
            target.extendedData.addDataItem("photos", trackPhotoRequest.getAllInStationLink("images", survey.getStationID().toUpperCase(), "htmlimages").toString());
        if (trafficServerFieldActionUrl != null)
            target.extendedData.addDataItem("action", trafficServerFieldActionUrl);
        if (trafficServerDataUrl != null)
            target.extendedData.addDataItem("data", trafficServerDataUrl);
        if (crmDocsUrl != null)
            target.extendedData.addDataItem("crmdocs", crmDocsUrl);
    }

    /**
     * Applies the same label rule as the status item in apply.
     */
    private String toStatusLabel (String statusStr){
        MobileStatusEnum status = MobileStatusEnum.create(statusStr);
        if (status == MobileStatusEnum.unknown)
            return statusStr;
        return status.label;
    }

}
