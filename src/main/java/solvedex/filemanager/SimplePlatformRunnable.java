/*
 * Sends work to the JavaFX application thread: accept hands each non-null Runnable to
 * Platform.runLater. The nested runnable, timer task and invalidation listener types all call back
 * into accept when they fire, so code started from a timer thread or a property change still runs
 * on the FX thread. The text setters capture the string at creation and apply it there later.
 */
package solvedex.filemanager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

@SuppressWarnings("javadoc")
public class SimplePlatformRunnable implements Consumer<Runnable>
{
	/**
	 * Launches the {@link Runnable} later on the Platform
	 * @param r
	 */
	@Override
	public void accept(Runnable r) { if(r != null) Platform.runLater(r); }
	
	/**
	 * Running the returned object from any thread does not run r; it queues r on the FX thread.
	 */
	public Runnable createRunnable(Runnable r) { return new RunLaterRunnable(this, r); }
	
	/**
	 * Only a Label or a TextField is supported; any other control gives null.
	 */
	public Runnable createRunnable(Control target, String text) {
		if(target instanceof Label)	return new SetLabelRunnable((Label)target, text);
		if(target instanceof TextField) return new SetTextRunnable((TextField)target, text);
		return null;
	}
	
	/**
	 * Returns false without queuing anything when the control type is unsupported; true means the
	 * text change is queued, not yet applied.
	 */
	public boolean execute(Control target, String text) {
		Runnable r = createRunnable(target, text);
		if(r == null) return false;
		accept(r);
		return true;
	}
	
	/**
	 * Each call makes a new Timer with its own thread, and the caller owns the result and can
	 * cancel it; isDaemon decides whether that thread may keep the JVM running.
	 */
	public Timer scheduleTimerRunLater(boolean isDaemon, Runnable r, long milliseconds) {
		Timer timer = new Timer(isDaemon);
		timer.schedule(new RunLaterTimerTask(this, r), milliseconds);
		return timer;
	}
	
	public Timer scheduleTimerRunLater(Runnable r, long milliseconds) {
		Timer timer = new Timer();
		timer.schedule(new RunLaterTimerTask(this, r), milliseconds);
		return timer;
	}
	
	/**
	 * Unlike the run-later variants, the task itself runs on the timer's thread, not on the FX
	 * thread.
	 */
	public Timer scheduleTimer(TimerTask task, long milliseconds) {
		Timer timer = new Timer();
		timer.schedule(task, milliseconds);
		return timer;
	}
	
	/**
	 * Every invalidation queues r again, so r may run once for each change.
	 */
	public InvalidationListener asInvalidationListener(Runnable r) {
		return new InvalidationListenerRunnable(this, r);
	}
	
	
	
	static class InvalidationListenerRunnable implements InvalidationListener
	{
		final Runnable target;
		final SimplePlatformRunnable parent;

		InvalidationListenerRunnable(SimplePlatformRunnable p, Runnable t) {
			parent = p;
			target = t;
		}
		
		@Override
		public void invalidated(Observable ov) {
			parent.accept(target);
		}
		
	}
	
	
	static class SetLabelRunnable implements Runnable
	{
		private final Label target;
		/**
		 * The text is fixed when the runnable is made and is applied whenever the FX thread gets
		 * to it.
		 */
		private String text;
		SetLabelRunnable(Label l, String t)  { target = l; text = t; }
		
		@Override
		public void run() { target.setText(text); }
	}
	
	static class SetTextRunnable implements Runnable
	{
		private final TextField target;
		private String text;
		SetTextRunnable(TextField l, String t)  { target = l; text = t; }
		
		@Override
		public void run() { target.setText(text); }
	}
	
	
	static class RunLaterTimerTask extends TimerTask
	{
		final Runnable target;
		final SimplePlatformRunnable parent;
		
		RunLaterTimerTask(SimplePlatformRunnable p, Runnable r) {
			parent = p;
			target = r;
		}
		
		@Override
		public void run() {
			parent.accept(target);
		}
	}
	
	static class RunLaterRunnable implements Runnable
	{
		final Runnable target;
		final SimplePlatformRunnable parent;
		
		RunLaterRunnable(SimplePlatformRunnable p, Runnable t) {
			parent = p;
			target = t;
		}
		
		@Override
		public void run() { parent.accept(target); }
	}
}
