/*
 * Orders strings by numeric value; null or text that fails to parse counts as 0.0, so "abc" ties
 * with "0".
 */
package solvedex.domod;

import java.util.Comparator;

public class SortStringsAsDouble implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		double d1 = 0.0;
		double d2 = 0.0;
		try {
			d1 = Double.parseDouble(o1);
		} catch (Exception e) {

		}
		try {
			d2 = Double.parseDouble(o2);
		} catch (Exception e) {

		}

		return Double.compare(d1, d2);
	}
}
