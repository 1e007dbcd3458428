/*
 * Gives the rest of the program one place to ask for platform-specific paths, helper executables
 * and desktop actions, with subclasses filling in the abstract locators for each operating system.
 * init must run first: it stores the projects root, OS type and configuration and builds the
 * external browser, and computeDiskSpace, wlf and config-reading getters depend on that state. The
 * path helpers build on getDataStorePath, so plugin and project folders move with it. The exec
 * overloads start child processes and hand them to wait, which streams their output to an optional
 * callback until a marker line, process exit or a one-minute timeout.
 */
package solvedex.filemanager;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.config.WebLocalFiles;
import solvedex.gcfreader.pdf.wkhtmltopdf;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;

import java.awt.Desktop;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

public abstract class GCFileManagerFileSystem implements CoordinateObject {

	private File projects;
	
	public OSType osType;
	
	protected GCFReaderConfiguration config;
	
	private SystemTray tray;
	
	private TrayIcon trayIcon;

	private TrayClickedAction trayClickAction;

	public GCFMExternalBrowser externalBrowser;
	
	protected WebLocalFiles wlf() {
		return config.webLocalFiles;
	}
	
	/**
	 * Final, so every subclass is set up the same way; the browser factory is called last, after
	 * config is stored, so an overriding newExternalBrowser can already read it.
	 */
	public final void init(File projectsRt, OSType os, GCFReaderConfiguration config) {
		this.projects = projectsRt;
		this.osType = os;
		this.config = config;
		this.externalBrowser = newExternalBrowser();
	}
	
	/**
	 * Reads the store of the projects field exactly as init set it; unlike getProjectsRoot there
	 * is no fallback, so init must have received a non-null root or getAbsolutePath throws a
	 * NullPointerException.
	 */
	public DiskSpace computeDiskSpace() throws IOException {
		return new DiskSpace (projects.getAbsolutePath()) ;		
	}

	public abstract File getLicenseManager();

	public abstract File getDataStorePath();


	/**
	 * Snapshot of one file store's capacity taken in the constructor; the fields never refresh.
	 */
	public static class DiskSpace {
		public final long totalSpace;
		public final long usableSpace;
		
		public double getFractionFull() {
			return 1.0 - ((double)usableSpace / (double)totalSpace);
		}
		
		/**
		 * Truncates toward zero: total 500 and usable 125 give fraction 0.75 and 75; usable 1 of
		 * 1000 gives 0.999 and 99.
		 */
		public int getPercentFull() {
			return (int) (100.0 * getFractionFull());
		}
		
		public DiskSpace(String location) throws IOException {
			Path path = Paths.get(location);

			FileStore store = Files.getFileStore(path);
			totalSpace = store.getTotalSpace();
			usableSpace = store.getUsableSpace();
		}	
	}

	public File getUserDownloads() {
		return new File(GCFReaderConfiguration.getUserDir(), "Downloads");
	}

	public final File getConfigFile() {
		return new File(getDataStorePath(), "config.properties");
	}

	public boolean hasTouchScreen() {
		return Platform.isSupported(ConditionalFeature.INPUT_TOUCH)
		|| Platform.isSupported(ConditionalFeature.INPUT_MULTITOUCH)
		|| Platform.isSupported(ConditionalFeature.VIRTUAL_KEYBOARD)
		;
	}

	/**
	 * Final template: subclasses fill the coordinate through doSetCoordinates, and any exception
	 * they throw goes to GCThrowException.RuntimeException instead of propagating as checked; the
	 * default hook leaves the new coordinate untouched.
	 */
	@Override
	public final LatLongCoordinate getCoordinate() {
		LatLongCoordinate result = new LatLongCoordinate();
		try {
			doSetCoordinates(result);
		}catch(Exception e) {
			GCThrowException.RuntimeException(e);
		}
		return result;
	}
	
	protected void doSetCoordinates(LatLongCoordinate result) throws Exception {
		
	}
	
	/**
	 * true selects the JavaFX virtual keyboard and false the native one; touch support is switched
	 * on either way.
	 */
	protected void setUseTouchKeyboard(boolean javafx_or_native) {
		System.setProperty("com.sun.javafx.touch", "true");
	    System.setProperty("com.sun.javafx.virtualKeyboard", javafx_or_native ? "javafx" : "native");
	}
	
