/*
 * Sets the JVM's global java.util.logging logger to CONFIG and attaches a tail handler and a
 * category handler to it. info and infoList flatten their values into one INFO message. Any File
 * among the values shows only by name in that message, and its absolute path is also logged at
 * CONFIG. getFilteredMessages exposes the category handler's filtered text as a StringProperty.
 * debug writes straight to standard output, bypassing the logger.
 */
package solvedex.filemanager;

import solvedex.filemanager.logging.CategoryHandler;
import solvedex.filemanager.logging.TailHandler;

import java.io.File;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.StringProperty;

/**
 * 
 * Logging for entire program. Attaches two handlers to the global logger:
 * 1. in-memory recent messages 
 * 2. in-memory filter categories of messages 
 * 
 */
public class GCFileManagerMessageLog {

	private final Logger globalLogger;
	private final TailHandler tailHandler;
	private final CategoryHandler categoryHandler;
	
	public GCFileManagerMessageLog(int recentLogEntries) throws Exception {
		this.globalLogger = Logger.getGlobal();
		// At CONFIG the file paths logged by pushToFileLogger pass the logger, while FINE and
		// lower records are dropped before reaching any handler.
		this.globalLogger.setLevel(Level.CONFIG); // minimum level logged
		this.tailHandler = new TailHandler();
		this.categoryHandler = new CategoryHandler();
		this.globalLogger.addHandler(this.tailHandler);
		this.globalLogger.addHandler(this.categoryHandler);
	}
	
	/**
	 * Handlers are added to the global logger, so each added handler stays attached until
	 * removeScriptHandler is called with the same instance.
	 */
	public void addScriptHandler(TailHandler handler) {
		this.globalLogger.addHandler(handler);
	}
	public void removeScriptHandler(TailHandler handler) {
		this.globalLogger.removeHandler(handler);
	}
	
	/**
	 * For debugging, print Object value to stdout
	 * @param value
	 */
	public void debug(Object value) {
		// Iterables and object arrays are printed element by element, recursing into nested ones.
		// For example, a list of null and "a" prints NULL, then a. Primitive arrays are not
		// Object[] and fall through to toString.
		if (value == null) {
			System.out.println("NULL");
			return;
		} else if (value instanceof Throwable) {
			Throwable ex = (Throwable) value;
			ex.printStackTrace();
			return;
		} else if (value instanceof Iterable<?>) {
			Iterable<?> it = (Iterable<?>) value;
			for (Object o : it) {
				debug(o);
			}
			return;
		} else if (value instanceof Object[]) {
			Object[] values = (Object[])value;
			for (Object o : values) {
				debug(o);
			}
			return;
		}
		System.out.println(value.toString());
	}
	public void init(BiConsumer<String, Throwable> e) {
		this.tailHandler.init(e);
	}
	public StringProperty getFilteredMessages(boolean info, boolean error, boolean file) {
		return this.categoryHandler.setFilter(info, error, file).messageProperty;
	}
	/**
	 * Logs the values, one per line, as a single info message
	 * @param values
	 */
	public void infoList(List<?> values) {
		// Every value, including null, ends with a newline. A list of a File, null and 3 gives
		// "name\n\n3\n", and the File's path is logged at CONFIG before this INFO line.
		StringBuilder line = new StringBuilder();
		for (Object value : values) {
			if (value != null) {
				if (value instanceof File) {
					File f = (File)value;
					this.pushToFileLogger(f);
					line.append(f.getName());
				} else {
					line.append(value.toString());
				}
			}
			line.append("\n");
		}				
		this.globalLogger.info(line.toString());
	}

	/**
	 * Joins values with tabs, leaving an empty field for null. Each element of a nested array is
	 * followed by '|'. For example, "a", null and {1, null} give "a\t\t1||".
	 */
	static class GCMLValuesToString implements Function<Object[],String> {
		private final GCFileManagerMessageLog parent;
		
		public GCMLValuesToString(GCFileManagerMessageLog parent) {
			this.parent = parent;
		}

		@Override
		public String apply(Object[] values) {
			StringBuilder line = new StringBuilder();
			int i = 0;
			for (Object value : values) {
				if (i > 0)
					line.append('\t');
				i++;
				if (value != null) {
					if (value instanceof File) {
						File f = (File)value;
						this.parent.pushToFileLogger(f);
						line.append(f.getName());
					} else if (value.getClass().isArray()) {
						Object[] v = (Object[]) value;
						for (Object o : v) {
							if (o != null) {
								line.append(o);
							}
							line.append('|');
						}
					} else {
						line.append(value.toString());						
					}
				}
			}
			return line.toString();
		}
		
	}
	/**
	 * One formatter instance is shared by every info call.
	 */
	private Function<Object[],String> toString = new GCMLValuesToString(this);	
	public void info(Object ...values) {
		// Only a null varargs array returns early, as in info((Object[]) null). An empty array
		// still logs an empty line.
		if (values == null)
			return; // no values, nothing to do
		String line = this.toString.apply(values);
		this.globalLogger.info(line.toString());		
	}
	
	private void pushToFileLogger(File f) {
		this.globalLogger.config(f.getAbsolutePath());		
	}
	public void severe(Throwable ex) {
		// The throwable's message becomes the record text, and the throwable is attached to the
		// record for its handlers.
		this.globalLogger.log(Level.SEVERE, ex.getMessage(), ex);		
	}
	@Override
	public String toString() {
		return "System Messages";
	}
	public Predicate<Object> newCallback() {
		return GCFMCallbackFactory.newLogConsumer(this);
	}
	public BiConsumer<Object,Object> newBiCallback() {
		return GCFMCallbackFactory.newLogBiConsumer(this);
	}
	
}
