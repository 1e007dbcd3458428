/*
 * Supplies Linux locations: data under a fixed folder in the home directory, and helper tools
 * searched first in a relative bin folder, then in /usr/bin. It turns on the system menu, disables
 * tray messages and coordinate lookup with empty overrides, and resolves commands with which.
 */
package solvedex.filemanager;

import solvedex.domod.SingleStringConsumer;
import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.gcfreader.pdf.wkhtmltopdf;
import solvedex.traffic.formats.LatLongCoordinate;

import java.awt.Desktop;
import java.io.File;
import java.util.function.Consumer;

import javafx.scene.image.Image;

public class GCFileManagerFileSystem_Unix extends GCFileManagerFileSystem {
	
	@Override
	public File getLicenseManager() {
		return null;
	}
	

	@Override
	public boolean useSystemMenu() {
		return true;
	}


	@Override
	public File getDataStorePath() {
        File rootDir = GCFReaderConfiguration.getUserHomeDir();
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
		String command = "open -e \"" + f.getAbsolutePath() + "\"";
		Runtime.getRuntime().exec(command);
	}

	@Override
	protected GCFMExternalBrowser newExternalBrowser() {
		return new UnixExternalBrowser();
	}
	
	/**
	 * Also used by the macOS subclass. Tries the base browser first, then /usr/bin/firefox in a
	 * new window; returns false only when both fail, and does not wait for the launched process.
	 */
	static class UnixExternalBrowser extends GCFMExternalBrowser {
		@Override
		public boolean show(String url) throws Exception {
			if (super.show(url)) {
				return true;
			}
			File f = new File("/usr/bin/firefox");
			if (!f.exists()) {
    			return false;
    		}
    	    Runtime runtime = Runtime.getRuntime();
    	    runtime.exec(new String[] {f.getAbsolutePath(), "-new-window", url});
    	    return true;
		}
	}
	
	/**
	 * Relative, not canonical, so getHtml2Pdf removes the "./" segment from the absolute path.
	 */
	protected File getBinDir() {
		File currentDir = new File(".");
		return new File(currentDir, "bin");
    }
	
	@Override
	public wkhtmltopdf getHtml2Pdf() throws Exception {		
		File exe = new File(getBinDir(), "wkhtmltopdf");
		boolean isExec = true;
		if (!exe.canExecute()) {
			isExec = exe.setExecutable(true);
		}
		return new wkhtmltopdf (exe.getAbsolutePath().replace("./", ""));
	}


	/**
	 * Search order is bin, then the configured debug directory, then /usr/bin/ffmpeg, which is
	 * returned even when absent, so this never yields null.
	 */
	@Override
	public File getFFMPEG() {
		File result = new File(getBinDir(), "ffmpeg");
		if (result.exists()) {
			return result;
		}
		if (super.config.debug.FFMPEGInstallDir != null) {
			result = new File(super.config.debug.FFMPEGInstallDir, "ffmpeg");
			if (result.exists()) {
				return result;
			}
		}
		result = new File("/usr/bin/ffmpeg");
		return result;
	}

	@Override
	public File getEXIFTOOL() {
		// Unlike getFFMPEG, returns null when neither location has the tool.
		File result = new File(getBinDir(), "exiftool");
		if (result.exists()) {
			return result;
		}
		result = new File("/usr/bin/exiftool");
		if (result.exists()) {
			return result;
		}
		return null;
	}

	@Override
	public String getWhichExecutable(String command)  throws Exception {
		// exec feeds each line printed by which to the consumer, whose toString becomes the
		// answer; the call returns only after which exits or the one-minute timeout.
		Consumer <String> r = new SingleStringConsumer();
		super.exec("which " + command, null, r);
		return r.toString();
	}

	@Override
	public File getSeleniumChromeDriver() {
		// Same bin-then-/usr/bin order as getEXIFTOOL, with null when neither exists.
		File result = new File(getBinDir(), "chromedriver");
		if (result.exists()) {
			return result;
		}
		result = new File("/usr/bin/chromedriver");
		if (result.exists()) {
			return result;
		}
		return null;
	}

	@Override
	public void showSystemTrayMessage(Image image, String title, String body, Consumer onTrackClicked) throws Exception {
		
	}


	@Override
	protected void doSetCoordinates(LatLongCoordinate result) throws Exception {
	}
}
