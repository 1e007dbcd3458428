/*
 * Produces the highest-peak summary for several inputs as one zip archive. Each input goes through
 * a single-file highest-peak exporter held in a field. The multi export reuses that exporter's
 * description and main data, then zips the resulting CSV files into the target directory.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VicDOTPSchoolCrossingHighestPeak_Multi 
        extends MultiFileExport {

    @Override
    public String getId() {
        return "vr_vtps01_t1_zip";
    } 
    
     /** human-readable description*/
    @Override
    public String getDescription() {
        return single.getDescription();
    }
    
      @Override
      public String getOrigin() {
        return WKExportOriginEnum.VicDTP.getTitle();
    } 

    @Override
    public String getExt() {
      return WKFileExportFormatEnum.zip.name();
    }
    
    /**
     * Reused for every input in doExport and as the source of the description and main data.
     */
    private VicDOTPSchoolCrossingHighestPeak_Single single = new VicDOTPSchoolCrossingHighestPeak_Single();

    @Override
    public FileExportMainDataEnum getMainData() {
        return single.getMainData();
    }

       /** perform the export of transformed data, zipping the individual files. */
    @Override
    protected File doExport(FileExportContext context, 
            Iterable<MultiFileExportData> data, 
            File toDir, MultiFileExportCallback callback) throws Exception {       
        List<File> outputfiles = new ArrayList<>();
        // Each input is exported with the user parameter as a string, so getUserParam() must not
        // be null; files are collected in input order.
        for (MultiFileExportData d: data) {
            File individualFile = single.export(context.getUserParam().toString(), 
                    true, d, d.imputedHeader, toDir);
            outputfiles.add(individualFile);
        }
        // The archive is named after getId(), e.g. vr_vtps01_t1_zip.zip, so another run into the
        // same directory targets the same file.
        File result =  new File(toDir, getId() + ".zip");
        super.zip(outputfiles, result, true);
        return result;
    }

}
