/*
 * Runs the single-file intersection Excel exporter on every input it accepts, writing one workbook
 * per input into the target directory, and then zips the workbooks into one archive. Description,
 * origin, main data and parameter options come from the delegate field. The export itself uses a
 * separate exporter instance that is given the context before each input.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.single.GCIntersection_Excel_Export;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an Excel file for each exportable input file.
 * Output is one single zip file with all output Xlsx of the input(s).
 */
public class GCIntersection_Excel_Export_Multi extends MultiFileExport {
    private GCIntersection_Excel_Export delegate = new GCIntersection_Excel_Export();

  @Override public String getId() {
    return "xlsx_gc_intersection_multi";
  }

  @Override public String getDescription() {
    return delegate.getDescription();
  }

  @Override public String getOrigin() { return delegate.getOrigin(); }

  @Override public String getExt() { return WKFileExportFormatEnum.zip.name();}

  @Override public boolean getNeedsBodyData() { return true;}

  @Override public FileExportMainDataEnum getMainData() { return delegate.getMainData(); }

  @Override public List<FileExportContextUserParam.FileExportParam> getParamsOptions(){ return delegate.getParamsOptions(); }

  @Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
    // Running total of bytes processed so far, kept as a double so that dividing by
    // context.getLength() is not integer division. With 100 bytes in total and a 50-byte first
    // file, the reported progress is 0, then 0.5.
    double count = 0;
    List<File> xlsx = new ArrayList<File>();
    GCIntersection_Excel_Export e = new GCIntersection_Excel_Export();
    for(MultiFileExportData mfe : data){
      e.setContext(context);
      callback.update(mfe.fileName.toString(), count/context.getLength());
      count+=mfe.fileSize;
      // Inputs are exported only when canExport returns null; any other result skips them, and a
      // null result from export adds nothing.
      if( e.canExport(mfe,mfe.imputedHeader) == null){
        File f = e.export(context.getUserParam().toString(), this.useMetricOrUSC,mfe,mfe.imputedHeader,toDir);
        if(f!=null) xlsx.add(f);
      }
    }

    // The archive holds only the workbooks actually produced, so an empty list is zipped when no
    // input was exportable.
    File result = super.newFile(toDir);
    super.zip(xlsx, result,true);
    return result;
  }
}
