/*
 * Each constant turns one field of a CountFileSummary into a short display string through its own
 * toString override. The count and size attributes return null for a zero value instead of a label
 * such as "0 stns", so a caller can tell that nothing should be shown. The file size text comes
 * from FileSizeLabel.
 */
package solvedex.domod;

import solvedex.project.CountFileSummary;

public enum CountFileSummaryAttributeEnum {
    projectid() {
        public String toString(CountFileSummary summary, ResourceMessages res) {
            // The project ID is printed as a plain decimal number.
            return Long.toString(summary.projectID);
        }
    },
    projectstatus() {
        public String toString(CountFileSummary summary, ResourceMessages res) {
            // The status is returned as stored, with no formatting.
            return summary.projectStatus;
        }
    },
    
    numstations() {
        public String toString(CountFileSummary summary,ResourceMessages res) {
            if (summary.numberOfStations == 0) return null;
            // For example, 12 stations gives "12 stns".
            return Integer.toString(summary.numberOfStations)+" stns";
        }
    },
    numcounters() {
        public String toString(CountFileSummary summary,ResourceMessages res) {
            if (summary.numberOfCounters == 0) return null;
            return Integer.toString(summary.numberOfCounters)+" ctrs";
        }
    },
    numfiles() {
        public String toString(CountFileSummary summary,ResourceMessages res) {
            if (summary.numberOfFiles == 0) return null;
            return Integer.toString(summary.numberOfFiles)+" files";
        }
    },
    sizefiles() {
        public String toString(CountFileSummary summary,ResourceMessages res) {
            if (summary.sizeOfFiles == 0) return null;

            // Non-zero sizes go through FileSizeLabel, so 5000 bytes gives "5000 b" and 2500000
            // bytes gives "2.50 Mb".
            FileSizeLabel result = new FileSizeLabel();
            return result.apply(summary.sizeOfFiles);
        }
    },
    numfilesnodata() {
        public String toString(CountFileSummary summary,ResourceMessages res) {
            if (summary.filesWithNoData == 0) return null; 
            // For example, 3 files with no data give "3 empty!".
            return Long.toString(summary.filesWithNoData)+" empty!";
        }
    };
    
    /**
     * Each constant must supply this method, returning null when its attribute has nothing to
     * show.
     */
    public abstract String toString(CountFileSummary summary, ResourceMessages res);
    
}
