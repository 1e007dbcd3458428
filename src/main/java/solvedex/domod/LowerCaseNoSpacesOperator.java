/*
 * Lower-cases and trims text, then replaces each space with an underscore, so " Main St " becomes
 * "main_st"; null stays null.
 */
package solvedex.domod;

import java.util.function.UnaryOperator;

public class LowerCaseNoSpacesOperator implements UnaryOperator<String> {

	@Override
	public String apply(String t) {
		if(t==null)return null;
		return t.toLowerCase().trim().replace(' ', '_');
	}



}
