/*
 * Removes every literal, non-regex occurrence of a fixed string from input text, and can chain
 * several such removals in order.
 */
package solvedex.domod;

import java.util.function.UnaryOperator;

public class RemoveStringOperator
implements UnaryOperator<String> {

	public RemoveStringOperator(String searchFor) {
		this.searchFor = searchFor;
	}

	public static RemoveStringOperator[] createSequence(String ... values) {
		RemoveStringOperator[] result = new RemoveStringOperator[values.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new RemoveStringOperator(values[i]);
		}
		return result;
	}

	/**
	 * Each removal runs once over the previous result, so order matters and new matches formed by
	 * a removal remain; removing "ab" from "aabb" leaves "ab".
	 */
	public static String doAll(String line, String[] values) {
		RemoveStringOperator[] removals = createSequence(values);
		for (RemoveStringOperator r : removals) {
			line = r.apply(line);
		}
		return line;
	}

	@Override
	public String apply(String target) {
		return target.replace(this.searchFor, "");
	};

	private String searchFor;

}