	public boolean useSystemMenu() {
		return false;
	}
	
	/**
	 * Resolves bin under the canonical working directory; if canonicalisation throws, the relative
	 * "." path is kept.
	 */
	protected File getBinDir() {
		File currentDir = new File(".");
    	try {
    		currentDir = currentDir.getCanonicalFile();
    	}catch (Exception e) {}    	
    	return new File(currentDir, "bin");
    }
	
	public abstract wkhtmltopdf getHtml2Pdf() throws Exception;
	
	public abstract File getFFMPEG();
	
	public abstract File getEXIFTOOL();
	
	public abstract File getSeleniumChromeDriver();
	
	public final File getPluginsRoot() {
		return new File(getDataStorePath(), "plugins");
	}
	
	public final File getPluginDir(String pluginID) {
		return new File(getPluginsRoot(), pluginID);
	}
	
	/**
	 * Falls back to a projects folder under the data store when init received a null root.
	 */
	public final File getProjectsRoot() {
		return (projects != null) ? projects : new File(getDataStorePath(), "projects");
	}

	/**
	 * Example: project 42 and plugin "ocr" give <projects root>/42/downloads/plugin_ocr; nothing
	 * is created on disk.
	 */
	public final File getPluginDataDir(long projectID, String pluginID) {
		File projectDir = new File(getProjectsRoot(), Long.toString(projectID));
		File downloads = new File(projectDir, "downloads");
		return new File(downloads, "plugin_" + pluginID);
	}
	
	public abstract void showFileInExplorer(File f) throws Exception;

	public abstract void showFileInNotepad(File f) throws Exception;

	public String getSerialNumber() throws Exception {
		return null;
	}

	public String getWhichExecutable(String command)  throws Exception {
		return null;
	}
	
	/**
	 * One listener stays on the tray icon; its action is swapped per message, so only the most
	 * recent callback runs on a click.
	 */
	private static class TrayClickedAction implements ActionListener {
		private Consumer<Object> action;
		@Override
		public void actionPerformed(ActionEvent e) {
			if (action != null) {
				action.accept(e.getSource());
			}
		}
		
	}

	/**
	 * The tray and icon are built lazily on the first supported call, so the image is used only
	 * then and later images are ignored. When the system tray is unsupported the call returns
	 * quietly and the check repeats next time.
	 */
	public void showSystemTrayMessage(Image image, String title, String body, Consumer <Object> onTrackClicked)  throws Exception {
		
		if (this.tray == null) {
			if (!SystemTray.isSupported()) {
				return;
			}
			this.tray = SystemTray.getSystemTray();
			java.awt.Image image2 = SwingFXUtils.fromFXImage(image, null);
			this.trayIcon = new TrayIcon(image2);
			tray.add(trayIcon);
			this.trayClickAction = new TrayClickedAction();
			this.trayIcon.addActionListener(trayClickAction);
		}
		trayClickAction.action = onTrackClicked;
		trayIcon.displayMessage(title, body, TrayIcon.MessageType.INFO);
	}
	
	/**
	 * Returns false for null, missing files or no desktop support; otherwise true, even when
	 * opening failed and the notepad fallback ran instead.
	 */
	public boolean execFile(File path) throws Exception {
		if (path == null) {
			return false;
		}
		if (!path.exists()) {
			return false;
		}
        if (Desktop.isDesktopSupported()) {
        	try {
                Desktop.getDesktop().open(path);
        	} catch (Exception ex) {
                showFileInNotepad(path);
        	}
            return true;
        }
        return false;		
	}

	protected GCFMExternalBrowser newExternalBrowser() {
		return new GCFMExternalBrowser();
	}

