/*
 * Fetches a properties file from the configured version-check address and turns its per-platform
 * keys into Windows and Mac version data. The properties are loaded once and each platform is then
 * filled on its own. A missing or malformed entry leaves that platform's VersionData as newly
 * built, while the other platform is still filled.
 */
package solvedex.gcfreader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

public class GCFUpdateChecker {

	private final GCFReaderConfiguration cfg;

	protected GCFUpdateChecker(GCFReaderConfiguration c) {
		cfg = c;
	}

	public GCFUpdateCheckResult getUpdateCheckResult()
			throws IOException {

		// Network or read failures propagate as IOException. Only per-platform parsing failures
		// are caught below.
		Properties props = loadVersionProperties();

		GCFUpdateCheckResult result = new GCFUpdateCheckResult();
		try {
			toPlatformVersion("windows", props, result.windows);
		} catch (Exception e) {
		}

		try {
			toPlatformVersion("mac", props, result.mac);
		} catch (Exception e) {
		}

		return result;
	}

	private Properties loadVersionProperties() throws IOException {

		URL website = new URL(cfg.versionCheckSite());
		Properties result = new Properties();
		InputStreamReader is = null;
		try {
			is = new InputStreamReader(website.openStream());
			result.load(is);
		} finally {
			if (is != null)
				is.close();
		}

		return result;
	}

	private void toPlatformVersion(String platform,
			Properties props,
			VersionData result) {

		// All four numbers, for example version.mac.major through version.mac.revision, are parsed
		// before set runs. A missing key makes parseInt throw on null, which stops the method
		// before the version or URLs change.
		result.set(
				Integer.parseInt(props.getProperty("version." + platform + ".major")),
				Integer.parseInt(props.getProperty("version." + platform + ".minor")),
				Integer.parseInt(props.getProperty("version." + platform + ".build")),
				Integer.parseInt(props.getProperty("version." + platform + ".revision")));

		result.url = props.getProperty("version." + platform + ".url");
		result.features = props.getProperty("version." + platform + ".features");
		result.changelogurl = props.getProperty("version." + platform + ".changelog");
	}

	public static class GCFUpdateCheckResult {
		public final VersionData windows = new VersionData();
		public final VersionData mac = new VersionData();

		private GCFUpdateCheckResult() {
		}
	}
}
