/*
 * Loads and runs user scripts inside a dialog. The user's input (a path, URL, zip, package name,
 * help request or typed command) is classified by TypeOfCommandLineEntry.figureOut, and
 * loadCommandLine turns it into a script file, compiling it and showing it as HTML in the WebView;
 * typed commands are written to temporary JSON first. Pressing Run with an empty input hands
 * lastCommandline to a ScriptRunner on its own thread, while ShowRuntime updates the elapsed time.
 * The running script reports progress, console text and errors through CallbackImpl, which posts
 * UI work via GCFileManager.runLater and throws UserTerminatedException once the cancel flag on
 * lastCommandline is set. ScriptLog appends timestamped OPEN, START and END lines.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DocumentWrapper;
import solvedex.domod.TimeframeFormatter;
import solvedex.filemanager.dialogs.DialogPane;
import solvedex.filemanager.scripts.CALL_SCRIPT;
import solvedex.filemanager.scripts.CommandCannotBeCompletedException;
import solvedex.filemanager.scripts.ExecutionCompletionState;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.GCFMScriptedCommand;
import solvedex.filemanager.scripts.ScriptPackage;
import solvedex.filemanager.scripts.ScriptPackageLoader;
import solvedex.filemanager.scripts.UserTerminatedException;
import solvedex.gcfreader.Downloader;
import solvedex.gcfreader.GCFReaderApplication;
import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.web.WebView;

/**
 * Sets DialogPane's defaultButtonText and helpTopic in its constructor and overrides its handleOK,
 * handleCancel and onShow hooks, so the dialog's Run and Cancel buttons drive loading, running and
 * cancelling.
 */
public class ScriptEditor extends DialogPane {
	
	//
	//GUI elements
	//
	
	@FXML private ComboBox<String> txtInput;
	/**
	 * Visible only between setControlsOnStartScript and setControlsOnEndScript; ShowRuntime writes
	 * the elapsed HH:MM:SS text into it.
	 */
	@FXML private Label            lbRunTime;
	/**
	 * Shows the absolute path of the loaded script, or an "Invalid command" or help caption;
	 * clearOutput empties it.
	 */
	@FXML private TextField        lbCurrentFilename;
	/**
	 * Receives HTML from the DisplayHTML runnables: the compiled script, help listings or a blank
	 * page.
	 */
	@FXML private WebView          webScript;
	/**
	 * Console area filled by ConsolePrintRunner, which restyles it per message and clears it once
	 * it exceeds 16384 characters.
	 */
	@FXML private TextArea         textOutput;
	
	//
	//Console Output
	//
	
	private int errorCount;
	
	/**
	 * The message is formatted into text here, on the caller's thread, but the TextArea is changed
	 * only when runLater runs the runnable; a null message makes that runnable clear the console.
	 */
	private void runLaterTextOutput(Object message,boolean isSystemOrScript,PrintConsoleState state) {
		Runnable cpr = new ConsolePrintRunner(textOutput,message,isSystemOrScript,state);
		GCFileManager.runLater.accept(cpr);
	}

	/**
	 * Counts every Throwable passed to printToConsole; clearOutput resets it to zero.
	 */
	private void addErrorCount() {
		errorCount++;
	}
	
	
	//last command line loaded or executed
	private ScriptEditorCommandLine lastCommandline = new ScriptEditorCommandLine();
	/**
	 * One CallbackImpl per editor, used both while loading entries and as the CommandCallback of
	 * every run.
	 */
	private final CallbackImpl callback;
	
	/**
	 * Builds the HTML for compiled scripts, command help and package listings.
	 */
	private final GCScriptHTML htmlDisplay = new GCScriptHTML();
	/**
	 * Log file path comes from the engine config; the ScriptLog constructor writes an OPEN line
	 * immediately.
	 */
	private final ScriptLog scriptLog;
	
	/**
	 * Field initializers run before this body, so source_of_script is still global when
	 * migratePackages runs; migration therefore touches only the global script directory.
	 */
	public ScriptEditor(GCFileManager fileManager) {
		super(fileManager, 
			fileManager.resources.getString("menu.file.runscript")
		);
		this.defaultButtonText = fileManager.resources.getString("common.run");
		this.helpTopic = "screen_runscript";
		this.callback = new CallbackImpl(this);
		this.scriptLog = new ScriptLog(fileManager.engine.config.getScriptLogFile());
		
		//
		//Code to migrate from old format (single-file commands) to the new format
		//
		this.migratePackages();
	}
	
	/**
	 * Exposes the same CallbackImpl the editor uses, so outside callers share the editor's
	 * console, progress and cancel handling.
	 */
	public final GCFMExecutable.CommandCallback getCallback() {
		return this.callback;
	}
	
	/**
	 * The source choice must be set before handleOK, because loading resolves packages against
	 * getScriptDir(). A non-null command goes through handleOK with non-empty input, so it is
	 * loaded and displayed but not run; null only clears the selection.
	 */
	public void setCommand(String command,boolean source_is_global_or_local) { 
		this.source_of_script = source_is_global_or_local ?
			LocationOfSourceEnum.global : LocationOfSourceEnum.local;
		this.txtInput.setValue(command);
		if (command!=null) {this.handleOK();}
	}
	
	/**
	 * Chooses the directory that packages are resolved against: global uses the engine config's
	 * script directory, local the current project's key-files script directory.
	 */
	enum LocationOfSourceEnum {
		global
		{
			@Override
			public File getScriptDir(GCFileManager app) {return app.engine.config.getScriptDir();}
		},
		local
		{
			@Override
			public File getScriptDir(GCFileManager app) {
				return app.getCurrentProject().getKeyFiles().getScriptDir();				
			}
		};
		public abstract File getScriptDir(GCFileManager app);
	}
	
	/**
	 * Starts as global and is changed only by setCommand.
	 */
	private LocationOfSourceEnum source_of_script = LocationOfSourceEnum.global;
	/**
	 * Non-null only while the open dialog of onBrowse is showing, which stops a second browse from
	 * opening another chooser.
	 */
	private FileChooserWrapper fileChooser;
	private ScriptRunner scriptRunner;
	
	/**
	 * Delegates to the current source_of_script, so the answer changes after setCommand switches
	 * between global and local.
	 */
	private File getScriptDir() {
		return source_of_script.getScriptDir(this.application);
	}
	
