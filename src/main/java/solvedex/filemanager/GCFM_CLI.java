/*
 * Runs scripts headless from the command line, taking a home directory or config file and a
 * command argument. SourceOfBatchCommandEnum turns the command argument into a list of
 * CommandDefinitions. One GCFM_CLI is then initialized from the configuration. Each definition
 * gets its own log, which is either a file under its context directory or the shared console log,
 * before exec compiles and runs its script. Any arguments after the second are passed to every
 * script, and a failing command is logged while the loop goes on to the next one.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.GCFMScriptedCommandContext;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.GCFReaderResourceFileHelper;
import solvedex.gcfuri.drivers.SimpleWebPageLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;

public class GCFM_CLI {
	public static final int GCFM_CLI_VERSION = 4;
	private static final char COMMENT_CHAR = '#';
	
	private File configFile;
	private CLI_Logging mainlog;
	private GCFReaderApplication engine;
	
	public static final void main(final String[] args) throws Exception {
		// At least two arguments are required: the home directory or config file, then the command
		// source.
		if (args.length<2) {
			System.out.println("Invalid command line arguments found.");
			System.out.println("GCFM_CLI <HOME_DIR> <COMMAND>");
			return;
		}
		
		// Keeps only the arguments after the second; for example, home X a b gives the scripts {a,
		// b}, and exactly two arguments give an empty array.
		final String[] commandLineArgs = new String[args.length-2];
		if (commandLineArgs.length>0) {
			System.arraycopy(args, 2, commandLineArgs, 0, commandLineArgs.length);
		}
		
		final List<CommandDefinition> path_or_commands = new ArrayList<>();
		// The constants are tried in declaration order and the first match wins. If the argument
		// names an existing file that is not a PACKAGES.TXT list, no constant matches and nothing
		// runs.
		for (SourceOfBatchCommandEnum e : SourceOfBatchCommandEnum.values()) {
			if (e.matchAndAdd(args[1], commandLineArgs, path_or_commands)) break;
		}
		
		///////////////////////////////////////////////////////////////////
		// BEGIN Execution
		///////////////////////////////////////////////////////////////////
		
		
		long uniqueID = System.currentTimeMillis();
		
		final GCFM_CLI cli = new GCFM_CLI();
		cli.init(new File(args[0]), System.out, new GCFReaderResourceFileHelper());
		
		
		for (CommandDefinition cmd : path_or_commands) {
			try {
				cli.mainlog.println("SCRIPT", "Starting command "+cmd.ID);
				// The id starts at the current millisecond time and grows by one per command, so
				// file logs within one run get distinct names.
				cmd.init(uniqueID++, cli.mainlog);
				try {
					cli.exec(cmd);
				}
				finally {
					// Closing in finally releases a per-command log file even when exec throws;
					// for the shared console log, close does nothing.
					cmd.log.close();
				}
				
				// Whole seconds, truncated; for example, 2999 ms of running reports 0 seconds and
				// 3000 ms reports 3.
				final long seconds = (System.currentTimeMillis()-cmd.startTime)/1000;
				cli.mainlog.println("SCRIPT", "Completed command "+cmd.ID+" in "+seconds+" seconds");
			}
			catch (Exception e) {
				// Errors from creating the log or from exec are reported under the command id, and
				// the loop continues with the next command.
				cli.mainlog.printerr(cmd.ID, e);
			}
		}
	}
	
	
	
	
	
	
	private void init(final File configFileOrDir, final PrintStream ps, final GCFReaderResourceFileHelper resLoader) throws Exception {
		// A file argument is used as the config file itself; otherwise config.properties inside
		// that directory is read.
		this.configFile = configFileOrDir.isFile() ? configFileOrDir : new File(configFileOrDir, "config.properties");
		
		mainlog = new CLI_Logging(ps);
		mainlog.println("LOADER", "Starting GCFM CLI "+"2.1.47");
		mainlog.println("LOADER", "Initializing from "+this.configFile.getAbsolutePath());
		
		// The engine must exist before exec runs, because exec reads its script directory and
		// hands it to each script.
		this.engine = GCFReaderApplication.initFromConfigFile(this.configFile, null, null, false, resLoader, mainlog);
		
		engine.getWebLoader().options.setUserAgent("gcfilemanager", "2.1.47");
		engine.resources = new LanguageResourceMessages(engine.config.languageCode.name(), "solvedex.filemanager.i18n.strings");
	}
	
	/**
	 * A missing or undefined script is logged and returns normally, so main still logs the command
	 * as completed.
	 */
	private void exec(final CommandDefinition commandDef) throws Exception {
		final ScriptEditorCommandLine cmd = new ScriptEditorCommandLine(commandDef.ID, engine.config.getScriptDir());
		if (cmd.srcFile==null) {
			commandDef.log.printerr("Script not defined", commandDef.ID);
			return;
		}
		if (!cmd.srcFile.exists()) {
			commandDef.log.printerr("Script not found", cmd.srcFile.getAbsolutePath());
			return;
		} 
		commandDef.log.println("SCRIPT", "GCFM CLI "+"2.1.47"+" compiling script "+cmd.srcFile.getAbsolutePath());
		// The order is compile, attach, set up the headless context with the arguments and log
		// stream, set the user, and then execute.
		final GCFMExecutable exe = GCFMScriptInterpreter.compileScript(cmd.srcFile, null);
		cmd.setExecutable(exe);
		exe.context.initHeadless(engine, commandDef.commandLineArgs, commandDef.log.out);
		fakeSignIn(exe);
		StringBuilder startingLine = new StringBuilder("Starting: '"+exe.title+"'");
		if (exe.version>0) startingLine.append(" Version: "+exe.version);
		commandDef.log.println("SCRIPT", startingLine.toString());
		// Script failures come back in the completion state rather than as an exception, so they
		// are logged here, followed by the context counters.
		final GCFMExecutable.ExecutionCompletionStateData stateOfCompletion = exe.execute();
		if (stateOfCompletion.error!=null) {
			commandDef.log.printerr("Error encountered", stateOfCompletion.error);
		}
		commandDef.log.println("SCRIPT", "Completed: "+stateOfCompletion.terminated);
		for(GCFMScriptedCommandContext.ContextCounter c : exe.context.getCounters()) {
			commandDef.log.println("SCRIPT", c.toString());
		}
	}
	
	/**
	 * Sets the engine user's ID to 1 before the script runs, in place of an interactive sign-in.
	 */
	private void fakeSignIn(final GCFMExecutable exe) {
		exe.context.getEngine().user.setUserID(1);
	}
		
	
	
	
	/**
	 * Ways to read the command argument: as a PACKAGES.TXT list, as a directory of property files,
	 * or as a single script name.
	 */
	enum SourceOfBatchCommandEnum {
		LIST_IN_FILE {
			private String PACKAGE_LIST_FILE = "PACKAGES.TXT";
			
			@Override
			public boolean matches(final String arg) {
				// The check is a case-sensitive suffix match and the path must be an existing
				// regular file.
				if (arg.endsWith(PACKAGE_LIST_FILE)) {
					final File d = new File(arg);
					return d.isFile() && d.exists();
				}
				else return false;
			}
			
			@Override
			public void add(final String arg, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException {
				final List<String> lines = CopyUtils.loadStrings(new File(arg));
				for (String line : lines) {
					// Empty lines and lines whose first character is '#' are skipped. Each kept
					// line is trimmed into one command id.
					if (line.length()>0 && line.charAt(0)!=COMMENT_CHAR) result.add(new CommandDefinition(line.trim(), commandLineArgs));
				}
			}
		},
		
		LIST_IN_DIR {
			@Override
			public boolean matches(final String arg) {
				final File d = new File(arg);
				return d.isDirectory() && d.exists();
			}

			@Override
			public void add(final String arg, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException {
				final File d = new File(arg);
				// Each entry in the directory is tried, but loadCommand skips anything that is not
				// a regular file.
				for(File f : d.listFiles()) {
					loadCommand(f, commandLineArgs, result);
				}
			}
			
			@SuppressWarnings("resource")
			private void loadCommand(final File propsFile, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException {
				if (!propsFile.isFile()) return;
				// The file's command property gives the script id, and files without it are
				// ignored. contextdir is optional and, when present, routes that command's log to
				// a file.
				final Properties p = CopyUtils.loadProperties(propsFile);
				final String cmd = p.getProperty("command");
				if (cmd!=null) {
					CommandDefinition def = new CommandDefinition(cmd.trim(), commandLineArgs);
					def.setContextDir(p.getProperty("contextdir"));
					result.add(def);
				}
			}
		},
		
		ONE_PACKAGE_NAME {

			@Override
			public boolean matches(final String arg) {
				final File d = new File(arg);
				// Matches only when the argument is not an existing path, so it is taken as a
				// script name.
				return !d.exists();
			}

			@Override
			public void add(final String arg, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException {
				result.add(new CommandDefinition(arg, commandLineArgs));
			}
		}
		
		;

		public abstract boolean matches(final String arg);
		
		public abstract void add(final String arg, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException;
		
		
		/**
		 * Adds commands only when the argument matches, and returns whether it did so that main
		 * can stop at the first match.
		 */
		public boolean matchAndAdd(final String arg, final String[] commandLineArgs, final List<CommandDefinition> result) throws IOException {
			if (matches(arg)) {
				add(arg, commandLineArgs, result);
				return true;
			}
			else return false;
		}
	}
	
	
	
	/**
	 * Defines a command that should be run.
	 * By default output is sent to stdout.
	 */
	static class CommandDefinition {
		/**
		 * Null until init, which must run before exec because exec writes through it.
		 */
		public CLI_Logging log;
		private long startTime;
		private final String[] commandLineArgs;
		private File logDir;
		public final String ID;
		
		public CommandDefinition(final String id, final String[] commandLineArgs) {
			ID = id;
			this.commandLineArgs = commandLineArgs;
		}
		
		private void setContextDir(final String d) {
			if (d==null) return;
			// Creates the logs folder under the context directory; a null directory leaves logDir
			// null, so the console log is used.
			logDir = new File(d, "logs");
			logDir.mkdirs();
		}

		private void init(final long uniqueID, final CLI_Logging mainLog) throws Exception {
			startTime = System.currentTimeMillis();
			if (logDir!=null) {
				// One file per command run; for example, uniqueID 42 writes to logs/42.txt.
				File logFile = new File(logDir, uniqueID+".txt");
				log = new CLI_LogFile(logFile);
			} else {
				log = mainLog;
			}
		}
	}
	
	// ----------------------------------------------------------------------------------------------
	
	
	static class CLI_Logging implements Closeable, Consumer<Throwable> {
		/**
		 * Both console and file logging write through this stream, flushing after each message.
		 */
		protected final PrintStream out;
		
		public CLI_Logging(final PrintStream ps) {
			out = ps;
		}
		
		@Override
		public void accept(final Throwable t) {
			// Reports a throwable as an error entry with no message text.
			printerr(null, t);
		}
		
		/**
		 * Writes "ERROR! msg: value". When the value is a Throwable, its stack trace follows
		 * between dashed lines. With a null value, only the prefix and message are printed.
		 */
		private void printerr(final String msg, final Object value) {
			out.print("ERROR! ");
			if (msg!=null) out.print(msg);
			if (value!=null) {
				out.print(": ");
				out.print(value);
				out.println();
				if (value instanceof Throwable) {
					final String LINE="--------------------------------";
					out.println(LINE);
					((Throwable)value).printStackTrace(out);
					out.println(LINE);
				}
			}
			else out.println();
			out.flush();
		}
		
		@Override
		public void close() throws IOException {
			// System Logs cannot be closed.
		}

		private void println(final String context, final String value) {
			// For example, context "script" and value "x" print the line "SCRIPT x".
			out.print(context.toUpperCase());
			out.print(' ');
			out.println(value);
			out.flush();
		}

		
	}
		
		/**
		 * Writes to a new stream on the given file, which replaces any existing content, and close
		 * really closes that stream.
		 */
		static class CLI_LogFile extends CLI_Logging {
			
			private CLI_LogFile(final File file) throws FileNotFoundException {
				super(new PrintStream(file));
			} 

			@Override
			public void close() throws IOException {
				out.close();
			}
		}
}
