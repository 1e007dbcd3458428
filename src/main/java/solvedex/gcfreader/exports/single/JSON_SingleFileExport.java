/*
 * Writes only the header of a traffic file as JSON. The header is first built in a StringBuilder
 * and then copied to a file named after the source file name without its extension.
 */
package solvedex.gcfreader.exports.single;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileJSONEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class JSON_SingleFileExport extends GCFM_SingleFileExport {

    public JSON_SingleFileExport() {
    }

    public String getId() {
        return "json_header";
    }

    public String getDescription() {
        return "Header JSON";
    }

    public String getOrigin() {
        return null;
    }

    public String getExt() {
        return WKFileExportFormatEnum.json.name();
    }

    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.header;
    }

    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {

        StringBuilder sb = new StringBuilder();

        // The JSON is built fully in memory first, so no output file is created when encoding
        // throws.
        RawTrafficDataFileJSONEncoder.writeHeader(data.fileName, data.header(), sb);

        // The name comes from the source file name rather than the station ID, so each source file
        // maps to its own output.
        File result = newFile(toDir, this, data.fileName.toStringNoExt(), null);

        CopyUtils.copyStringToFile(sb.toString(), result);

        return result;

    }

}
