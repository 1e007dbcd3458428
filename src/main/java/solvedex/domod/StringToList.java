/*
 * Splits a delimited string into trimmed parts, and joins a list back together with the same
 * delimiter.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class StringToList implements Function<String, List<String>> {
	@Override
	public List<String> apply(String value) {

		ArrayList<String> result = new ArrayList<String>();
		// Null input gives an empty list rather than null.
		if (value == null) {
			return result;
		}
		for (String s : RawFmtUtils.split(value, this.DELIM)) {
			result.add(s.trim());
		}
		return result;
	}
    
    /**
     * A null element becomes empty text between delimiters, so [a, null, b] with ',' gives "a,,b".
     */
    public String toString(List list) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                result.append(this.DELIM);
            }
            Object o = list.get(i);
            if (o != null) {
                result.append(o.toString());
            }
        }
        return result.toString();
    }
	public final char DELIM;   
	public StringToList(char delim) {
		this.DELIM = delim;
	}
}
