/*
 * Holds workbench toolbar items read from a text file, one item per line, and writes them back
 * with store. setFrom must run first, since it sets the file that store and removeByIndex use.
 * Quoted lines and add(name, text, attributes) build items through _addNoStore, which turns the
 * two export IDs into export button items.
 */
package solvedex.gcfreader.config;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.gcfreader.Nullifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public class GCFReaderWorkbenchToolbarConfig implements ConfigurableItems {

	private final List<ConfigurableItem> buttonIDs = new ArrayList<>();
	private File file;

	@Override public void setFrom (File f) throws Exception {
		List<String> lines = CopyUtils.loadStrings(f, false);
		buttonIDs.clear();
		int index = 0;
		for (String line : lines) {
			ConfigurableItem item = null;
			// A line with no quote is taken as a bare ID. Otherwise it reads as ID "text"
			// attributes: the ID ends one character before the opening quote, and the attributes
			// start one character after the closing one.
			int pos1 = line.indexOf('"');
			if (pos1 == -1)
				buttonIDs.add(item = new ConfigurableItem(index, line.trim()));
			else {
				int pos2 = line.indexOf('"', pos1+1);
				if (pos2 > -1) {
					// For example, in refresh "Reload" x=1 the quotes sit at 8 and 15, giving ID
					// refresh, text Reload and attributes x=1. A line whose second quote is
					// missing adds no item but still advances index.
					String ID = line.substring(0,pos1-1).trim();
					String text = line.substring(pos1+1,pos2);
					String attributes = null;
					// Anything after the quoted text is the attributes
					if (line.length() > pos2+2) {
						attributes = Nullifier.nullify(line.substring(pos2+2));
					}
					item = _addNoStore(index, ID, text, attributes);
				}
			}
			index++;
		}
		file = f;
	}

	private void store () throws IOException {
		List<String> lines = new ArrayList<>();
		for (ConfigurableItem item : buttonIDs) {
			// Writes each item's toString() as one line of the file.
			lines.add(item.toString());
		}
		CopyUtils.storeStrings(lines, file);
	}

	@Override public void setFrom (String line) {  }

	@Override public Iterator<ConfigurableItem> iterator () { return buttonIDs.iterator(); }

	@Override public int size () { return buttonIDs.size(); }

	@Override public void reset (Consumer<Throwable> onError) { buttonIDs.clear(); hasChanged = true; }

	@Override public ConfigurableItem add (String name, String text, String attributes) throws Exception {
		ConfigurableItem result = _addNoStore(-1, name, text, attributes);
		store();
		return result;
	}

	private ConfigurableItem _addNoStore (int index, String name, String text, String attributes) {
		ConfigurableItem result = null;
		ExportToolbarButtonConfigurableItem result1 = ExportToolbarButtonConfigurableItem.createFromID(index, name);
		if (result1 != null) {
			result1.setAttributes(attributes);
			result = result1;
		} else {
			result = new ConfigurableItem(index, name);
			result.attributes = attributes;
		}
		// Text goes through Nullifier.nullify here, while attributes are used as passed in.
		result.text = Nullifier.nullify(text);
		buttonIDs.add(result);
		hasChanged = true;
		return result;
	}

	@Override public ConfigurableItem add (String name, int abovePosition) {
		ConfigurableItem result = new ConfigurableItem(abovePosition, name);
		buttonIDs.add(abovePosition, result);
		return result;
	}

	@Override public boolean remove (String name) {
		hasChanged = true;
		return false;
	}

	public boolean removeByIndex (int index) throws Exception {
		ConfigurableItem item = buttonIDs.remove(index);
		// Stores and then reloads the file, so the remaining items are numbered again from zero.
		hasChanged = item != null;
		if (hasChanged) {
			store();
			setFrom(file);
		}
		return hasChanged;
	}

	@Override public void setAll (List<String> newValues) { hasChanged = true; }


	private boolean hasChanged = false;

	@Override public boolean hasChanged () { return hasChanged; }
	@Override public void clearChangedFlag () { hasChanged = false; }
}
