/*
 * Writes a count file's PVR data as MS2 XML through MS2DataEncoder, into a file named from the
 * station ID. It extends SingleFileExport directly, yet still borrows the static newFile helper
 * from GCFM_SingleFileExport for naming. init ignores its arguments and returns false.
 */
package solvedex.gcfreader.exports.single;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.extensions.ms2.MS2DataEncoder;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.PrintStream;

public class MS2XML_SingleFileExport extends SingleFileExport {

    public MS2XML_SingleFileExport() {
    }

    public String getId() {
        return "xml_ms2";
    }

    public String getDescription() {
        return "MS2 XML Report";
    }

    public String getExt() {
        return WKFileExportFormatEnum.xml.name();
    }

    public String getOrigin() {
        return "MS2";
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        // The static helper is called with the class name because this class does not extend
        // GCFM_SingleFileExport.
        File toFile = GCFM_SingleFileExport.newFile(toDir, this, data.getStationID(), null);

        PrintStream out = new PrintStream(toFile);

        try {

            write(data, out);

        } finally {
            // Closed in finally, so the stream is released even when the encoder throws.
            out.close();
        }

        return toFile;

    }

    protected boolean init(String id, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {

        return false;

    }

    private void write(RawTrafficDataPlusFilename data, PrintStream out) {

    	// The encoder writes straight to the stream it is given, and doExport owns and closes that
    	// stream.
    	MS2DataEncoder enc = new MS2DataEncoder(out);
        enc.printPVRData(data);

    }

}
