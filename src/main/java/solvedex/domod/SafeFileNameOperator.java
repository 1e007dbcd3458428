package solvedex.domod;

import java.util.function.UnaryOperator;

/**
 * Replaces every character that is not a letter, digit, '.', '-' or '_' with '_', so the result
 * can be used as a file name on any system.
 */
public class SafeFileNameOperator implements UnaryOperator<String> {
	@Override
	public String apply(String t) {
		if (t == null) return null;
		return t.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
