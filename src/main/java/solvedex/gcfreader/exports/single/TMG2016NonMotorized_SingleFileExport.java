/*
 * Writes a TMG non-motorized file. Each doExport call creates a new
 * TMG2016NonMotorizedTrafficExport with the station ID and output directory, runs it on the data
 * and returns the file the exporter reports. No data check is overridden here.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.usa.TMG2016NonMotorizedTrafficExport;

import java.io.File;

/**
 * Export traffic data to a FHWA TMG Non-Motorized file.
 *
 */
public class TMG2016NonMotorized_SingleFileExport extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "tmg2016nonmotorized";
    }

    @Override
    public String getDescription() {
        return "TMG Non-Motorized";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.FHWA.getTitle();
    }

    @Override
    public String getExt() {
        // A literal extension, not a WKFileExportFormatEnum name as the other exports use.
        return "VNM";
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
        
        final TMG2016NonMotorizedTrafficExport export = new TMG2016NonMotorizedTrafficExport();
        export.options.stationID = data.getStationID();
        export.options.setOutputDir(toDir);
        export.operate(data.data);
        return export.getOutputFile();
        
    }
}
