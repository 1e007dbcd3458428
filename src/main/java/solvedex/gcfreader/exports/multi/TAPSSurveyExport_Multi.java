/*
 * Runs a fresh TAPSSurveyExport for each input and zips the exported files together with a
 * readme.txt and a META.PROPERTIES delivery metadata file. The readme marks each input as added,
 * naming the exported file, or as not added. The metadata holds the client project ID as refID and
 * one entry per exported file, with station, start date, file length, coordinates and a counts URI
 * path. Description, origin, template and parameter options come from a TAPSSurveyExport kept for
 * that purpose.
 */
package solvedex.gcfreader.exports.multi;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.TAPSSurveyExport;
import solvedex.gcfuri.protocol.GCFCountsSelectedPeriodUri;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TAPSSurveyExport_Multi extends MultiFileExport {

    final private TAPSSurveyExport defaultExport;

    public TAPSSurveyExport_Multi() {
        this.defaultExport = new TAPSSurveyExport();
    }

    @Override
    public String getId() {
        return "taps_excel_multi_zip";
    }

    @Override
    public String getDescription() {
        return this.defaultExport.getDescription();
    }

    @Override
    public String getOrigin() {
        return this.defaultExport.getOrigin();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.zip.name();
    }

    @Override
    public String getDefaultTemplateFilename() {
        return this.defaultExport.getDefaultTemplateFilename();
    }

    @Override
    public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
        return this.defaultExport.getParamsOptions();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.trafficreport;
    }

    @Override
    protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        ArrayList<File> results = new ArrayList<>();
        ArrayList<String> readMe = new ArrayList<>();
        double total = context.size();
        int count = 0;

        DeliveryMetaData meta = new DeliveryMetaData();

        String clientProjectID = context.getProject().client.projectID;
        meta.refID.set(clientProjectID);

        for (MultiFileExportData d : data) {

            // The fraction is taken before the increment, so the first input reports 0.
            double fractionComplete = (double) count / total;
            count++;
            callback.update(d.fileName.toString(), fractionComplete);

            //New report for each file
            TAPSSurveyExport export = new TAPSSurveyExport();
            // Each export gets the shared context before canExport and export run.
            export.setContext(context);

            RawTrafficDataPlusFilename rtd = new RawTrafficDataPlusFilename(d.data, d.fileName);
            SingleFileExport.CannotExportData e = export.canExport(rtd, d.imputedHeader);
            // A null result from canExport means the input can be exported; otherwise the input is
            // only noted in the readme.
            if (e == null) {
                File exportedFile = export.export(context.getUserParam().toString(),
                        useMetricUnits(), rtd, d.imputedHeader, toDir);
                results.add(exportedFile);
                readMe.add(d.fileName + ": Added  " + exportedFile.getName());

                // addEntry registers the file in meta, and setMeta then fills that entry in place.
                setMeta(d, exportedFile, meta.addEntry(exportedFile));
            } else {
                readMe.add(d.fileName + ": Did not add");
            }
        }

        // readme.txt and META.PROPERTIES are written into toDir next to the exported files and
        // zipped with them.
        File readMeFile = new File(toDir, "readme.txt");
        CopyUtils.storeStrings(readMe, readMeFile);
        results.add(readMeFile);

        //add a meta file that explains this export.
        File metaFile = new File(toDir, "META.PROPERTIES");
        DeliveryMetaDataIO.store(meta, metaFile);
        results.add(metaFile);

        File outputZip = super.newFile(toDir);
        super.zip(results, outputZip, true);
        return outputZip;
    }

    private void setMeta(MultiFileExportData d, File exportedFile, DeliveryMetaData.DeliveryMetaDataEntry target) {
        target.geo.set(d.getStationID());
        // Copies the first three startDateTime values into ymdJanEq1.
        target.ymdJanEq1[0] = d.fileName.startDateTime[0];
        target.ymdJanEq1[1] = d.fileName.startDateTime[1];
        target.ymdJanEq1[2] = d.fileName.startDateTime[2];
        target.setFileLength(exportedFile.length());
        setCoordinateAndPath(target, d.header());
    }

    /**
     * target.geo must be set first, because the URI is built from its value. The day is set on the
     * URI only when ymdJanEq1[0] is non-zero, so an entry without a date gets a path with no day.
     */
    public static final void setCoordinateAndPath(DeliveryMetaData.DeliveryMetaDataEntry target, RawTrafficDataHeader header) {
        target.latlng.setFrom(header.S.SG.point);
        GCFCountsSelectedPeriodUri u = new GCFCountsSelectedPeriodUri(header.S.SI.geoType, target.geo.getValue());
        if (target.ymdJanEq1[0] != 0) {
            u.setDay(target.ymdJanEq1[0], target.ymdJanEq1[1], target.ymdJanEq1[2]);
        }
        target.gcuri = u;
        target.path = u.toURIPathString();
    }
}
