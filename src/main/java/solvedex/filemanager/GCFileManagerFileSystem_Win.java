/*
 * Supplies Windows locations and platform lookups. Data lives under APPDATA with a fixed drive
 * path as fallback, helper executables come from bin or fixed install folders, and serial numbers
 * and executable paths are read by running wmic and where through the base exec and collecting
 * their output. The current position comes from copying a PowerShell script into bin, writing a
 * batch file that runs it into a properties file, running that batch and parsing the result.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.SingleStringConsumer;
import solvedex.gcfreader.pdf.wkhtmltopdf;
import solvedex.traffic.formats.LatLongCoordinate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

public class GCFileManagerFileSystem_Win extends GCFileManagerFileSystem {

	private File getBinExe(String fileName) {
		return new File(getBinDir(), fileName);
	}
	
	@Override
	public File getLicenseManager() {
		return getBinExe("solvedex_license.exe");
	}

	@Override
	public File getDataStorePath() {
		// Uses the APPDATA environment variable when set; the fallback path is not checked for
		// existence.
		String APPDATA_WIN = System.getenv("APPDATA");
		if (APPDATA_WIN != null) {
			return new File(APPDATA_WIN, "solvedex.filemanager.GCFileManager");
		}
		
		return new File("C:\\transmetric\\trafficdata\\gcfreader");
	}
	
	
	@Override
	public String getSerialNumber() throws Exception {
		// wmic prints a header word before the value; RemoveFromOutput deletes every occurrence of
		// that word from the collected text without trimming, so any whitespace the consumer kept
		// remains.
		Consumer <String> r = new RemoveFromOutput("SerialNumber");
		super.exec("wmic bios get serialnumber", null, r);
		return r.toString();
	}
	
	@Override
	public String getWhichExecutable(String command)  throws Exception {
		// where can list several matches, one per line, so only the first is returned.
		SingleStringConsumer r = new SingleStringConsumer ();
		super.exec("where " + command, null, r);
		return r.getFirstLine();
	}
	
    /**
     * Strips a fixed word from the collected text each time toString is called.
     */
    public static class RemoveFromOutput extends SingleStringConsumer {
    	private String removeStr;
    	
    	RemoveFromOutput(String remove) {
    		removeStr = remove;
    	}
    	
		@Override
		public String toString() {
			String r = super.toString();
			return r.replace(removeStr, "");
		}    	
    }
	
	@Override
	protected void doSetCoordinates(LatLongCoordinate result) throws Exception {
		// Order matters: the script is copied, the batch runner rewritten (which deletes old
		// output), then run, and only then is the output read. A missing output file leaves result
		// unchanged.
		File psFile = getBinExe("Get-MyCoordinates.ps1");
		PrintWriter out = new PrintWriter(psFile);
		try {
			// The script in bin is overwritten from the web-local template on each call.
			File f = wlf().getCBIncludes("Get-MyCoordinates.ps1");
			CopyUtils.copyAsText(f, out);
		}finally {
			out.close();
		};
		
		File bat = getBinExe("Get-MyCoordinates.bat");
		File output = getBinExe("currentlocation.properties");
		printPowerShell_BatRunner(bat, psFile, output);
		// Blocks until the batch exits or the one-minute timeout in wait; the return value is
		// ignored and only the output file matters.
		exec(bat.getCanonicalPath());
		if (output.exists()) {
			// An empty file is passed to GCThrowException as a failure whose message points at the
			// PowerShell execution policy.
			if (output.length() == 0) {
				GCThrowException.RuntimeException("No result found. Check Powershell ExecutionPolicy");
			}		

			List <String> lines = CopyUtils.loadStrings(output);
			for (String l : lines) {
				// Any line containing error or denied, in any letter case, is reported before
				// parsing.
				if (l.toLowerCase().contains("error") || l.toLowerCase().contains("denied")) {
					GCThrowException.RuntimeException(l);
				}
			}
			
			
			Properties p = CopyUtils.loadProperties(output);
			// Parse failures are swallowed: if latitude and longitude parse but altitude does not,
			// the position is kept without altitude; a missing latitude or longitude key leaves
			// result unchanged.
			try {
				result.setLatLng (Double.parseDouble(p.getProperty("latitude")), Double.parseDouble(p.getProperty("longitude")));
				result.altitude = Double.parseDouble(p.getProperty("altitude"));
			}catch (Exception e) {}
		}
	}
	
	
	public String getBaseBoardSerialNumber() throws Exception {
		Consumer <String> r = new RemoveFromOutput("SerialNumber");
		exec("wmic baseboard get SerialNumber", null, r);
		return r.toString();
	}
	
	
    private void printPowerShell_BatRunner(File batFile, File psFile, File output) throws Exception {
    	// Deleting the old output first keeps a previous run's result from being read if this run
    	// writes nothing.
    	output.delete();
    	batFile.delete();
		PrintWriter out = new PrintWriter(batFile);
    	try {
    		out.println("chcp 65001 > nul"); //utf8
    		// Both paths are quoted so folders with spaces work; the script's standard output is
    		// redirected into the properties file.
    		out.println("powershell.exe \"" + psFile.getCanonicalPath() + "\" > \"" + output.getCanonicalPath() + "\"");
    	}finally {
    		out.close();
    	}
    }


	@Override
	public void showFileInExplorer(File f) throws Exception {
		// explorer /select opens the parent folder with the file highlighted; a null file is
		// ignored.
		if (f==null) {
			return;
		}
        Runtime.getRuntime().exec("explorer.exe /select," + f.getAbsolutePath());
	}


	@Override
	public void showFileInNotepad(File f) throws Exception {
        Runtime.getRuntime().exec("notepad " + f.getAbsolutePath());
	}
	
	@Override
	public wkhtmltopdf getHtml2Pdf() throws Exception {
		
		// The base getBinDir is canonical, so a ".\" segment appears only if canonicalisation
		// failed; it is stripped here, with no existence check.
		File exe = new File(getBinDir(), "wkhtmltopdf.exe");
		return new wkhtmltopdf (exe.getAbsolutePath().replace(".\\", ""));
	}
	
	@Override
	public File getFFMPEG() {
		File result = null;
		// The debug directory wins only if ffmpeg.exe exists there; the bin path is returned
		// unchecked.
		if (super.config.debug.FFMPEGInstallDir != null) {
			result = new File(super.config.debug.FFMPEGInstallDir, "ffmpeg.exe");
			if (result.exists()) {
				return result;
			}
		}		
		return new File(getBinDir(), "ffmpeg.exe");
	}

	@Override
	public File getEXIFTOOL() {
		// A fixed install folder is preferred when present, otherwise bin, which is not checked.
		File result = new File("C:\\transmetric\\opt\\exiftool-13.04_64", "exiftool.exe");
		if (!result.exists()) {
			result = new File(getBinDir(), "exiftool.exe");
		}
		return result;
	}
	
	@Override
	public File getSeleniumChromeDriver() {
		// Same fixed-folder-then-bin order as getEXIFTOOL.
		File result = new File("C:\\transmetric\\opt\\selenium-java-4.10.0", "chromedriver.exe");
		if (!result.exists()) {
			result = new File(getBinDir(), "chromedriver.exe");
		}
		return result;
	}
	
    public File getExeFile(File configDir) {
		File result = new File(configDir, "../../../Local/SOLVEDEX File Manager/SOLVEDEX File Manager.exe");
		try {
			return result.getCanonicalFile();
		}catch (Exception e) {
			return result;
		}
    }
    
	@Override
	public File printRestartCommand(File configDir, File batDir) throws IOException {
		// Returns null when the executable is not found; otherwise the batch changes to its
		// folder, waits five seconds and launches it with start /B, where the empty quoted
		// argument is the window title.
		File exeFile = getExeFile(configDir);
		if (!exeFile.exists()) {
			return null;
		}		
		List <String> lines = new ArrayList<>();
		lines.add("@ECHO OFF");
		lines.add("cd \"" + exeFile.getParentFile().getAbsolutePath() + "\"");
		lines.add("ECHO Restarting - standby");
		lines.add("timeout 5");
		lines.add("start /B \"\" \""+ exeFile.getName() +"\"");
		File bat = new File(batDir, "gcfilemanager_restart.bat");
		CopyUtils.storeStrings(lines, bat);
		return bat;
	}
}
