// Stand-in for the outside org.w3c.svg object model (not Batik): the metadata element, as named items of attributes.
package org.w3c.svg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SVGMetadata {

	public static class SVGMetadataItem {
		public final String name;
		public final Map<String, String> attributes = new LinkedHashMap<>();

		public SVGMetadataItem(String name) {
			this.name = name;
		}

		public void addAttribute(String key, Object value) {
			attributes.put(key, String.valueOf(value));
		}

		/** The attribute as a number, or dflt when it is missing or not a number. */
		public double getAttributeAsDouble(String key, double dflt) {
			try {
				return Double.parseDouble(attributes.get(key));
			} catch (Exception e) {
				return dflt;
			}
		}
	}

	public final List<SVGMetadataItem> items = new ArrayList<>();

	public SVGMetadataItem getItem(String name) {
		for (SVGMetadataItem i : items)
			if (i.name.equals(name)) return i;
		return null;
	}

	/** The named item, added empty if there was none; its old attributes are dropped. */
	public SVGMetadataItem getOrAdd(String name) {
		SVGMetadataItem result = getItem(name);
		if (result == null) {
			result = new SVGMetadataItem(name);
			items.add(result);
		}
		result.attributes.clear();
		return result;
	}
}