	/**
	 * Moves each loose JSON script into its own package directory. Example: "report.json" gives
	 * commandName "report" (length minus 5 drops ".json"), its package directory is created, and
	 * the file is renamed to that package's main file. Returns quietly when the directory is null
	 * or absent.
	 */
	private void migratePackages() {
		File scriptDir = this.getScriptDir();
		if (scriptDir==null) {return;}
		if (!scriptDir.exists()) {return;}
		for(File f : scriptDir.listFiles()) {
			if (f.isFile() && f.getName().endsWith(".json")) {
				String commandName = f.getName().substring(0, f.getName().length()-5);
				ScriptPackage pkg = this.getScriptPackage(commandName);
				pkg.packageDir().mkdirs();
				f.renameTo(pkg.main);
			}
		}
	}
	
	/**
	 * A single instance (the showRuntime field) is reused for every run; stop() only clears the
	 * flag, which the loop checks after each sleep.
	 */
	static class ShowRuntime  implements Runnable {
		private final ScriptEditor parent;
		ShowRuntime(ScriptEditor parent) {
			this.parent = parent;
		}
		
		private boolean shouldContinue = true;
		public void stop() {
			this.shouldContinue = false;
		}
		
		@Override
		public void run() {
			// Resetting the flag is needed because the instance was stopped at the end of the
			// previous run.
			this.shouldContinue = true;
			while(this.shouldContinue) {
				try {
					// Sleeping first means the label first updates after 5 s, and a stopped thread
					// can linger up to 5 s; an interrupt or any other exception ends the thread.
					Thread.sleep(5000L);
					final long durationMSecs = this.parent.lastCommandline.getDuration();
					// A duration of zero or less, for example before setUserStarted has run,
					// leaves the label untouched.
					if (durationMSecs>0) {
						final String line = TimeframeFormatter.toHHMMSS(durationMSecs);
						GCFileManager.runLater.execute(parent.lbRunTime,line);
					}
				} catch (Exception e) {
					return;
				}			
			}
		}
	};
	
	/**
	 * Each run gets a new thread around the shared showRuntime, and Run and the input box stay
	 * disabled until setControlsOnEndScript.
	 */
	private void setControlsOnStartScript() {
		this.showRunTimeThread = new Thread(this.showRuntime,"GC Script Runtime");
		this.showRunTimeThread.start();
		this.setOkButtonEnabled(false);
		this.txtInput.setDisable(true);
		this.lbRunTime.setVisible(true);		
	}
	
	/**
	 * Reverses setControlsOnStartScript and also hides the main window's progress bar that the
	 * script's progress updates may have shown.
	 */
	private void setControlsOnEndScript() {
		this.showRuntime.stop();
		this.setOkButtonEnabled(true);
		this.txtInput.setDisable(false);
		this.lbRunTime.setVisible(false);
		this.application.controller_Main.progressBarController.setMainVisible(false);
	}
	
	/**
	 * Builds a new loader on each call, so the package always comes from the directory of the
	 * current source_of_script.
	 */
	private ScriptPackage getScriptPackage(String commandName) {
		ScriptPackageLoader packageLoader = new ScriptPackageLoader(this.getScriptDir());
		return packageLoader.getPackageFromCommand(commandName);
	}
	
	@FXML public void initialize() {}
	
	//
	//Runtime information
	//
	private Thread scriptRunnerThread = null;
	private final ShowRuntime showRuntime = new ShowRuntime(this);
	private Thread showRunTimeThread = null;
	
	//
	//Event handlers
	//
	
	/**
	 * Select a file to run
	 */
	@FXML void onBrowse(ActionEvent event) {
		// Ignored while a script runs or while a chooser is already open.
		if (this.application.scriptRunner.isRunning()) {return;}
		if (this.fileChooser!=null) {return;}
		this.fileChooser  = this.application.popup.newFileChooser("Open Script");
		try {
			this.fileChooser.addExtensionFilter("GCFM Script", "json");
			this.fileChooser.addExtensionFilter("GCFM Script Package", "zip");
			this.fileChooser.addExtensionFilter("GCFM Inline Commands", "txt");
			this.fileChooser.setInitialDirectory(this.getScriptDir());
			File file = this.fileChooser.showOpenDialog();
			if (file==null) {return;}
			if (!file.exists()) {return;}
			this.txtInput.setValue(file.getAbsolutePath());
		} finally {
			// Cleared in finally so that cancelling the dialog, or an exception, still lets the
			// next browse open a chooser.
			this.fileChooser = null;
		}
		//try to load it right away
		ScriptEditorCommandLine result = null;
		try {
			// Loading reports failures either by throwing or through result.error; both go to
			// onCommandError as sequence 1, and lastCommandline keeps its previous value.
			result = this.loadCommandLine((String) this.txtInput.getValue());
			if (result.error!=null) {throw result.error;}
		} catch (Throwable ex) {
			//FIXME must figure out which line
			try {
				this.callback.onCommandError(null,1, (String) this.txtInput.getValue(), ex);
			} catch (UserTerminatedException e) {}
			return;
		}
		this.lastCommandline = result;
	}
	
	
	/**
	 * Sharing needs a loaded script whose source file still exists and whose executable has a
	 * title; the alerts explain which requirement failed.
	 */
	@FXML void onShare(ActionEvent event) {
		if (this.application.scriptRunner.isRunning()) {return;}
		if (this.lastCommandline.srcFile!=null && this.lastCommandline.srcFile.exists()) {
			try {
				if (this.lastCommandline.currentExecutable().title==null) {
					this.application.popup.alert(getTitle(), "Your document must contain a title");
					return;
				}
				this.application.showSharingToUser(
						"Share this Script",
						null,
						SharedDocFormat.gcfreaderscript,
						this.lastCommandline.currentExecutable().title,
						null,
						this.lastCommandline.srcFile,
						null
					);
			} catch (Exception ex) {
				this.application.popup.alert(getTitle(), ex.getMessage());
				super.handleException(ex);
			}
		} else {
			this.application.popup.alert(getTitle(), "You must first load a script file");
		}		
	}
	
	
	/**
	 * A SecurityException from the sign-in check closes this dialog and opens the sign-in options;
	 * any other failure goes to the dialog's exception handler.
	 */
	@FXML private void onImport(ActionEvent event) {
		if (this.application.scriptRunner.isRunning()) {return;}
		try {
			this.application.engine.gcSignIn.assertSignedIn();
			this.application.popupWindows.showSharingSelection("Import Script",
				SharedDocFormat.gcfreaderscript,
				new LoadScriptFromSharing(this)
			);
		} catch (SecurityException se) {
			this.application.popup.error(this, "Please sign in", se);
			this.forceClose();
			this.application.showProgramOptions_SignIn();
		} catch (Exception ex) {
			super.handleException(ex);
		}
	}
	
	
	/**
	 * Load the entered script or command, or run the
	 * script previously loaded when nothing was entered
	 */
	@Override public boolean handleOK() {
		// Always returns true, and does nothing while a script runs.
		if (this.application.scriptRunner.isRunning()) {return true;}
		// The editor text holds what the user typed even before an editable ComboBox commits it as
		// its value, so it is checked first and the value is the fallback.
		String path_or_command = Nullifier.nullify(this.txtInput.getEditor().getText());
		if (path_or_command==null) {
			path_or_command = Nullifier.nullify(this.txtInput.getValue());
		}
		// Empty input means "run what is loaded" rather than "load something".
		if (path_or_command==null) {
			//run the script previously loaded			
			this.runLoadedScript();
			return true;
		}
		ScriptEditorCommandLine result = null;
		try {
			result = this.loadCommandLine(path_or_command);
			// result is assigned before this throw, so an entry whose error was recorded in
			// result.error is still kept as lastCommandline below; only an exception thrown by
			// loadCommandLine itself leaves result null.
			if (result.error!=null) {throw result.error;}
		} catch (Throwable ex) {
			try {this.callback.onCommandError(null,1, path_or_command, ex);
			} catch (UserTerminatedException e) {}
		}
		if (result==null) {return true;}
		this.lastCommandline = result;
		return true;
	}
	