	/**
	 * Runs the executable directly with params appended and does not wait; e.g. params {"-a","b"}
	 * give a three-element array with the absolute exe path first. Returns null when the path is
	 * null or the file does not exist.
	 */
	Process exec(String exepath, String[] params) throws IOException {
		if (exepath == null) {
			return null;
		}
		File exe = new File(exepath);
		if (!exe.exists()) {
			return null;
		}
		String[] cmdarray;
		if (params == null) {
			cmdarray = new String[] {exe.getAbsolutePath()};
		}else {
			cmdarray = new String[params.length +1];
			cmdarray[0] = exe.getAbsolutePath();
			System.arraycopy(params, 0, cmdarray, 1, params.length);
		}
		return Runtime.getRuntime().exec(cmdarray);	
	}

	protected final boolean exec(ProcessBuilder builder) throws Exception {
		Process process = builder.start();
		return wait(process, null, null);
	}	
	
    // Reads the process output until lookForOutput appears, the process exits or the timeout passes
    protected final boolean wait(Process p, String lookForOutput, Consumer<String> callback) throws IOException, InterruptedException {
    	// The timeout is 60000 ms from the start of the call; a null marker is replaced by
    	// NO_OUTPUT, so the result is true only if some output line contains that text and
    	// otherwise false on exit or timeout.
    	final int WAIT = 60000;
    	final String NO_OUTPUT = "MXLPLX!";
    	long SLEEP_DELAY = 2000;
		if (lookForOutput == null) {
    		lookForOutput= NO_OUTPUT;
    	}
    	String lastOutput = null;
	    long startTime = System.currentTimeMillis();
	    boolean foundOutput = false;
		BufferedReader in_normal =  new BufferedReader(new InputStreamReader(p.getInputStream()));
		BufferedReader in_error =   new BufferedReader(new InputStreamReader(p.getErrorStream()));
	    try {
		    while (!foundOutput) {
		        if (System.currentTimeMillis() - startTime > WAIT) {
		        	return false;
		        }
		        // Drains every line already buffered on either stream, preferring stdout, and
		        // passes each to the callback before testing it for the marker.
		        while (in_normal.ready() || in_error.ready()) {
		        	if (in_normal.ready()) {
		        		lastOutput = in_normal.readLine();
		        	}else if (in_error.ready()) {
		        		lastOutput = in_error.readLine();
		        	}
		        	// readLine gives null at end of stream; that read is skipped and the ready
		        	// checks decide whether to go on.
		        	if (lastOutput == null){
		        		continue;
		        	}
		        	if (callback != null) {
		        		callback.accept(lastOutput);
		        	}
		        	if (lastOutput.indexOf(lookForOutput)>-1) {
		        		foundOutput = true;
		                break;
		        	}
		        }
		        if (!foundOutput) {
		        	try {
		        		// exitValue throws while the process still runs, which is caught so the
		        		// loop continues; if it returns, the process ended without the marker and
		        		// the result is false.
		        		int exitValue = p.exitValue();
		        		return false;
		        	}catch (Exception ex) {}
		        	// Sleeps 2000 ms between polls only for a real marker, so a one-minute wait
		        	// spans about 30 polls; with NO_OUTPUT the loop polls again at once.
		        	if (!lookForOutput.equals(NO_OUTPUT)){
		        		Thread.sleep(SLEEP_DELAY);
		        	}
		        } 
		    }
	    }finally {
	    	// Both readers are closed on every exit path, which also closes the process streams.
	    	in_normal.close();
	    	in_error.close();
	    }
	    return true;
    }
    
    /**
     * Runtime.exec splits the single command string on whitespace; each output line reaches the
     * callback, which is how the which, where and wmic lookups collect their answer.
     */
    protected final boolean exec(String cmd, File dir, Consumer <String> callback) throws Exception {
    	Process process = Runtime.getRuntime().exec(cmd, null, dir);
		return wait(process, null, callback);
    }

    public final boolean exec(String[] cmdArray, File dir) throws Exception {
    	Process process = Runtime.getRuntime().exec(cmdArray, null, dir);
		return wait(process, null, null);
    }

    protected final boolean exec(String cmd) throws Exception {
    	Process process = Runtime.getRuntime().exec(cmd);
		return wait(process, null, null);
    }
    
    /**
     * Default writes nothing and returns null; subclasses return the script they wrote.
     */
    public File printRestartCommand(File configDir, File batDir) throws IOException {
    	return null;
    }
}
