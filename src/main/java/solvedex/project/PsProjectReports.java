/*
 * Lists, fetches and removes raw count reports. They are grouped by table name and fetched by
 * filename and report ID.
 */
package solvedex.project;

import solvedex.domod.RawCountsReport;

import java.util.List;

public interface PsProjectReports {

	List<RawCountsReport> getFileReportIDs(String tableName) ;

	RawCountsReport getFileReport(String filename,String reportID) throws Exception;

	int removeFileReportIDs(String tableName) ;

	int clearAllFileReports();

}