	/**
	 * canRun gates the run. With userInteraction set, the user is prompted once per system
	 * variable, and cancelling any prompt aborts before the console is cleared or a thread starts;
	 * variables already answered keep their new values.
	 */
	private void runLoadedScript() {
		if (!this.lastCommandline.canRun()) {return;}
		//ask the user for any variables
		if (this.lastCommandline.currentExecutable().userInteraction) {
			for(GCFMExecutable.GCFMScriptedVariable v : this.lastCommandline.currentExecutable().getSystemVariables()) {
				String newValue = this.application.popup.prompt("Set variable " + v.name, v.comment,  v.value, false, null);
				if (newValue==null) {return;}
				v.value = newValue;
			}
		}
		//Display the script to the user
		this.clearOutput(false);
		this.setControlsOnStartScript();
		// START is logged before the thread starts, so it always precedes the matching END written
		// by ScriptRunner.
		this.scriptLog.start(lastCommandline);
		this.scriptRunner = new ScriptRunner(this,this.lastCommandline);
		// Because this flag is false, the else branch always runs the script on a new "GC Script
		// Runner" thread, keeping the caller's thread free.
		final boolean sameThread_FIXME = false;
		if (sameThread_FIXME) {
			//run in the calling thread
			this.scriptRunner.run();
		} else {
			//run the new script in its own thread
			this.scriptRunnerThread = new Thread(this.scriptRunner,"GC Script Runner");
			this.scriptRunnerThread.start();
		}
	}
	
	
	enum TypeOfCommandLineEntry {
		none, //nothing was selected
		invalid, //invalid command
		singlecommand, //a single command entered at command line
		inlinecommand, //a command entered directly on the line
		inlinecommandfile,//a command file added to line
		externalfile,//from somewhere else on the hard drive
		importpackage,//from a .zip
		download, //from the web
		help, //
		registeredpackage; //previously imported package
		
		/**
		 * The order of checks decides the type. Example: "help copy" and "?" are help; "http..."
		 * is download; "a.zip" is importpackage only if it is a valid zip package, otherwise it
		 * falls through; a name matching a package directory is registeredpackage; any other
		 * existing file is inline or external; then a leading '>' means inlinecommand; anything
		 * else is singlecommand unless it parses as CALL_SCRIPT. Any input starting with "help",
		 * such as "helper.json", is classed as help.
		 */
		public static TypeOfCommandLineEntry figureOut(String path_or_command,File localScriptStorage){
			if (path_or_command==null || path_or_command.length()==0) {return none;}
			//determine the type of command line entry
			if (path_or_command.toLowerCase().startsWith("help") || path_or_command.equalsIgnoreCase("?")) {
				return help;
			}
			//from the web
			if (path_or_command.startsWith("http")) {
				return download;
			}
				
			//is it a zip package?
			if (path_or_command.endsWith(".zip")) {
				final boolean isValid = ScriptPackage.isValidZipPackage(new File(path_or_command));
				if (isValid) {
					return importpackage;
				}
			}
			
			//is it a package that we've already imported before?
			if (ScriptPackage.isValidDirPackage(localScriptStorage, path_or_command)) {
				return registeredpackage;
			}
			//other file on local hard drive?
			File f = new File(path_or_command);
			if (f.exists()) {
				//is it a file containing inline commands?
				try {
					List<String> lines = CopyUtils.loadStrings(f);
					// A readable file whose first line starts with '>' or '#' holds inline
					// commands; a read failure or any other first line makes it externalfile.
					if (lines.size()>0 && (lines.get(0).startsWith(">") || lines.get(0).startsWith("#") )  ) {
						return inlinecommandfile;
					}
				} catch (Exception e) {}
				return externalfile;
			}
			//It's not a filename, is it an inline command?
			if (path_or_command.charAt(0)=='>') {
				return inlinecommand;
			}
			//Is it a valid command?
			try {
				GCFMScriptedCommand cmd = GCFMExecutable.GCFMExecutableCommand.createGCFMScriptedCommand(
						path_or_command);
				//can't call out to another script from the command line
				if (cmd instanceof CALL_SCRIPT) {return invalid;}
			} catch (Exception e) {}
			return singlecommand;			
		}		
	}
	
	
	
