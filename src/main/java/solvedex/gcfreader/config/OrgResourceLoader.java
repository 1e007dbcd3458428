/*
 * Loads an organisation's META.properties through the resource helper, at a path built from a
 * fixed prefix and the org ID.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderResourceFileHelper;

import java.util.Properties;
import java.util.function.Consumer;

public class OrgResourceLoader {
	private final GCFReaderResourceFileHelper helper;
	private final String OFFSET = "/solvedex/filemanager/cobrand";
	private final Consumer<Throwable> onError;

	public OrgResourceLoader(GCFReaderResourceFileHelper helper, Consumer<Throwable> onError) {
		this.helper = helper;
		this.onError = onError;
	}

	private String getMETAUrl(long orgID) {
		// For org 42 this gives /solvedex/filemanager/cobrand/_42/META.properties.
		return OFFSET + "/_" + orgID + "/META.properties";
	}

	public Properties getProperties(long orgID) {
		String meta = getMETAUrl(orgID);
		
		try {
			return helper.getProperties(meta);
		} catch (Exception e) {
			debug(e);
			return null;
		}
	}

	private void debug(Exception e) {
		if (onError != null) {
			onError.accept(e);
		}
	}
}
