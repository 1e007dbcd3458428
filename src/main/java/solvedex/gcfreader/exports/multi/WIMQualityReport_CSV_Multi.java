/*
 * Declares a WIM quality report export with a txt extension, raw count main data, a null origin
 * and a request for body data. doExport builds a file name from the current time in milliseconds
 * plus "." and the extension, passes it to newFile and returns that File.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;

import java.io.File;

public class WIMQualityReport_CSV_Multi extends MultiFileExport 
{
   
   
   @Override
   public String getId()
   {
      return "txt_wimqc";
   }

   @Override
   public String getDescription()
   {
      return "WIM Quality Report";
   }

   
   @Override
   public String getExt()
   {
      return WKFileExportFormatEnum.txt.name();
   }
   
     @Override
     protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
        File result = newFile(toDir, Long.toString(System.currentTimeMillis()) + "." + getExt());
         
        for(MultiFileExportData _data: data)  {
           
        }
        
        return result;
    }

    @Override
    public String getOrigin() {
        return null;
    }

    @Override
    public boolean getNeedsBodyData() {
        return true;
    }

    @Override
    public FileExportMainDataEnum getMainData() {
        return FileExportMainDataEnum.rawcount;
    }
    
}