	/**
	 * Relies on the ScriptEditorCommandLine constructor to set entryType and, for file entries,
	 * srcFile (externalfile and registeredpackage only check that file). Most cases record
	 * failures in result.error; importpackage, download and help can throw instead.
	 */
	private ScriptEditorCommandLine loadCommandLine(String path_or_command) throws Exception {
		ScriptEditorCommandLine result = new ScriptEditorCommandLine(path_or_command,this.getScriptDir());
		
		
		//do something on the command line depending on the type of 
		//entry
		switch(result.entryType) {
		case none:
			//clear the display
            this.callback.parent.clearDisplay();
            break;
		case invalid:
			//command not a valid command
			this.lbCurrentFilename.setText("Invalid command: " + path_or_command);
			this.callback.parent.clearDisplay();
			break;
		case singlecommand:
			//command line is a command
			result.srcFile = this.application.getCurrentProject().getTempDir().newFile("json");
			GCFMExecutable exec = new GCFMExecutable();
			exec.title = "Press Run to execute this command";
			exec.comment = "Created at " + RawFmtUtils.ISO8601_format(System.currentTimeMillis());
			
			result.setExecutable(exec);
			try {
				GCFMExecutable.GCFMExecutableCommand cmd = exec.pushCommandUseDefaultParams(
						path_or_command);
				cmd.comment = cmd.cmd.getDescription();
				GCFMScriptInterpreter.saveV2(exec, result.srcFile);
			} catch (Throwable ex) {
				result.error = ex;
			}
			break;
		case inlinecommand:
			//single command typed at command line
			result.srcFile = this.application.getCurrentProject().getTempDir().newFile("json");
			exec = new GCFMExecutable();
			exec.title = "Press Run to execute this command";
			exec.comment = "Created at " + RawFmtUtils.ISO8601_format(System.currentTimeMillis());
			
			result.setExecutable(exec);
			// Example: ">copy a+b" becomes "copy a+b" before it is split into name and arguments.
			if (path_or_command.charAt(0)=='>') {
				path_or_command = path_or_command.substring(1);
			}
			try {
				this.pushInlineCommand(path_or_command, null, exec);
				GCFMScriptInterpreter.saveV2(exec, result.srcFile);
			} catch (Throwable ex) {
				result.error = ex;
			}
			break;
		case inlinecommandfile:
			//commands read from an inline command file
			result.srcFile = this.application.getCurrentProject().getTempDir().newFile("json");
			exec = new GCFMExecutable();
			exec.title = "Press Run to execute this command";
			exec.comment = path_or_command;
			
			result.setExecutable(exec);
			if (path_or_command.charAt(0)=='>') {
				path_or_command = path_or_command.substring(1);
			}
			try {
				File commandFile = new File(path_or_command);
				List<String> commands = CopyUtils.loadStrings(commandFile);
				String lastComment = null;
				// Example: a file with "# Copy files" then ">copy a+b" yields one command, copy,
				// with comment "Copy files". Blank lines are skipped without clearing the pending
				// comment, consecutive '#' lines keep only the last, and lines without '>' are
				// pushed as commands too.
				for(String command : commands) {
					if (command.length()>0) {
						//comments
						boolean isCommandOrComment = true;
						if (command.charAt(0)=='#') {
							lastComment = command.substring(1).trim();
							isCommandOrComment = false;
						}
						//command
						if (command.charAt(0)=='>') {command=command.substring(1);}
						if (isCommandOrComment) {
							this.pushInlineCommand(command, lastComment, exec);
							lastComment = null;
						}
					}
				}
				// The comment set above is replaced once all commands are parsed, naming the
				// source file and creation time.
				exec.comment = "Created from " + commandFile.getName() + " at " + RawFmtUtils.ISO8601_format(System.currentTimeMillis());
				
				GCFMScriptInterpreter.saveV2(exec, result.srcFile);
			} catch (Throwable ex) {
				result.error = ex;
			}
			break;
		case externalfile:
			//script file elsewhere on the hard drive
			if (!result.srcFile.exists()) {result.error = new FileNotFoundException(path_or_command);}
			break;
		case importpackage:
			//command line is a zip package
			File zipFile = new File(path_or_command);
			// The zip is expanded into the current script directory, and the drop-down is
			// refreshed so the new package can be picked by name.
			ScriptPackage sp = ScriptPackage.expandZip(zipFile, this.getScriptDir());
			this.callback.getFeedback().test("Script was imported " + sp.commandID);
			result.srcFile = sp.main;
			this.updatePackagesInInputSelection();
			break;
		case download:
			//command is a web command
			result.srcFile = this.application.getCurrentProject().getTempDir().newFile("json");
	    	// The URL's content is saved to a new temp JSON file; when didDownload is false the
	    	// entry fails with "Failed to download".
	    	Downloader dl = this.application.engine.newDownloader();
    		Downloader.DownloadResult res = dl.download(path_or_command, 90, result.srcFile, Downloader.TreatToFile.filepath, true);
    		if (!res.didDownload) {
    			result.error = new Exception("Failed to download");
    		}
			break;
		case help:
			//show help about script
			String forCommand = null;
			// Example: "help copy" gives forCommand "copy"; "help" or "help " gives null, which
			// lists everything; "?" has no space, so it lists everything too.
			int pos = path_or_command.indexOf(' ');
			if (pos>-1) {
				forCommand = path_or_command.substring(pos+1).trim();
				if (forCommand.length()==0) {forCommand=null;}				
			}
			ScriptEditor.ShowHelp h = new ScriptEditor.ShowHelp(this);
			if (forCommand==null) {
				h.list(true,true);
				this.lbCurrentFilename.setText("List of all commands");
			} else {
				h.oneCommand(forCommand);
				this.lbCurrentFilename.setText("Help for "  + forCommand + " command");
			}
			break;
		case registeredpackage:
			//command line is a previously loaded package
			if (!result.srcFile.exists()) {result.error = new FileNotFoundException(path_or_command);}
			break;
		}
		//Can we load the script file?
		if (result.canLoad()) {
			// Clears the input box as well, so a later empty Run runs this entry.
			this.clearOutput(true);
			this.lbCurrentFilename.setText(result.srcFile.getAbsolutePath());
			//parse the script into executable form
			try {
				String javaConsoleStorage = null;
				result.setExecutable(GCFMScriptInterpreter.compileScript(result.srcFile,javaConsoleStorage));
			} catch (Exception e) {
				this.callback.getFeedback().test(e.toString());
			}
			//show the parse results
			if (result.currentExecutable()!=null) {
				// The executable's context is initialised with the engine before it is rendered.
				result.currentExecutable().context.initHeadless(this.application.engine,null,null);
				this.callback.parent.loadDisplay(new DisplayHTMLExecutable(this,-1,result.currentExecutable()));
			}
		}
		return result;
	}
	
