/*
 * Wraps one line typed into the script editor, either a file path or a command, and classifies it
 * with ScriptEditor.TypeOfCommandLineEntry.figureOut. The constructor resolves that line to a
 * source file. Run state lives in startTime and userCanceled: setUserStarted stamps the start, and
 * from then on isRunning and getDuration report elapsed time. canLoad requires an existing
 * resolved file and no recorded error. canRun additionally needs an executable supplied later
 * through setExecutable.
 */
package solvedex.filemanager;

import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.ScriptPackage;
import solvedex.filemanager.scripts.ScriptPackageLoader;

import java.io.File;

public class ScriptEditorCommandLine
{
	File srcFile;
	public final ScriptEditor.TypeOfCommandLineEntry entryType;
	Throwable error;

	private String charSet;
	private GCFMExecutable currentExecutable;
	public final String currentLine;
	
	/**
	 * The no-argument form yields an entry of type none with no file, so canLoad and canRun both
	 * report false for it.
	 */
	ScriptEditorCommandLine()
	{
		srcFile = null;
		currentLine = null;
		entryType = ScriptEditor.TypeOfCommandLineEntry.none;
	}
	
	ScriptEditorCommandLine(String path_or_command, File scriptDir)
	{
		currentLine = path_or_command;
		entryType = ScriptEditor.TypeOfCommandLineEntry.figureOut(currentLine, scriptDir);
		File srcFileOut = null;

		switch(entryType)
		{
		// External files and inline command files both use the typed line itself as the file path.
		case externalfile:
			srcFileOut = new File(currentLine);
			break ;
		case inlinecommandfile:
			srcFileOut = new File(currentLine);
			break ;
		// For a registered package, the source is the package's main file, which
		// ScriptPackageLoader looks up inside scriptDir from the command text.
		case registeredpackage:
			ScriptPackageLoader packageLoader = new ScriptPackageLoader(scriptDir);
			ScriptPackage pkg = packageLoader.getPackageFromCommand(currentLine);
			srcFileOut = pkg.main ;
			break ;
		default:
			break ;
		}
		
		this.srcFile = srcFileOut;
	}

	/**
	 * startTime stays 0 until setUserStarted, so isRunning is false and getDuration returns 0
	 * before then. Nothing in this class clears it afterwards. Example: started at 10000 ms and
	 * read at 12500 ms gives 2500, which getDurationSecs truncates to 2.
	 */
	private long startTime;
	public long getDuration()
	{
		if (this.isRunning()) {
			return System.currentTimeMillis() - startTime ;
		}
		return 0 ;
	}
	
	public long getDurationSecs()
	{
		return getDuration() / 1000;
	}
	
	public boolean isRunning() { return this.startTime > 0; }
	
	private boolean userCanceled = false;
	public boolean userCanceled() { return this.userCanceled; }
	public void setUserCanceled() { this.userCanceled = true; }
	public void setUserClearedCancel() { this.userCanceled = false ; }
	/**
	 * Starting also clears any pending cancel, so a run cancelled earlier does not report as
	 * cancelled again.
	 */
	public void setUserStarted()
	{
		this.userCanceled = false;
		this.startTime = System.currentTimeMillis();
	}

	public GCFMExecutable currentExecutable()
	{
		return this.currentExecutable;
	}
	
	public void setExecutable(GCFMExecutable value) { this.currentExecutable = value ; }
	
	public boolean canRun()
	{
		if (!canLoad()) {return false;}
		return currentExecutable != null;
	}
	
	/**
	 * All four conditions must hold: no error, an entry type other than none, a resolved file, and
	 * that file present on disk.
	 */
	public boolean canLoad()
	{
		if (this.error != null)
			return false ;
		if (this.entryType == ScriptEditor.TypeOfCommandLineEntry.none)
			return false ;
		if (this.srcFile == null)
			return false ;
		if (!srcFile.exists())
			return false ;
		
		return true ;
	}
	
	@Override
	public String toString()
	{
		return currentLine;
	}

} ;
