/*
 * Feeds progress reports into two indicators on GCFileManagerMainController: main, made of
 * percentMain and progressMain, and sub, made of percentSub. Callers get a DoublePredicate from
 * getMainProgress or getSubProgress and call test with a fraction of one. SetProgressRunnable
 * stores that fraction and queues itself through GCFileManager.runLater, and run then shows,
 * updates or hides the controls. WhichProgressEnum lets the single runnable class drive either set
 * of controls.
 */
package solvedex.filemanager;

import java.util.function.DoublePredicate;

public class GCFileManagerMainController_ProgressBar {
	private final GCFileManagerMainController parent;
	/**
	 * Each indicator has one runnable, created once and reused, so its pending-render flag covers
	 * every report for that indicator.
	 */
	private final SetProgressRunnable sprMain = new SetProgressRunnable(this, WhichProgressEnum.main);
	private final SetProgressRunnable sprSub = new SetProgressRunnable(this, WhichProgressEnum.sub);
	
	public GCFileManagerMainController_ProgressBar(GCFileManagerMainController parent) {
		this.parent = parent;
	}
	
	public DoublePredicate getMainProgress() {
		return this.sprMain;
	}	
	public DoublePredicate getSubProgress() {
		return this.sprSub;
	}
	public void setMainVisible(boolean value) {
		this.parent.percentMain.setVisible(value);
		this.parent.progressMain.setVisible(value);		
	}
	public boolean isMainVisible() {
		return this.parent.percentMain.isVisible();
	}
	public void setMainProgress(double currentFractionOfOne) {
		this.parent.percentMain.setProgress(currentFractionOfOne);
		this.parent.progressMain.setProgress(currentFractionOfOne);
	}
	
	public void setSubVisible(boolean value) {
		this.parent.percentSub.setVisible(value);
	}
	public boolean isSubVisible() {
		return this.parent.percentSub.isVisible();
	}
	public void setSubProgress(double currentFractionOfOne) {
		this.parent.percentSub.setProgress(currentFractionOfOne);
	}
	
	/**
	 * Each constant forwards to the matching main or sub method of the outer object, so
	 * SetProgressRunnable never needs to branch on which indicator it drives.
	 */
	enum WhichProgressEnum {
		main {
			public void setVisible(GCFileManagerMainController_ProgressBar parent, boolean value) {
				parent.setMainVisible(value);
			}
			public void setProgress(GCFileManagerMainController_ProgressBar parent, double currentFractionOfOne) {
				parent.setMainProgress(currentFractionOfOne);
			}
			public boolean isVisible(GCFileManagerMainController_ProgressBar parent) {
				return parent.isMainVisible();
			}
		}, sub {
			public void setVisible(GCFileManagerMainController_ProgressBar parent, boolean value) {
				parent.setSubVisible(value);
			}
			public void setProgress(GCFileManagerMainController_ProgressBar parent, double currentFractionOfOne) {
				parent.setSubProgress(currentFractionOfOne);
			}
			public boolean isVisible(GCFileManagerMainController_ProgressBar parent) {
				return parent.isSubVisible();
			}
		};
		public abstract void setVisible(GCFileManagerMainController_ProgressBar parent, boolean value);
		public abstract void setProgress(GCFileManagerMainController_ProgressBar parent, double currentFractionOfOne);
		public abstract boolean isVisible(GCFileManagerMainController_ProgressBar parent);
	}

	/**
	 * test and run share currentFractionOfOne and waitingToRender. test writes the fraction, and
	 * the queued run reads whatever is latest when it executes.
	 */
	static class SetProgressRunnable implements Runnable, DoublePredicate, GCFMCallbackFactory.Stoppable {
		private double currentFractionOfOne;
		private final GCFileManagerMainController_ProgressBar progressBar;
		private WhichProgressEnum whichProgress;
		/**
		 * Changed only by stop. Neither test nor run checks it.
		 */
		private boolean keepRunning = true;
		private long startedRunning;
		protected SetProgressRunnable(GCFileManagerMainController_ProgressBar progressBar, WhichProgressEnum whichProgress) {
			this.progressBar = progressBar;
			this.whichProgress = whichProgress;
			// Set at construction, so runtime counts from when the progress bar object was built.
			this.startedRunning = System.currentTimeMillis();
		}
		private boolean waitingToRender = false;
		@Override
		public void run() {
			// Cleared first, so a test call after this point queues a fresh run rather than being
			// lost.
			this.waitingToRender = false;
			// A fraction of zero or below hides the indicator instead of showing it empty. For
			// example, test(0.5) then test(0.0) leaves it hidden.
			if (this.currentFractionOfOne <= 0.0) {
				this.whichProgress.setVisible(this.progressBar, false);
				return;
			}
			if (!this.whichProgress.isVisible(this.progressBar)) {
				this.whichProgress.setVisible(this.progressBar, true);
			}
			this.whichProgress.setProgress(this.progressBar, this.currentFractionOfOne);
		}
		@Override
		public boolean test(double fraction) {
			// An unchanged fraction queues nothing. Because the field starts at 0.0, an initial
			// test(0.0) does nothing.
			if (fraction != this.currentFractionOfOne) {
				this.currentFractionOfOne = fraction;
				// schedule at most one pending render; it picks up the latest fraction
				if (!this.waitingToRender) {
					this.waitingToRender = true;
					GCFileManager.runLater.accept(this);					
				}
			}
			// Always returns true, whatever fraction is passed.
			return true;
		}
		@Override
		public boolean isRunning() {
			return this.keepRunning;
		}
		@Override
		public void stop() {
			this.keepRunning = false;
		}
		@Override
		public long runtime() {
			return System.currentTimeMillis() - this.startedRunning;
		}
	}
}
