/*
 * Returns the eight names in array order on successive calls and wraps to blue after gray, so the
 * ninth call gives blue again.
 */
package solvedex.domod;

import java.util.function.Supplier;

/*
 * Cycles through a fixed list of color names.
 */
public class UniqueColorSupplier implements Supplier<String> {
	final String[] colors = new String[] { "blue", "red", "green", "yellow", "orange", "purple", "black", "gray" };
	private int index = 0;
	@Override
	public String get() {
		String result = colors[index];
		index++;
		if (index >= colors.length)  index = 0;
		return result;
	}
}
