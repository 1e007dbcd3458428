/*
 * Writes a TMG motorized text file. Each doExport call creates its own
 * TMG2016MotorizedTrafficExport, sets the station ID and output directory, runs it on the data and
 * returns the file the exporter reports. Unlike the CLA export, it does not set outputType,
 * use2001 or stateCode.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.operators.usa.TMG2016MotorizedTrafficExport;

import java.io.File;

/**
 * Export traffic data to a FHWA TMG Motorized file.
 *
 */
public class TMG2016Motorized_SingleFileExport extends GCFM_SingleFileExport {

    @Override
    public String getId() {
        return "tmg2016motorized";
    }

    @Override
    public String getDescription() {
        return "TMG Motorized";
    }

    @Override
    public String getOrigin() {
        return WKExportOriginEnum.FHWA.getTitle();
    }

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        final TMG2016MotorizedTrafficExport export = new TMG2016MotorizedTrafficExport();
        export.options.stationID = data.getStationID();
        export.options.setOutputDir(toDir);
        export.operate(data.data);
        // Read after operate, since the exporter chooses the output file from its options.
        return export.getOutputFile();

    }
}
