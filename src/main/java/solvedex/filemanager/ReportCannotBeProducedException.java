/*
 * Checked exception that carries the NumericReportID of a report that could not be produced.
 */
package solvedex.filemanager;

import solvedex.formats.reports.NumericReportID;

public class ReportCannotBeProducedException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public final NumericReportID reportID;

    public ReportCannotBeProducedException(final NumericReportID reportID) {
        this.reportID = reportID;
    }
}
