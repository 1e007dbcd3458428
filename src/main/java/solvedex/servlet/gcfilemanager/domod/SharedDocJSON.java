/*
 * Writes shared-document listings as JSON text by hand, streaming each key straight to a
 * PrintWriter. printList emits the author ID and two arrays, printArray separates documents with
 * commas, and printDoc emits each document's fields plus its share entries. Every scalar goes
 * through print, which formats the value with ToJSONValue. Timestamps use one SimpleDateFormat
 * from RawFmtUtils.ISO8601() held per instance; SimpleDateFormat is not thread-safe, so one
 * instance should not be used by several threads at once.
 */
package solvedex.servlet.gcfilemanager.domod;

import solvedex.formats.io.ToJSONValue;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.function.Function;

public class SharedDocJSON{
    private final SimpleDateFormat sdf;
    public SharedDocJSON(){
        this.sdf=RawFmtUtils.ISO8601();
    }
    /**
     * used to write a shared doc listing to the servlet client. We do NOT write the content field
     * to the caller. If the caller needs the content, it will need to request it specifically via
     * the shareddoc API.
     * @param listing
     * @param out
     */
    public void printList(SharedDocListing listing, PrintWriter out){
        out.println("{\"authorid\": "+listing.authorID+",");
        out.print("\"authored\": ");
        printArray(listing.authored, true, out);
        out.println(",");
        out.print("\"sharedfrom\": ");
        printArray(listing.sharedfrom, false, out);
        out.println("}");
    }
    private void printArray(List<SharedDoc> docs, boolean addSharedTo, PrintWriter out){
        out.print('[');
        int i=0;
        for (SharedDoc doc:docs){
            // A comma precedes every element except the first; an empty list prints [].
            if (i>0) out.println(',');
            i+=1;
            printDoc(doc, addSharedTo, out);
        }
        out.print(']');
    }
    public void printDoc(SharedDoc doc, boolean addSharedTo, PrintWriter out){
      out.print('{');
      print("docid", doc.ID, out);
      out.println(',');
      print("authorid", doc.authorID, out);
      out.println(',');
      print("appid", doc.appID, out);
      out.println(',');
      // Millisecond fields are formatted as dates, so an unset value of 0 prints as the epoch.
      print("created", sdf.format(doc.created), out);
      out.println(',');
      print("title", doc.title, out);
      out.println(',');
      print("format", doc.format, out);
      out.println(',');
      // length and modified use the fallback accessors, so they may reflect the backing file
      // rather than the stored fields.
      print("length", doc.length(), out);
      out.println(',');
      print("modifiedby", doc.lastModifiedBy, out);
      out.println(',');
      print("modified", sdf.format(doc.lastModified()), out);
      out.println(',');
      print("latitude", doc.latlng.latitude, out);
      out.println(',');
      print("longitude", doc.latlng.longitude, out);
      out.println(',');
      out.print("\"sharedto\": [");
      int shares=0;
      for (SharedDocUser st:doc.sharedTo.values()){
          if (shares>0) out.println(',');
          shares+=1;
          printSharedTo(st, out);
      }
      out.println(']');
      out.print('}');
    }
    public void printSharedTo(SharedDocUser st, PrintWriter out){
        out.print('{');
        print("userid", st.userID, out);
        out.print(',');
        print("writeable", st.writeable, out);
        out.print(',');
        print("lastedit", sdf.format(st.lastEdit), out);
        out.print('}');
    }
    private void print(String name, Object value, PrintWriter out){
        // The key is written as is; only the value passes through ToJSONValue.
        out.print("\""+name+"\": "+toJSONValue.apply(value));
    }
    private Function<Object, String> toJSONValue = new ToJSONValue();
}
