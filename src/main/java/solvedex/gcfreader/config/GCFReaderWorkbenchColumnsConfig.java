/*
 * Keeps the ordered list of workbench column IDs held in a config file. setFrom(File) loads the
 * list, and each successful change writes it back through CopyUtils.storeStrings. Changes mark the
 * set as changed until clearChangedFlag is called. Iteration wraps each ID in a new
 * ConfigurableItem, so edits to those items are not kept.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class GCFReaderWorkbenchColumnsConfig implements ConfigurableItems {

	@Override public void setFrom (File f) throws Exception {
		// Remembers the file so later changes are stored there. Loaded columns are appended to any
		// already held rather than replacing them.
		configFile = f;
		List<String> cols = GCFReaderConfiguration.loadStringsFromConfigFile(configFile);
		if (cols != null) fileColumns.addAll(cols);
	}

	private File configFile;

	@Override public void setFrom (String line) { }

	private final List<String> fileColumns = new ArrayList<>();
	private boolean hasColumnsChanged;

	@Override public int size () { return fileColumns.size(); }

	public void copyFrom (GCFReaderWorkbenchColumnsConfig c) {
		setAll(c.fileColumns);
	}

	@Override public String toString () {
		return (hasChanged()?"Changed":"No change")+" "+fileColumns.size()+" "+fileColumns.toString();
	}

	@Override public Iterator<ConfigurableItem> iterator() {
		List<ConfigurableItem> result = new ArrayList<>();
		for (String col : fileColumns)
			result.add(new ConfigurableItem(col));
		return result.iterator();
	}

	public List<String> asIDs () {
		ArrayList<String> result = new ArrayList<>();
		for (ConfigurableItem i : this)
			result.add(i.getId());
		return result;
	}

	/** This uses StoreStrings */
	@Override public ConfigurableItem add (String name, String text, String attributes) throws Exception {
		// A duplicate name returns null without storing. The returned item carries text and
		// attributes, but only the name is written to the file.
		if (fileColumns.contains(name)) return null;
		boolean didAdd = fileColumns.add(name);
		if (didAdd) {
			ConfigurableItem result = new ConfigurableItem(name);
			result.text = text;
			result.attributes = attributes;
			boolean didStore = storeFileColumns(null);
			if (didStore) return result;
		}
		return null;
	}

	/** This uses StoreStrings */
	@Override public ConfigurableItem add (String name, int abovePosition) {
		if (fileColumns.contains(name)) return null;
		// Inserts only before an existing column. With three columns, positions 0 to 2 work and 3
		// returns null, so this cannot append at the end.
		if (abovePosition >= 0 && abovePosition < fileColumns.size()) {
			fileColumns.add(abovePosition, name);
			boolean didStore = storeFileColumns(null);
			if (didStore) {
				ConfigurableItem result = new ConfigurableItem(name);
				return result;
			}
		}
		return null;
	}

	/** This uses StoreStrings */
	@Override public boolean remove (String name) {
		boolean result = fileColumns.remove(name);
		if (result) {
			return storeFileColumns(null);
		}
		return result;
	}

	/** This uses StoreStrings */
	private boolean storeFileColumns (Consumer<Throwable> onError) {
		// The flag is set before writing, so a failed write still leaves the set marked as
		// changed. On failure this returns false, and the error is dropped when onError is null.
		hasColumnsChanged = true;
		ArrayList<String> cols = new ArrayList<>();
		try {
			for (String col : fileColumns)
				cols.add(col);
			CopyUtils.storeStrings(cols, configFile);
			return true;
		} catch (Exception e) {
			if (onError != null) onError.accept(e);
		}
		return false;
	}

	@Override public boolean hasChanged() { return hasColumnsChanged; }
	@Override public void clearChangedFlag() { hasColumnsChanged = false; }

	@Override public void setAll(List<String> newCols) {
		fileColumns.clear();
		fileColumns.addAll(newCols);
		storeFileColumns(null);
	}

	@Override public void reset(Consumer<Throwable> onError) { setAll(new ArrayList<>()); }

}
