/*
 * Writes a JSON array with one element per input, each encoded by RawTrafficDataFileJSONEncoder
 * from the input's file name and data. The nested writer prints "[" when it is constructed, a
 * comma before each element after the first, and "]" on close. For a well-formed array it must be
 * closed once, after all accept calls, which doExport does in a finally block.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.formats.io.RawTrafficDataFileJSONEncoder;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class HeaderExport_JSON_Multi extends MultiFileExport {


    @Override public String getId() {
        return "json_gcfheaders";
    }

    @Override public String getDescription() {
        return "All File Headers";
    }

    @Override public String getOrigin() { return null; }

    @Override public String getExt() { return "json"; }

    @Override public FileExportMainDataEnum getMainData() { return FileExportMainDataEnum.header; }

    @Override protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
      File result = newFile(toDir);
      HeaderExport_JSON_Multi_Writer writer = new HeaderExport_JSON_Multi_Writer(new PrintWriter(result));
      try{
        for(MultiFileExportData h : data){
          writer.accept(h);
        }
      }finally{ writer.close(); }
      return result;
    }

    static class HeaderExport_JSON_Multi_Writer implements Closeable {
        final PrintWriter out;

        /**
         * Number of elements written so far. Three inputs give "[", element, ",", element, ",",
         * element, "]".
         */
        private int i;

        HeaderExport_JSON_Multi_Writer(PrintWriter pw){
            this.out = pw;
            this.out.println("[");
        }

      public void accept(MultiFileExportData h) throws Exception{
        if(i>0){ out.println(',');}
        i++;
        // A new encoder writes each element to the shared PrintWriter and is closed in finally
        // after that element.
        RawTrafficDataFileJSONEncoder e = new RawTrafficDataFileJSONEncoder(out,false);
        try{
          e.writeData(h.fileName,h.data);
        }finally{ e.close(); }
      }

      @Override public void close() throws IOException{
            out.println("]");
            out.flush();
            // Closing the PrintWriter also closes the result file opened in doExport.
            out.close();
        }
    }
    
}
