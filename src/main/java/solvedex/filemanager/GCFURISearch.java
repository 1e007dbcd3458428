package solvedex.filemanager;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.IOException;

public class GCFURISearch {
	private final File dirHistory;
	private final File dirDomains;

	public GCFURISearch(final File gcfBrowserCacheDir) {
		dirDomains = new File(gcfBrowserCacheDir, "domains");
		dirHistory = new File(gcfBrowserCacheDir, "history");
	}

	public String searchFor(final String gcuri) {
		return null;
	}

	/**
	 * Picks the .html file with the newest modification time. Returns null when there is no
	 * history folder, no such file, or no address is found, or when reading fails.
	 */
	public String getLastURI() {
		if (!dirHistory.exists()) return null;
		File lastFile = null;
		for (File f : dirHistory.listFiles()) {
			if (f.getName().endsWith(".html")) {
				if (lastFile==null) {
					lastFile = f;
				}
				else if (f.lastModified()>lastFile.lastModified()) {
					lastFile = f;
				}
			}
		}
		if (lastFile!=null) {
			try {
				return parseHTML(lastFile);
			} 
			catch (Exception e) {
				return null;
			}
		}
		else return null;
	}
	
	
	private String parseHTML(final File f) throws IOException {
		ParseGCFFromFile receiver = new ParseGCFFromFile(); 
		CopyUtils.parseStrings(f, receiver);
		return receiver.gcfURI;
	}

	
	static class ParseGCFFromFile implements CopyUtils.OnReadLine {
		private String gcfURI;
		public ParseGCFFromFile() {}
		@Override
		public boolean receive(final int lineNumber, final String line) {
			if (line.startsWith("gcf://")) {
				gcfURI = line.trim();
				// Returning false stops the read once an address is found. Otherwise, reading goes
				// on only while the line number is below 3, so only the opening lines are checked.
				return false;
			}
			else return lineNumber<3;
		} 
		
	}
}
