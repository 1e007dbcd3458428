package solvedex.domod;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * The tags set on a file, at most one value per tag number, in tag order.
 */
public class TagValues implements Iterable<TagValue> {
	private final TreeMap<Integer, TagValue> values = new TreeMap<>();

	/**
	 * Sets the tag, replacing any earlier value of it.
	 */
	public TagValue add(int tagID, long time) {
		TagValue result = new TagValue(tagID, time);
		values.put(tagID, result);
		return result;
	}

	public void addAll(TagValues other) {
		for (TagValue v : other) {
			add(v.ID, v.time).note = v.note;
		}
	}

	public TagValue remove(int tagID) {
		return values.remove(tagID);
	}

	/**
	 * @return the value of the tag, or null when it is not set
	 */
	public TagValue get(int tagID) {
		return values.get(tagID);
	}

	public boolean contains(int tagID) {
		return values.containsKey(tagID);
	}

	public int size() {
		return values.size();
	}

	@Override
	public Iterator<TagValue> iterator() {
		return values.values().iterator();
	}

	/**
	 * The set tag numbers joined by the delimiter, e.g. "1.9".
	 */
	public String toString(char delim) {
		StringBuilder result = new StringBuilder();
		for (Integer id : values.keySet()) {
			if (result.length() > 0) result.append(delim);
			result.append(id);
		}
		return result.toString();
	}

	@Override
	public String toString() {
		return toString(',');
	}
}
