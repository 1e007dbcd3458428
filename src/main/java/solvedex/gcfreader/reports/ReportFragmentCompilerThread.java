/*
 * A background thread that sleeps in one-second steps until stopped. interrupt clears the loop
 * flag before the standard interrupt, so the loop ends whether the thread is asleep or between
 * sleeps. setCurrentFile stores the project.
 */
package solvedex.gcfreader.reports;

import solvedex.project.PsSingleProject;

public class ReportFragmentCompilerThread extends Thread {

	private boolean shouldContinue = true;

	private PsSingleProject project;
        private GCFReaderReportFragments parent;
	
	public ReportFragmentCompilerThread(GCFReaderReportFragments parent){
		super.setName("GC ReportFragmentCompilerThread");
                this.parent = parent;
        }
	
	protected void setCurrentFile(PsSingleProject project, String rawFilename) { 
		this.project = project;
	}
	
	public void run() {
		while(shouldContinue) {
			try { sleep(1000); } catch (InterruptedException e) { shouldContinue = false;  return; }
		}
	}
	
	public void interrupt() {
		shouldContinue = false;
		super.interrupt();
	}
		
}
