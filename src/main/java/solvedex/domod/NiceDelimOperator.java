/*
 * Prepares a CSV field: null becomes a space, double quotes become single quotes, newlines become
 * spaces, and values containing a comma are wrapped in quotes.
 */
package solvedex.domod;

import java.util.function.UnaryOperator;

public class NiceDelimOperator implements UnaryOperator<String> {

	public final String NULL = " ";
	@Override
	public String apply(String value) {
		if(value==null)return NULL;
		value = value.replace('"','\'').replace('\n', ' ');
		if(value.indexOf(',')>=0) {
			return '\"' +value+'\"';
		}
		return value;
	}


}
