/*
 * Wraps a list of strings and reads entries by position as text, long, int or boolean.
 */
package solvedex.gcfreader.config;

import java.util.Iterator;
import java.util.List;

public class StringListConfig implements Iterable<String> {

	private final List<String> data;

	public StringListConfig(List<String> data) {
		this.data = data;
	}

	public int size() {
		return data.size();
	}

	public boolean hasItem(int index) {
		// True when index is below size, so index 2 needs at least three entries.
		return data.size() > index;
	}

	public String get(int index) {
		return data.get(index);
	}

	public long getLong(int index) {
		// Throws NumberFormatException for non-numeric text, and get throws for an index out of
		// range.
		return Long.parseLong(get(index));
	}

	public int getInt(int index) {
		return Integer.parseInt(get(index));
	}

	public boolean getBoolean(int index) {
		// Does not throw on any text; anything other than "true", ignoring case, gives false.
		return Boolean.parseBoolean(get(index));
	}

	@Override
	public Iterator<String> iterator() {
		return data.iterator();
	}
}
