/*
 * Locates vehicle classification JSON files in the app install directory for tc. It can list all
 * of them or map an ID to "<id>.json" there.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * the classification files are JSON files whose home is AppDirProperties.tc
 */
public class VehicleClassificationSystemConfig extends GCFReaderConfigurationParented {

	public VehicleClassificationSystemConfig(GCFReaderConfiguration p) {
		super(p);
	}

	public File getHomeDir() {
		return parent.getAppInstallDir(AppDirProperties.tc);
	}

	public List<File> getFiles() {
		ArrayList<File> result = new ArrayList();

		File TC = getHomeDir();
		// A missing directory gives an empty list instead of a null listing.
		if (TC.isDirectory() && TC.exists()) {
			for (File file : TC.listFiles()) {
				// Only regular files ending in lowercase ".json" are returned.
				if (file.isFile() && file.getName().endsWith(".json")) {
					result.add(file);
				}
			}
		}

		return result;
	}

	public File getFile(long ID) {
		return getFile(Long.toString(ID));
	}

	public File getFile(String ID) {
		// IDs are lower-cased, so "ABC" maps to abc.json; the file need not exist.
		return new File(getHomeDir(), ID.toLowerCase() + ".json");
	}

	public boolean exists(String ID) {
		return getFile(ID).exists();
	}
}
