/*
 * Maps text to an int: "true" gives 0, "false" gives -1, "0" to "19" give their own number, and
 * null or anything else gives the value fixed at construction.
 */
package solvedex.domod;

import java.util.function.ToIntFunction;

public class GetIntValueFromTrueFalse implements ToIntFunction<String> {

	protected int RETURN_TRUE = 0;

	protected int RETURN_FALSE = -1;

	public final int RETURN_NULL;

	/**
	 *
	 * @param returnNullValue
	 *            : value returned for null or unrecognised input
	 */
	public GetIntValueFromTrueFalse(int returnNullValue) {
		RETURN_NULL = returnNullValue;
	}

	@Override
	public int applyAsInt(String b) {
		if(b==null) return RETURN_NULL;

		b = b.toLowerCase();
		if(b.equalsIgnoreCase("true")) {return RETURN_TRUE;}
		if(b.equalsIgnoreCase("false")) {return RETURN_FALSE;}

		// Only plain forms match, so "05" or " 3" fall through to RETURN_NULL.
		for(int tagid=0;tagid<20;tagid++){
			if(b.equalsIgnoreCase(Integer.toString(tagid)))return tagid;
		}

		return RETURN_NULL;
	}

}