	/**
	 * Splits at the first space into a command name and a '+'-separated argument list. Example:
	 * "copy a.txt+b.txt" gives name "copy" and arguments "a.txt" and "b.txt". Input with no space
	 * adds nothing.
	 */
	private void pushInlineCommand(String path_or_command,String command_comment,GCFMExecutable executable) throws Exception {
		int pos1 = path_or_command.indexOf(' ');
		if (pos1==-1) {return;}
		String commandName = path_or_command.substring(0,pos1);
		String argsStr = path_or_command.substring(pos1+1).trim();
		String argValues[] = RawFmtUtils.split(argsStr,'+');
		GCFMExecutable.GCFMExecutableCommand cmd = executable.pushInlineCommand(commandName,argValues);
		// A comment taken from the command file wins; otherwise the command's own description is
		// used.
		if (command_comment!=null) {
			cmd.comment = command_comment;
		} else {
			cmd.comment = cmd.cmd.getDescription();
		}
	}
		
	
	
	//
	//Help
	//
	static class ShowHelp {

		/**
		 * Help is rendered against the editor's current script directory and htmlDisplay.
		 */
		private final ScriptEditor parent;
		private ShowHelp(ScriptEditor parent){
			this.parent = parent;
		}
		
		/**
		 * Renders one command's help inside a pre block and replaces the WebView content; lookup
		 * failures propagate to loadCommandLine.
		 */
		public void oneCommand(String cmdID) throws Exception {
			parent.clearOutput(true);
			DisplayHTMLContent display = new DisplayHTMLContent(parent);
			parent.htmlDisplay.appendStyles(display.content);
			display.appendLine("<pre>");
			oneSystemCommand(cmdID,display);
			display.appendLine("</pre>");
			parent.loadDisplay(display);
		} 
		
		/**
		 * A package with the same ID takes precedence over a system command; a system command that
		 * is not public adds nothing.
		 */
		private void oneSystemCommand(String cmdID,DisplayHTMLContent display) throws Exception {
			if (ScriptPackage.isValidDirPackage(parent.getScriptDir(), cmdID)) {
				ScriptPackage pkg = parent.getScriptPackage(cmdID);
				oneScriptPackage(pkg,display);
				return;
			}
			GCFMScriptedCommand cmd = GCFMExecutable.GCFMExecutableCommand.createGCFMScriptedCommand(cmdID);
			if (cmd.isPublic()) {
				parent.htmlDisplay.appendCommandInfo(
					cmdID,
					cmd.getDescription(),
					null, 0.0,
					null,
					cmd.getTypicalParams(),
					display.content
					);
			}
		}
		
		/**
		 * The package's main script is compiled only to read its title, comment, version and
		 * system variables for the listing.
		 */
		private void oneScriptPackage(ScriptPackage pkg,DisplayHTMLContent display) throws Exception {
			GCFMExecutable exe = GCFMScriptInterpreter.compileScript(pkg.main,null);
			parent.htmlDisplay.appendCommandInfo(
					pkg.commandID,
					exe.title,
					exe.comment,
					exe.version,
					exe.getSystemVariables(),
					null,
					display.content
					);
		}
		
		/**
		 * Display a list of all commands to the user
		 */
		public void list(boolean system,boolean registered) {
			// Clears the input box and console before building the listing.
			parent.clearOutput(true);
			DisplayHTMLContent display = new DisplayHTMLContent(parent);
			parent.htmlDisplay.appendStyles(display.content);
			display.appendLine("<pre>");
			// A package that fails to compile is reported through feedback; if feedback returns
			// false or throws UserTerminatedException, the method returns before loadDisplay, so
			// no listing is shown.
			if (registered) {
				parent.htmlDisplay.appendSubtitle("PACKAGES",display.content);
				//show all current packages
				ScriptPackageLoader loader = new ScriptPackageLoader(parent.getScriptDir());
				List<ScriptPackage> packages = loader.find();
				for(ScriptPackage pkg : packages) {
					try {
						oneScriptPackage(pkg,display);
					} catch (Exception e) {
						try {
							boolean cont = parent.callback.getFeedback().test(e.toString());
							if (cont) {continue;} else {return;}
						} catch (UserTerminatedException ute) {
							return;
						}						
					}
				}
			}
			if (system) {
				//all public system commands
				int systemCommands = 0;
				// The count rises before each lookup, so the subtitle appears once, ahead of the
				// first command, even if that command fails; failing commands are skipped.
				for(String cmdID : GCFMScriptInterpreter.getAllCommands()) {
					try {
						if (systemCommands==0) {
							parent.htmlDisplay.appendSubtitle("SYSTEM COMMANDS",display.content);
						}
						systemCommands++;
						oneSystemCommand(cmdID,display);
					} catch (Exception ex) {
						continue;
					}
				}	
			}
			display.appendLine("</pre>");
			parent.loadDisplay(display);
		}
	}
	
	

	/**
	 * While a script runs, only the cancel flag is set, and the callbacks raise
	 * UserTerminatedException at their next check. Otherwise ScriptCompleted runs directly on this
	 * thread to clear the input and restore the controls.
	 */
	@Override
	public boolean handleCancel() {
		if (this.lastCommandline.isRunning()) {
			this.lastCommandline.setUserCanceled();
		} else {
			ScriptCompleted r = new ScriptCompleted(this);
			r.run();
		}
		return super.handleCancel();
	}
	
	//
	//helper functions for opening the dialog
	//
	private void updatePackagesInInputSelection() {
		//update the drop down box with all possible values, including commands built from packages
		final ScriptPackageLoader loader = new ScriptPackageLoader(this.getScriptDir());
		final List<ScriptPackage> packages = loader.find();
		//sort 
		Collections.sort(packages);
		List<String> result = new ArrayList<String>();
		for(ScriptPackage pkg : packages) {
			result.add(pkg.commandID);
		}
		this.txtInput.getItems().setAll(result);
	}
	
	//
	//opening and closing of dialog
	//
	@Override
	protected void onShow() {
		// A cancel left over from the previous run is cleared first, so callbacks of the next run
		// do not stop immediately.
		this.lastCommandline.setUserClearedCancel();
		try {
			// A previously loaded script is reloaded from its source file so edits made while the
			// dialog was closed are shown.
			if (this.lastCommandline.canLoad()) {
				//reload the script from source file
				this.loadCommandLine(this.lastCommandline.srcFile.getAbsolutePath());
			}
			//fill up the box with list of precreated and post created commands
			this.updatePackagesInInputSelection();
			//show text from previous script or default command
			String defaultCommandID = this.application.getCurrentProject().getLocalSettings().scriptCommand;
			// The project's default script command is shown only as prompt text, not as a value,
			// so an empty Run still runs the loaded script.
			this.txtInput.setPromptText(defaultCommandID);
		} catch (Exception eIgnore) {
			this.application.handleException(eIgnore,"Show script");
		}
	}
	
