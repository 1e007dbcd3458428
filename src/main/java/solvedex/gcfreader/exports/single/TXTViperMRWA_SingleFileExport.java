/*
 * Writes the vehicle data as an ASCII file through ViperFileEncoderASCII. It extends
 * SingleFileExport directly, and init does no setup and returns false. doExport names the file
 * from the station ID, sets the encoder's NUMAXLES option to 30, prints the data and closes the
 * encoder.
 */
package solvedex.gcfreader.exports.single;

import com.caldelin.wim.viper.ViperFileEncoderASCII;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;

public class TXTViperMRWA_SingleFileExport extends SingleFileExport {
    
    @Override
    public String getId() {
        return "txt_mrwawim";
    }
    
    @Override
    public String getDescription() {
        return "MRWA WIM Export";
    }  

    @Override
    public String getExt() {
        return WKFileExportFormatEnum.txt.name();
    }

    @Override
    public String getOrigin() {
        return "MRWA";
    }
    
    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }
    
    @Override
    protected boolean init(String userParam, RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) throws Exception {      
        return false;
    }   

    @Override
    protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
       
        // Uses the GCFM_SingleFileExport helper so the file is named from the station ID like the
        // other exports.
        final File result = GCFM_SingleFileExport.newFile(toDir, this, data.getStationID(), null);
        final ViperFileEncoderASCII fmt = new ViperFileEncoderASCII();
        fmt.options.NUMAXLES = 30;
        fmt.print(data.data, result);
        // Closed after print, before the file is returned to the caller.
        fmt.close();
        return result;
    }
}
