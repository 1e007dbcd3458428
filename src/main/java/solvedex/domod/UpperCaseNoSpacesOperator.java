/*
 * Upper-cases and trims, then turns inner spaces into underscores; null gives null.
 */
package solvedex.domod;

import java.util.function.UnaryOperator;

public class UpperCaseNoSpacesOperator implements UnaryOperator<String> {
	@Override
	public String apply(String t) {
		if (t == null)  return null;
		return t.toUpperCase().trim().replace(' ', '_');
	}	
}
