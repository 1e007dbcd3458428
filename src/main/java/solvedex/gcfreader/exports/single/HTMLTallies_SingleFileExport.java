/*
 * Writes a count file's tallies as an HTML page through RawTrafficDataFileHTMLEncoder, into a file
 * named from the station ID. canExport runs the same vehicle-to-tally validation as the CSV
 * tallies export and then returns null. Any refusal can therefore come only from that validation,
 * never through a CannotExportData value.
 */
package solvedex.gcfreader.exports.single;

import solvedex.formats.io.RawTrafficDataFileHTMLEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintStream;

public class HTMLTallies_SingleFileExport extends GCFM_SingleFileExport {

    public HTMLTallies_SingleFileExport() {
    }

    public String getId() {
        return "html_tallies";
    }

    public String getDescription() {
        return "HTML Tallies";
    }

    public String getOrigin() {
        return null;
    }

    public String getExt() {
        return WKFileExportFormatEnum.html.name();
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {

        CSVTallies_SingleFileExport.validateVehiclesToTallies(data);
        return null;
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        // The output name is built from the station ID together with this export's settings.
        File toFile = newFile(toDir, this, data.getStationID(), null);
        PrintStream out = new PrintStream(toFile);
        try {
            RawTrafficDataFileHTMLEncoder.write(data.fileName, data.data, true, out);
        } finally {
            // Closed in finally, so the file handle is released even when encoding throws.
            out.close();
        }
        return toFile;

    }

}
