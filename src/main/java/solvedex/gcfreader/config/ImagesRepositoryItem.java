/*
 * Holds one image location, either an http address or a local path, that may contain a {0}
 * placeholder for the value-taking methods to fill in. set decides once whether the item is a URL,
 * and toURI and toLocalFile then branch on that flag.
 */
package solvedex.gcfreader.config;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ImagesRepositoryItem {
	protected String item;

	public boolean isSet() {
		return item != null;
	}

	protected boolean isUrl = false;

	protected void set(String path) {
		item = path;
		// Any string starting with "http", including "https", counts as a URL.
		if (isSet() && item.startsWith("http")) {
			isUrl = true;
		}
	}
	
	protected URI toURI() throws Exception {
		if (!isSet()) {
			return null; 
		} else if (isUrl) {
			URL url = new URL(item);
			return url.toURI();
		} else {
			File p = new File(item);
			// A local path that does not exist gives null instead of a URI.
			return p.exists() ? p.toURI() : null;
		}
	}
	
	public File toLocalFile(String value) {
		if (!isSet()) {
			return null;
		} else if (!isUrl) {
			// A local template such as "img/{0}.png" with value "7" becomes img/7.png; URL items
			// give null here.
			return new File(item.replace("{0}", value));
		} else {
			return null;
		}
	}
	
	protected URI toURI(String value) throws Exception {
		if (!isSet()) {
			return null; 
		} else if (isUrl) {
			// Only the substituted value is URL-encoded as UTF-8, so "a b" becomes "a+b" in the
			// address; the template itself is used as given.
			value = URLEncoder.encode(value, StandardCharsets.UTF_8.toString());
			String addFileUrl = item.replace("{0}", value);
			URL url = new URL(addFileUrl);
			return url.toURI();
		} else {
			File p = new File(item.replace("{0}", value));
			return p.exists() ? p.toURI() : null;
		}
	}
}