	/**
	 * Resets the console style and text, the filename label and the error count; the input box is
	 * cleared only on request.
	 */
	private void clearOutput(boolean clearCommandLine) {
		if (clearCommandLine) {this.txtInput.setValue(null);}
		//Console
		this.textOutput.setStyle(PrintConsoleState.NONE.style);
		this.textOutput.clear();
		this.lbCurrentFilename.setText(null);
		this.errorCount = 0;
	}
	
	/**
	 * All WebView updates go through runLater, because the display may be refreshed from the
	 * script runner thread.
	 */
	private void loadDisplay(DisplayHTML html) {
		GCFileManager.runLater.accept(html);
	}
	
	/**
	 * Loads an empty HTML body.
	 */
	public void clearDisplay() {
		ScriptEditor.DisplayHTML clear = new ScriptEditor.DisplayNothing(this,"");
        this.loadDisplay(clear);
	}
	
	/**
	 * Console styles differ only in text colour: black, red and green.
	 */
	enum PrintConsoleState {
		NONE("-fx-font-family: monospace; -fx-text-fill: black; -fx-font-size: 12;"),
		ERROR("-fx-font-family: monospace; -fx-text-fill: red;   -fx-font-size: 12;"),
		OK("-fx-font-family: monospace; -fx-text-fill: green; -fx-font-size: 12;"),
		;

		public final String style;
		private PrintConsoleState(String style) {
			this.style = style;
		}
	};

	
	/**
	 * Print a line to the console
	 */
	static class ConsolePrintRunner implements Runnable {
		/**
		 * All fields are computed in the constructor; run only applies them to the TextArea.
		 */
		private TextArea textOutput;
		private String message;
		private String style;

		ConsolePrintRunner(TextArea _textOutput,Object _message,boolean _isSystemOrScript,PrintConsoleState state) {
			this.textOutput = _textOutput;			
			this.message = toMessage(_message,_isSystemOrScript);
			if (state==null) {state = PrintConsoleState.NONE;}
			this.style = state.style;
		}
		
		/**
		 * The full stack trace is captured as text; a user cancel adds no trace.
		 */
		private void appendException(Exception e,StringBuilder s) {
			if (e instanceof UserTerminatedException) {
				//ignore if exception caused by user cancelling
				return;
			}
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            s.append(baos);
		}
		
		@SuppressWarnings("rawtypes")
		private void appendIterable(Iterable it,StringBuilder s) {
			for(Object m : it) {
				s.append(m.toString());
				s.append(System.lineSeparator());							
			}
		}
		
		private void appendObject(Object o,StringBuilder s) {
			if (o.toString()!=null) {
				s.append(o.toString());
			}
		}
		
		/**
		 * Control what is shown to the user when the string message
		 * is to be converted into an argument for append()
		 */
		@SuppressWarnings("rawtypes")
		private String toMessage(Object _message,boolean _isSystemOrScript) { 			
			// Examples: the String "done" with the script prefix becomes " >>> done" plus a line
			// separator; a CommandCannotBeCompletedException adds only its toString, with no
			// trace; other exceptions add trace then toString; a list of "a" and "b" becomes "a",
			// "b" and a blank line.
			if (_message==null) {return null;}
			StringBuilder s = new StringBuilder(_isSystemOrScript ? " >>> " : "");
			boolean showOriginalMessage = true;
			if (_message instanceof CommandCannotBeCompletedException) {
				//just append the message
			} else if (_message instanceof Exception) {
				appendException((Exception) _message,s);
			} else if (_message instanceof Iterable) {
				showOriginalMessage = false;
				appendIterable((Iterable) _message,s);
				//display each of them as one string				
			}	
			if (showOriginalMessage) {appendObject(_message,s);}
			s.append(System.lineSeparator());
			return s.toString();
		}

		@Override
		public void run() {
			//append the text
			this.textOutput.setStyle(this.style);
			if (this.message==null) {this.textOutput.clear();return;}
			
			//if the log is getting longer than 16kB long clear it
			if (this.textOutput.getText().length()>16*1024) {this.textOutput.clear();}
									
			//append the text to the console
			this.textOutput.appendText(this.message);
		}	
	}
	
	
	/**
	 * Merges two stop signals into the progress predicate given to scripts: the editor's cancel
	 * flag and the main progress controller's answer.
	 */
	static class MergedProgressSignals implements DoublePredicate {
		private final ScriptEditor.CallbackImpl owner;
		private MergedProgressSignals(ScriptEditor.CallbackImpl owner) {
			this.owner = owner;
		}
		@Override public boolean test(double fraction) {
			//signal cancel if user hit stop button on console
			if (owner.parent.lastCommandline.userCanceled()) {
				return false;
			}
			//periodically signal to progress indicator to update bar
			boolean shouldContinue = owner.parent.application.controller_Main.getProgress().test(fraction);
			if (!shouldContinue) {return false;}
			//otherwise keep going
			return true;
		}
	};
	
	//Console messages are printed to the output area
	static class CallbackImpl_Feedback implements Predicate<Object> {
		/**
		 * Lets running scripts print plain console text through the editor's printToConsole.
		 */
		private final ScriptEditor.CallbackImpl owner;
		CallbackImpl_Feedback(ScriptEditor.CallbackImpl owner) {
			this.owner = owner;
		}
		@Override
		public boolean test(Object message) {
			//print to console
			owner.printToConsole(message,false,PrintConsoleState.NONE);
			return true;
		}
	};
	
	/**
	 * Errors passed here go through feedback, so they print in the NONE style, not the ERROR style
	 * used by onCommandError.
	 */
	static class CallbackImpl_Error implements Consumer<Throwable> {
		private final ScriptEditor.CallbackImpl owner;
		CallbackImpl_Error(ScriptEditor.CallbackImpl owner) {
			this.owner = owner;
		}
		@Override
		public void accept(Throwable e) {
			owner.feedback.test(e);
		}
	};
	
	/**
	 * Implements CommandCallback for the script editor
	 */
	static class CallbackImpl implements GCFMExecutable.CommandCallback {
		private final ScriptEditor parent;
		
		private final ScriptEditor.MergedProgressSignals progress;
		private final ScriptEditor.CallbackImpl_Feedback feedback;
		private final ScriptEditor.CallbackImpl_Error    onError;

		/**
		 * The three adapters are created once and returned by the getters on every call.
		 */
		private CallbackImpl(ScriptEditor parent) {
			this.parent   = parent;
			this.progress = new MergedProgressSignals(this); 
			this.feedback = new CallbackImpl_Feedback(this);
			this.onError  = new CallbackImpl_Error(this);
		}
		
