/*
 * Lists the report fragments offered for a raw file in a project, and owns a background compiler
 * thread. getFragments points the thread at the requested project, then returns descriptors; start
 * and shutdown control the thread's life.
 */
package solvedex.gcfreader.reports;

import solvedex.domod.RawCountsReport;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.project.PsSingleProject;

public class GCFReaderReportFragments {

	private final ReportFragmentCompilerThread thread;
        private final GCFReaderApplication app;
	
	public GCFReaderReportFragments(GCFReaderApplication app) {
		this.app = app;
		thread = new ReportFragmentCompilerThread(this);
	}
	
	/**
	 * The project is looked up by ID through the application. The result holds the same three
	 * fragment entries for any file, with only the file name differing.
	 */
	public ReportFragmentInfoList getFragments(long projectID, String rawFileName) throws Exception {
        PsSingleProject project = app.project(projectID);
			ReportFragmentInfoList result = new ReportFragmentInfoList(rawFileName);
			
            RawCountsReport rcr = project.reports().getFileReport(rawFileName, "report_index");
			if (rcr.getSource().exists()) {
			}

			// The thread gets the project of the most recent request before the list is built.
			thread.setCurrentFile(project, rawFileName);
			
			{
				ReportFragmentInfo volBySpeed = new ReportFragmentInfo("vol_by_speed", "Volume by Speed");
				volBySpeed.availableStatistics.setAll(true, false, true, false, true);
				result.add(volBySpeed);
			}
			{
				ReportFragmentInfo classByHour = new ReportFragmentInfo("class_by_hour", "Class by Hour");
				classByHour.availableStatistics.setAll(true, true, false, false, true);
				result.add(classByHour);
			}
			{
				ReportFragmentInfo weightByClass = new ReportFragmentInfo("weight_by_class", "Weight by Class");
				weightByClass.availableStatistics.setAll(false, true, false, true, true);
				// Only the weight-by-class entry carries a completion value, fixed at 50.
				weightByClass.setPercentComplete(50);
				result.add(weightByClass);
			}
			
			return result;
	}
	
	public void start() { thread.start(); }

	/**
	 * Goes through the thread's own interrupt, which also clears its loop flag.
	 */
	public void shutdown() { thread.interrupt(); }
	
}
