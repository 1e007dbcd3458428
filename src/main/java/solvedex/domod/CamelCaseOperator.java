package solvedex.domod;

import java.util.function.UnaryOperator;

/**
 * Capitalises the first letter of each word and lower-cases the rest: "HIGH ST" gives "High St".
 */
public class CamelCaseOperator implements UnaryOperator<String> {
	@Override
	public String apply(String t) {
		if (t == null) return null;
		StringBuilder result = new StringBuilder(t.length());
		boolean startOfWord = true;
		for (char c : t.toCharArray()) {
			result.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
			startOfWord = !Character.isLetterOrDigit(c);
		}
		return result.toString();
	}
}