		@Override
		public DoublePredicate getProgress() {return this.progress;}

		@Override
		public Predicate<Object> getFeedback() {return this.feedback;}
		
		@Override
		public Consumer<Throwable> getErrorConsumer() {
			return this.onError;
		}
		
		/**
		 * Files are also recorded in the message log, Throwables raise the error count, and
		 * Strings are trimmed, with blank ones dropped. A null or blank message returns inside the
		 * try and skips the cancel check; other failures are swallowed before the check runs.
		 */
		private void printToConsole(Object message,boolean isSystemOrScript,PrintConsoleState state) throws UserTerminatedException {
			try {
				if (message==null) {return;}//do nothing
				if (message instanceof File) {this.parent.application.messageLog.info(message);	} //store the filename in history
				if (message instanceof Throwable) {this.parent.addErrorCount();} //add to error count
				if (message instanceof String) {
					String m = message.toString().trim();
					if (m.length()==0) {return;}
					//append the text
					message = m;
				}
				this.parent.runLaterTextOutput(message,isSystemOrScript,state);
			} catch (Exception e) {
				//do nothing
			}
			//throw UserTerminatedException if user canceled
			if (this.parent.lastCommandline.userCanceled()) {
				throw new UserTerminatedException();
			}
		}
		
		@Override
		public void onCommandStart(GCFMExecutable executable, int sequenceID, String cmdID) throws UserTerminatedException {
			//update the display
			this.parent.loadDisplay(new DisplayHTMLExecutable(this.parent,sequenceID,executable));
			// The display is refreshed for the starting command before the cancel check, so the
			// last command shown is the one that was stopped.
			if (this.parent.lastCommandline.userCanceled()) {throw new UserTerminatedException();}
		}

		@Override
		public void onCommandComplete(GCFMExecutable exe,int sequenceID,String cmdID,Object response) throws UserTerminatedException {
		}

		@Override
		public void onCommandError(GCFMExecutable exe, int sequenceID,String cmdID, Throwable ex) throws UserTerminatedException {
			// The exception is printed in full, then only the message of its direct cause; a cause
			// with a null message prints nothing further.
			printToConsole(ex,true,PrintConsoleState.ERROR);
			if (ex.getCause()!=null) {
				ex = ex.getCause();
				printToConsole(ex.getMessage(),true,PrintConsoleState.ERROR);
			}			
		}
		
		@Override
		public void clearConsole() {
			// A null message makes ConsolePrintRunner clear the console.
			this.parent.runLaterTextOutput(null,true,PrintConsoleState.NONE);
		}
	}
	
	/**
	 * run is final so every display type loads its content the same way; failures while building
	 * or loading the HTML are swallowed.
	 */
	private static abstract class DisplayHTML implements Runnable {
		
		protected final ScriptEditor parent;
		
		public DisplayHTML(ScriptEditor se) {
			this.parent = se;
		}
		
		public abstract String getContent();
		
		@Override public final void run() {
			try {
				String content = this.getContent();
				parent.webScript.getEngine().loadContent(content);
			} catch (Exception e) {
			}
		}	
	}
	
	private static class DisplayHTMLContent extends DisplayHTML {
		public DisplayHTMLContent(ScriptEditor se) {
			super(se);
		}
		
		/**
		 * A null value still adds the newline.
		 */
		public void appendLine(String value) {
			if (value!=null) {
				this.content.append(value);
			}
			content.append("\n");
		}
		
		/**
		 * Public so that htmlDisplay can append styles and sections directly.
		 */
		public final StringBuilder content = new StringBuilder();
		
		@Override public String getContent() {
			return this.content.toString();
		}	
	}
	
	
	/**
	 * sequenceID -1 is passed after loading and the running command's ID during a run, so the same
	 * script renders for each step.
	 */
	private static class DisplayHTMLExecutable extends DisplayHTML {
		private final GCFMExecutable executable;
		private final int sequenceID;
		public DisplayHTMLExecutable(ScriptEditor se,int sequenceID,GCFMExecutable executable) {
			super(se);
			this.sequenceID = sequenceID;
			this.executable = executable;
		}
		@Override public String getContent() {
			return parent.htmlDisplay.toHTML(executable,this.sequenceID);
		}
	}
	
	private static class DisplayNothing extends DisplayHTML {
		final String message;
		
		public DisplayNothing(ScriptEditor se,String text) {
			super(se);
			this.message = text;
		}
		
		@Override public String getContent() {
			// The text is inserted into the body as is, without escaping.
			return "<html><body>" + this.message + "</body></html>";
		}	
	}
	
	
	
	/**
	 * The runnable used to run the script
	 */
	static class ScriptRunner implements Runnable {
		
		private final ScriptEditor editor;		
		/**
		 * This is the object held in lastCommandline when the run began, so ShowRuntime and the
		 * cancel checks see the same timer and flag.
		 */
		private final ScriptEditorCommandLine src;
		
		private ScriptRunner(ScriptEditor caller,ScriptEditorCommandLine line) {
			this.editor = caller;
			this.src = line;
		}
		
		/**
		 * Holds the outcome, reused for the summary, file reload, log and the follow-up script.
		 */
		GCFMExecutable.ExecutionCompletionStateData completed = null;
		
		/**
		 * The number of miliseconds the script took to run
		 */
		private long getRuntimeMSecs() {
			// Reads the same duration ShowRuntime displays.
			return this.src.getDuration();
		}

