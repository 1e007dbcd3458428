/*
 * Works out the quotation totals while the project's counts are read. The constructor passes
 * itself to getCounts as a Predicate, and test is then called for each record. For header-only
 * files, test adds the station's counter number and price and keeps the record; every other record
 * is rejected. A bad counter number or a failed price lookup raises that total's error count
 * instead of throwing, and getWarnings turns non-zero error counts into messages.
 */
package solvedex.filemanager.countbooks.quickreports.quotation;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.ResourceMessages;
import solvedex.filemanager.FilesCol;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.gcfreader.extensions.wellalin.NumberOfCountersAtStation;
import solvedex.traffic.formats.WKTimelessFileID;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class QuotationReportInputs  implements Predicate<RawTrafficDataPlusFilenameAndTags>{

    public final IntValue numberOfCounters = new IntValue();
    public final IntValue totalPrice = new IntValue();
    public String clientname;
    public String project;
    private final ResourceMessages resources;

    QuotationReportInputs(GCFileManagerCurrentProject currentProject, ResourceMessages  r) throws Exception {
        this.resources = r;
        // Passes this object as the filter, so numberOfCounters and totalPrice are filled in
        // before the constructor returns.
        currentProject.getCounts(false, -1, this); 
    }

    @Override
    public boolean test(RawTrafficDataPlusFilenameAndTags t) {
        // Only header-only file IDs are counted. Returning true keeps the record and returning
        // false discards it.
        if (t.fileName.fileID == WKTimelessFileID.headeronly.ID) {
            NumberOfCountersAtStation nc = new NumberOfCountersAtStation(t.data.header.S);
            int c = nc.get();
            // A count of zero or less is recorded as an error and adds nothing. For example,
            // stations with 2, 0 and 3 counters give a value of 5 and 1 error.
            if (c <= 0) {
                this.numberOfCounters.errors++;
            } else {
                this.numberOfCounters.value += c;
            }
           try {
              // A price that throws on lookup is counted as an error and scanning goes on.
              // intValue drops any fractional part, so 12.9 adds 12.
              this.totalPrice.value += FilesCol.price.getNumber(t.data.header, resources).intValue();
           } catch (Exception e) {
               this.totalPrice.errors++;
           }
           return true;
        } //anything else throw away
        return false;
    }

    /**
     * Produces one message per value that had errors, for example "Prices - 2". When neither value
     * had errors, the list is empty.
     */
    public List<String> getWarnings() {
        ArrayList<String> result = new ArrayList<>();
        if (this.numberOfCounters.errors > 0) {
            result.add("Number of counters - "+this.numberOfCounters.errors);
        }
        if (this.totalPrice.errors > 0) {
            result.add("Prices - "+this.totalPrice.errors);
        }
        return result;
    }
        
    /**
     * The enclosing class can update errors even though the field is private. Outside code reads
     * only value.
     */
    public static class IntValue {
        private int errors;
        public int value;
    }
    
}
