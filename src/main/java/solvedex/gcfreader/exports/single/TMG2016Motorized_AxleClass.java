/*
 * Writes an FHWA TMG class (CLA) text file through TMG2016MotorizedTrafficExport. canExport builds
 * and configures the exporter and keeps it in the public export field; doExport reuses that field,
 * so canExport must run first on the same instance. canExport also rebuilds hourly tallies from
 * vehicle records when the data is not a recording but does carry vehicle classes.
 */
package solvedex.gcfreader.exports.single;

import solvedex.domod.FHWATMGConstants;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.operators.RebuildHourlyTalliesFromVehicles;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedOutputType;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport;

import java.io.File;

/**
 * Export traffic data to a FHWA TMG class (CLA) file.
 *
 */
public class TMG2016Motorized_AxleClass extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "tmg2016cla";
    }

    @Override
    public String getDescription() {
        return "TMG 2001 Class";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.FHWA.getTitle();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    public TMG2016MotorizedTrafficExport export;

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {

        // Made anew on each check, so a later canExport call replaces the exporter that doExport
        // will use.
        export = new TMG2016MotorizedTrafficExport();

        export.options.outputType = TMG2016MotorizedOutputType.CLA;
        export.options.stationID = data.getStationID();
        export.options.use2001 = true;

        try {
            // The state code is optional; a null or non-numeric value leaves stateCode at the
            // exporter's default.
            final String stateCode = FHWATMGConstants.STATECODE.get(data.header());
            if (stateCode != null) {
                export.options.stateCode = Integer.parseInt(stateCode);
            }
        } catch (Exception e) {
            // a missing or invalid state code is ignored
        }

        if (!data.data.header.T.isRecording() && data.data.header.VV.contains(VehicleFieldsEnum.vclass)) {
            RebuildHourlyTalliesFromVehicles rebuild = new RebuildHourlyTalliesFromVehicles();
            try {
                // Runs on data.data, the same object that doExport later passes to the exporter.
                rebuild.operate(data.data);
            } catch (Exception e) {
                // A failed rebuild reports the exception's message as the reason the data cannot
                // be exported.
                return createCannotExportData(e.getMessage(), e);
            }
        }

        return null;
    }

    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        // The output directory is known only at export time, so it is set here and not in
        // canExport.
        export.options.setOutputDir(toDir);
        export.operate(data.data);

        return export.getOutputFile();
    }
}
