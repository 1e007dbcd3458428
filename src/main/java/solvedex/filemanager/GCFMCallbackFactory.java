/*
 * Static factory for small message callbacks. Most forward each message to System.out, to
 * GCFileManager debug output or to a GCFileManagerMessageLog. The System.out and log predicates
 * always return true, so the caller keeps going. DebugPredicateObject and DubugPredicateDouble
 * also implement Stoppable: after stop(), test returns false, which is how a holder tells the
 * caller to stop.
 */
package solvedex.filemanager;

import java.lang.reflect.Array;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/**Create prebuilt predicates that handle messages.
 */
public class GCFMCallbackFactory {

	public static Predicate<Object> newLocalConsumer(){
		return new SystemOutConsumer();
	}	
	public static Consumer<Object> newDebugConsumer(final GCFileManager gcfm){
		return new DubugConsumer(gcfm);
	}
	public static Predicate<Object> newLogConsumer(final GCFileManager gcfm){
		return newLogConsumer(gcfm.messageLog);
	}
	public static Predicate<Object> newLogConsumer(final GCFileManagerMessageLog log){
		return new CallbackToLog(log);
	}
	public static BiConsumer<Object,Object> newLogBiConsumer(final GCFileManagerMessageLog log){
		return new BiCallbackToLog(log);
	}
	public static Predicate<Object> newDebugPredicate(final GCFileManager gcfm){
		return new DebugPredicateObject(gcfm);
	}
	public static DoublePredicate newDubugPredicateDouble(){
		return new DubugPredicateDouble();
	}

	/**Print each message to the {@link System#out}.  
	 * Allows the process to continue unabated.
	 */
	static class SystemOutConsumer implements Predicate<Object> {
		public boolean verbose = false;
		public boolean test(Object value) {
			// A null message is not printed, and the caller is still told to continue.
			if( value != null) {
				System.out.println(value.toString());
			}
			return true;
		}		
	}

	public static interface Stoppable {
		boolean isRunning();
		void stop();
		long runtime();
	}
	static class DubugCallback {
		/**
		 * Number of messages passed to parent.debug.
		 */
		int count = 0;
		private final GCFileManager parent;
		DubugCallback(final GCFileManager parent){
			this.parent = parent;
		}
		protected void callback(Object value) {
			parent.debug(value);
			count ++;
		}
	}
	static class DebugPredicateObject extends DubugCallback implements Predicate<Object>, Stoppable {
		private boolean shouldContinue = true;
		/**
		 * Taken at creation, so runtime measures from when the predicate was built.
		 */
		private final long startTime = System.currentTimeMillis();
		private DebugPredicateObject(GCFileManager parent) {
			super(parent);
		}
		public boolean test(Object value) {
			// Even after stop(), each message is still logged; only the return value changes to
			// false.
			callback(value);
			return shouldContinue;
		}
		public void stop() {
			shouldContinue = false;
		}
		public long runtime() {
			return System.currentTimeMillis() - startTime;
		}
		@Override
		public boolean isRunning() {
			return true;
		}
	}
	static class DubugPredicateDouble implements DoublePredicate, Stoppable {
		private boolean keepRunning = true;
		private long startTime = System.currentTimeMillis();
		/**
		 * The value is ignored; only the stop flag decides.
		 */
		public boolean test(double value) {
			return isRunning();
		}
		public boolean isRunning() {
			return keepRunning;
		}
		public void stop() {
			keepRunning = false;
		}
		public long runtime() {
			return System.currentTimeMillis() - startTime;
		}
	}
	static class DubugConsumer extends DubugCallback implements Consumer<Object> {
		private DubugConsumer(GCFileManager parent) {
			super(parent);
		}
		public void accept(Object value) {
			callback(value);
		}
	}
	static class CallbackToLog implements Predicate<Object> {
		private final GCFileManagerMessageLog parent;		
		private CallbackToLog(GCFileManagerMessageLog log) {
			this.parent = log;
		}
		public boolean test(Object message) {
			if( message == null) {
				//ignore null messages, but let the process continue
				return true;
			}
			// Arrays, primitive ones included, are copied element by element into an Object[] by
			// reflection, boxing as needed, e.g. int[]{1,2} becomes Object[]{1,2}, and are logged
			// together in one info call.
			if( message.getClass().isArray()) {
				Object[] o = new Object[Array.getLength(message)];
				for(int i=0; i < Array.getLength(message); i++) {
					o[i] = Array.get(message, i);
				}
				parent.info(o);
			} else if (message instanceof Throwable) {
				// Throwables are logged as severe instead of info.
				parent.severe((Throwable) message);
			} else {
				// Other messages are trimmed, and a message that is only whitespace logs nothing.
				final String m = message.toString().trim();
				if(m.length()>0) {
					parent.info(m);
				}
			}
			return true;
		}		
	}
	static class BiCallbackToLog implements BiConsumer<Object,Object> {
		private final GCFileManagerMessageLog parent;		
		private BiCallbackToLog(GCFileManagerMessageLog log) {
			this.parent = log;
		}
		public void accept(Object t, Object message) {
			// The first argument is ignored; only the message is logged.
			if (message instanceof Throwable) {
				parent.severe((Throwable) message);
			} else {
				parent.info(message);
			}
		}		
	}
}
