package solvedex.gcfreader.reports;

/**
 * Describes one report fragment: its identity, its run state and which classes of statistics it
 * offers.
 */
public class ReportFragmentInfo {
	public final String ID;
	public final String name;

	protected ReportFragmentInfo(String id,String name) {
		this.ID=id;
		this.name=name;
	}

	// run submission and status
	protected boolean continueRunning=true;
	public void pause() {
		this.continueRunning=false;
	}

	public void resume() {
		this.continueRunning=true;
	}

	public enum ReportFragmentInfoRunStatus {
		scheduled,running,paused,completed;
	}

	/**
	 * Completion wins over pause, so a paused fragment at 100 percent still reports completed.
	 * Zero percent means scheduled even while running is allowed.
	 */
	public ReportFragmentInfoRunStatus getRunStatus() {
		if (percentComplete>=100) return ReportFragmentInfoRunStatus.completed;
		if (!this.continueRunning) return ReportFragmentInfoRunStatus.paused;
		return percentComplete==0 ? ReportFragmentInfoRunStatus.scheduled : ReportFragmentInfoRunStatus.running;
	}

	// progress in the run
	private int percentComplete=0;
	protected void start() {
		// One percent is the smallest value that moves the status from scheduled to running.
		this.percentComplete=1; // a started run is no longer reported as scheduled
	}
	protected void setPercentComplete(int value) {
		this.percentComplete=value;
	}
	public int getPercentComplete() {
		return this.percentComplete;
	}


	// classes of data available in this report
	public final AvailableStats availableStatistics=new AvailableStats();

	public class AvailableStats {
		public boolean SegmentOrIntersection;
		public boolean Volume;
		public boolean Classification;
		public boolean Speed;
		public boolean Weight;

		// 0 - none
		// 1 - V
		// 2 - C
		// 3 - V+C
		// 4 - S
		// 5 - V+S
		// 6 - C+S
		// 7 - V+C+S
		// 8 - W
		// 9 - V+W
		//10 - C+W
		//11 - V+C+W
		//12 - S+W
		//13 - V+S+W
		//14 - C+S+W
		//15 - V+C+S+W
		// +16 - segment or intersection
		public int getIconID() {
			// Each flag is one bit, so every combination gets a distinct ID from 0 to 31; for
			// example Volume plus Speed plus SegmentOrIntersection gives 1+4+16=21.
			return
					(this.Volume ? 1 : 0) +
					(this.Classification ? 2 : 0) +
					(this.Speed ? 4 : 0) +
					(this.Weight ? 8 : 0) +
					(this.SegmentOrIntersection ? 16 : 0);
		}

		public void setAll(
				boolean V,boolean C,boolean S,boolean W
				,boolean SorI
				) {
		this.Volume=V;
		this.Classification=C;
		this.Speed=S;
		this.Weight=W;
		this.SegmentOrIntersection=SorI;
	}
	}
}
