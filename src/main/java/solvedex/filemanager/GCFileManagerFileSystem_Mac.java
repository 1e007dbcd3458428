/*
 * Supplies macOS locations: data under the user's Library application-support folder when it
 * exists, helper tools from a bin folder relative to the working directory, and file display
 * through Desktop and the open command. Tray messages and coordinate lookup are turned off by
 * empty overrides, and the browser comes from the Unix variant.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.pdf.wkhtmltopdf;
import solvedex.traffic.formats.LatLongCoordinate;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.image.Image;

public class GCFileManagerFileSystem_Mac  extends GCFileManagerFileSystem {

	public GCFileManagerFileSystem_Mac() {
		System.setProperty("-Xdock:name", "GC File Manager");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "GC File Manager");
	}
	
	@Override
	public File getLicenseManager() {
		return null;
	}

	@Override
	public File getDataStorePath() {
        // Prefers the existing Library folder; otherwise returns the home-relative fallback
        // without checking or creating it.
        File rootDir = GCFReaderConfiguration.getUserHomeDir();
		File APPDATA_MAC = new File(rootDir, "Library/Application Support/SOLVEDEX File Manager");		
		if (APPDATA_MAC.exists()) {
			return APPDATA_MAC;
		}
				
		return new File(rootDir, "wellalin/trafficdata/gcfreader");
	}
	
	@Override
	public void showFileInExplorer(File f) throws Exception {
		if (f.isFile()) {
			Desktop.getDesktop().open(f.getParentFile());
		}else {
			Desktop.getDesktop().open(f);	
		}
	}

	@Override
	public void showFileInNotepad(File f) throws Exception {
		String[] command = new String[] {"open", "-e", f.getAbsolutePath()};
		Runtime.getRuntime().exec(command);
	}

	@Override
	protected GCFMExternalBrowser newExternalBrowser() {
		return new GCFileManagerFileSystem_Unix.UnixExternalBrowser();
	}
	
	/**
	 * Not canonicalised, unlike the base version, so the absolute path keeps a "./" segment that
	 * getHtml2Pdf strips.
	 */
	protected File getBinDir() {
		File currentDir = new File(".");
		return new File(currentDir, "bin");
    }
	
	/**
	 * Tries to set the executable bit when missing; e.g. /Users/u/app/./bin/wkhtmltopdf becomes
	 * /Users/u/app/bin/wkhtmltopdf.
	 */
	@Override
	public wkhtmltopdf getHtml2Pdf() throws Exception {		
		File exe = new File(getBinDir(), "wkhtmltopdf");
		boolean isExec = true;
		if (!exe.canExecute()) {
			isExec = exe.setExecutable(true);
		}
		return new wkhtmltopdf (exe.getAbsolutePath().replace("./", ""));
	}

	@Override
	public  File getFFMPEG() {
		// The configured debug directory wins only if ffmpeg exists there; the bin path is
		// returned without an existence check.
		if (super.config.debug.FFMPEGInstallDir != null) {
			File result = new File(super.config.debug.FFMPEGInstallDir, "ffmpeg");
			if (result.exists()) {
				return result;
			}
		}		
		return new File(getBinDir(), "ffmpeg");
	}

	@Override
	public File getEXIFTOOL() {
		return new File(getBinDir(), "exiftool");
	}

	@Override
	public File getSeleniumChromeDriver() {
		return new File(getBinDir(), "chromedriver");
	}

	/**
	 * Empty override, so no tray icon is ever created on macOS.
	 */
	@Override
	public void showSystemTrayMessage(Image image, String title, String body, Consumer onTrackClicked) throws Exception {

	}

	@Override
	protected void doSetCoordinates(LatLongCoordinate result) throws Exception {
	}
	
	/**
	 * Writes a shell script that waits five seconds and then reopens the application by name, and
	 * marks it executable so it can be launched directly.
	 */
	public File printRestartCommand(File configDir, File batDir) throws IOException {
		File batFile = new File(batDir, "gcfilemanager_restart.sh");
		List<String> lines = new ArrayList<>();
		lines.add("echo \"Restarting - standby\"");
		lines.add("sleep 5");
		lines.add("open -a \"SOLVEDEX File Manager\"");
		CopyUtils.storeStrings(lines, batFile);
		batFile.setExecutable(true);
		return batFile;
	}

}
