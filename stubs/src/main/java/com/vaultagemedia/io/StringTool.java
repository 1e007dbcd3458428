// Stand-in for the outside com.vaultagemedia utility library: string helpers.
package com.vaultagemedia.io;

import java.util.ArrayList;
import java.util.List;

public class StringTool {

	/** Splits at every delimiter, keeping empty fields: "a||b" gives "a", "", "b". */
	public static String[] split(String s, char delim) {
		List<String> result = new ArrayList<>();
		int start = 0;
		for (int i = s.indexOf(delim); i >= 0; i = s.indexOf(delim, start)) {
			result.add(s.substring(start, i));
			start = i + 1;
		}
		result.add(s.substring(start));
		return result.toArray(new String[0]);
	}
}