		@Override
		public void run() {
			//reset the timer and begin the progress runner
			this.src.setUserStarted();
			this.completed = null;
			try {
				//run the script				
				try {
					// Outcomes: a script already running gives invalid, a user cancel gives user,
					// any other failure gives cmderror, which is also reported to the application
					// and console; a cancel raised while printing that failure turns it into user.
					this.completed = editor.application.scriptRunner.execute(this.src.currentExecutable());
				} catch (GCFMScriptInterpreter.AlreadyRunningScript ars) {
					this.completed = new GCFMExecutable.ExecutionCompletionStateData(ExecutionCompletionState.invalid);	    				
				} catch (UserTerminatedException ute) {
					this.completed = new GCFMExecutable.ExecutionCompletionStateData(ExecutionCompletionState.user);
				} catch (Throwable failure) {
					this.completed = new GCFMExecutable.ExecutionCompletionStateData(ExecutionCompletionState.cmderror);
					editor.application.handleException(failure,this.src);
					try{
						this.editor.callback.printToConsole(failure,true,PrintConsoleState.ERROR);
					} catch (UserTerminatedException ute) {
						this.completed = new GCFMExecutable.ExecutionCompletionStateData(ExecutionCompletionState.user);					
					}
				}	    				
				//show a message indicating what happened including run time
				if (this.completed.terminated != ExecutionCompletionState.normal) {
					//there was an error
					this.editor.runLaterTextOutput(this.completed.terminated.name(),true,PrintConsoleState.ERROR);
				} else {
					//success
					final StringBuilder response = new StringBuilder("Successfully completed");
					// Example: 725 seconds is above 600, giving "after 12 minutes" by integer
					// division; 45 seconds gives "after 45 seconds"; 10 seconds or less adds
					// nothing.
					long seconds = this.src.getDurationSecs();
					if (seconds>10*60) {
						response.append(" after " + seconds/60 + " minutes");
					} else if (seconds>10) {
						response.append(" after " + seconds + " seconds");
					}
	    			try {
						this.editor.callback.printToConsole(response.toString(),true,PrintConsoleState.OK);
					} catch (UserTerminatedException e) {} 
				}	    				
			} finally {
				//communicate with user interface thread to reset controls
				ScriptCompleted r = new ScriptCompleted(editor);
	    		// The script context can ask for project files to be reloaded once the controls
	    		// are reset.
	    		if (this.completed!=null && this.completed.context.getFlag_ReloadFiles()) {r.reloadFiles=true;}
	    		// Posted from finally so the controls are re-enabled whatever happened; the END
	    		// line is written after this is posted.
	    		GCFileManager.runLater.accept(r);
	    		//update the log file
				this.editor.scriptLog.finish(this.completed);
			}
			// A script can produce another script as text; it is saved to a new temp JSON file,
			// and ShowNewScriptLoaded is posted after ScriptCompleted, whose run clears the input
			// box.
			if(this.completed.context!=null && this.completed.context.getFlag_LoadScript()!=null) {
				//the script generated a different script that should be loaded
				File newScriptFile = this.editor.application.getCurrentProject().getTempDir().newFile("json");
				try {
					//save the script to temp directory
					CopyUtils.copyStringToFile(this.completed.context.getFlag_LoadScript(), newScriptFile);
					//communicate with user interface thread to display the new file
					ScriptEditor.ShowNewScriptLoaded r = new ScriptEditor.ShowNewScriptLoaded(this.editor,newScriptFile);
		    		GCFileManager.runLater.accept(r);					
				} catch (Exception th2) {
					//unexpected error loading new file
	    			try {this.editor.callback.printToConsole(th2, true, PrintConsoleState.ERROR);
					} catch (Exception e) {};
				}
			}
		}
	}
	
	//tell user interface we're loading a different script
	static class ShowNewScriptLoaded implements Runnable {
		/**
		 * Carries the generated script's path from the runner thread to the UI.
		 */
		private final ScriptEditor editor;
		private final File newScriptFile;
		private ShowNewScriptLoaded(ScriptEditor editor,File newScriptFile) {
			this.editor = editor;
			this.newScriptFile = newScriptFile;
		}
		@Override
		public void run() {
			// The path is only placed in the input box: pressing Run loads it through handleOK,
			// and a second Run runs it.
			this.editor.txtInput.setValue(this.newScriptFile.getAbsolutePath());
			try {
				this.editor.callback.getFeedback().test("This produced another script. Press Run to load it");
			} catch (UserTerminatedException e) {}
		}		
	}
	
	/**
	 * tell user interface that script has ended
	 */
	static class ScriptCompleted implements Runnable {
		/**
		 * Set by ScriptRunner from the context's reload flag before posting.
		 */
		public boolean reloadFiles;
		private ScriptEditor editor;
		
		private ScriptCompleted(ScriptEditor editor) {
			this.editor = editor;
		}
		@Override
		public void run() {
			// Clearing the input makes a later empty Run rerun the loaded script.
			this.editor.txtInput.setValue(null);
			this.editor.setControlsOnEndScript();
			//reload files from disk (some files may have changed on disk)
			if (this.reloadFiles) {
				try {this.editor.application.reloadFiles(true,false);
				} catch (Exception ex) {
					this.editor.application.handleException(ex,"Reloading files");
				}
			}			
		}		
	}
	
	/**
	 * Called when import JSON script object from cloud
	 */
	static class LoadScriptFromSharing implements BiConsumer<DocumentWrapper,SharingClient> {
		/**
		 * Saves the chosen shared document into the script directory and loads it by its ID.
		 */
		private final ScriptEditor parent;
		
		LoadScriptFromSharing(ScriptEditor parent) {this.parent = parent;}

		@Override
		public void accept(DocumentWrapper doc, SharingClient client) {
			// Nothing is stored if the current script directory does not exist.
			File d = this.parent.getScriptDir();
			if (!d.exists()) return;
			// The document is saved as "<id>.json" in the directory root, the loose format that
			// migratePackages moves into a package.
			File localStorage = new File(d,doc.getID() + ".json");
			try {
				client.getDoc(doc.getID(),localStorage);
				try {
					// The file is deleted only if loadCommandLine throws; errors it records in
					// result.error leave the file in place.
					this.parent.loadCommandLine(doc.getID());
				} catch (Exception e) {
					//Parse of script failed, don't keep file, it's corrupt
					localStorage.delete();
					throw e;
				}
			} catch (Exception ex) {
				this.parent.application.handleException(ex,"Store shared script");
			}
		}
		
	}
	
	/**
	 * Each line is the current time in milliseconds, a space, then an OPEN, START or END record.
	 */
	static class ScriptLog {
		private final File file;
		
		public ScriptLog(File logFile) {
			this.file = logFile;
			this.writeLine("OPEN " + GCFReaderApplication.VERSION);
		}
		
		public void start(ScriptEditorCommandLine line) {
			// Relies on ScriptEditorCommandLine's toString to describe the entry.
			this.writeLine("START " + line.toString());
		}
		
		public void finish(GCFMExecutable.ExecutionCompletionStateData value) {
			// Relies on the completion data's toString to record how the run ended.
			this.writeLine("END " + value.toString());
		}
		
		private void writeLine(String value) {
			try {
				// Opens the file in append mode for each line and closes it at once, so every line
				// is flushed; write failures are dropped silently.
				PrintWriter out = new PrintWriter(new FileWriter(file,true));
				try {
					out.print(System.currentTimeMillis());
					out.print(' ');
					out.println(value);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				return;
			}
		}
	}
}
