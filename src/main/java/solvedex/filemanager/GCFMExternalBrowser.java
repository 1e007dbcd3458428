package solvedex.filemanager;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class GCFMExternalBrowser {
	public boolean show(String url) throws Exception {
		if (url==null) return true; // Nothing to 'show'
		if (url.length()==0) return true; // Nothing to 'show'
		// The URI constructor throws URISyntaxException on malformed input, which propagates to
		// the caller.
		return show(new URI(url));
	}
	
	
	public boolean show(File f) throws Exception {
		return show(f.toURI());
	}
	
	
	/**
	 * @param uri
	 * @return true when 'show' supported.
	 */
	public boolean show(URI uri) throws Exception {
		if (uri==null) return true; // Nothing to 'show'
		// Returns false without throwing when the platform has no desktop or cannot browse, so
		// callers can fall back to another way of showing the URI.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) { 
		      Desktop.getDesktop().browse(uri);
		      return true;
		}
		else return false;
	}
}
