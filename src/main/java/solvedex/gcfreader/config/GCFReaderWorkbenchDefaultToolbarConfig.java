/*
 * A read-only toolbar list whose items come from a factory class, loaded by name when reset is
 * called; until then it is empty. Edits, file input and line input do nothing, and hasChanged
 * always reports false.
 */
package solvedex.gcfreader.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class GCFReaderWorkbenchDefaultToolbarConfig implements ConfigurableItems {

	@Override public void setFrom (File f) throws Exception { }
	@Override public void setFrom (String line) { }

	private final ArrayList<ConfigurableItem> buttonIDs = new ArrayList<>();

	@Override public Iterator<ConfigurableItem> iterator () { return buttonIDs.iterator(); }
	@Override public int size () { return buttonIDs.size(); }
	@Override public boolean hasChanged () { return false; }
	@Override public void clearChangedFlag () { }

	@SuppressWarnings("unchecked")
	@Override public void reset (Consumer<Throwable> onError) {
		buttonIDs.clear();
		try {
			// The class must have a no-argument constructor and implement Supplier of a
			// ConfigurableItem list. Any load, cast or supplier failure goes to onError, which
			// must then not be null.
			Supplier<List<ConfigurableItem>> supplier = (Supplier<List<ConfigurableItem>>)Class.forName("solvedex.filemanager.ButtonBarItemFactory").newInstance();
			for (ConfigurableItem item : supplier.get())
				buttonIDs.add(item);
		} catch (Throwable eeIgnoredSorry) {
			onError.accept(eeIgnoredSorry);
		}
	}

	@Override public ConfigurableItem add (String name, String text, String attributes) { return null; }
	@Override public ConfigurableItem add (String name, int abovePosition) { return null; }
	@Override public boolean remove (String name) {  return false; }

	@Override public void setAll(List<String> newItems) { }

}
