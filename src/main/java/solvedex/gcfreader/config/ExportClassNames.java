/*
 * Keeps a list of export class names in an app config file. The file is read anew on every getAll
 * and every iteration, and rewritten whenever add appends a new name.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**Wrapper around a text file that line-gets ExportClass names
 */
public class ExportClassNames extends GCFReaderConfigurationParented implements Iterable<String> {
	public ExportClassNames (GCFReaderConfiguration configuration) {
        super(configuration);
    }

	private File getConfigFile () { return parent.getAppConfig(ConfigPropertiesFile.gcfmanager_exports.getFilename()); }

	public List<String> getAll () {
		List<String> result = null;
		// Any load failure is swallowed and, like a null result, yields an empty list, so getAll
		// never returns null.
		try {
			result = GCFReaderConfiguration.loadStringsFromConfigFile(getConfigFile());
		} catch (Exception ee) {}
		if (result == null) result = new ArrayList<>();
		return result;
	}

	/**Checks does class get-able, and that its not duplicate */
	public void add (String className) throws Exception {
		// Throws if the class cannot be loaded or instantiated, so nothing is stored. An existing
		// name returns early without rewriting the file.
		Class.forName(className).newInstance();
		List<String> values = getAll();
		for (String s : values) {
			if (s.equals(className)) return;
		}
		values.add(className);
		CopyUtils.storeStrings(values, getConfigFile());
	}

	@Override public Iterator<String> iterator () {
		return getAll().iterator();
	}

}
