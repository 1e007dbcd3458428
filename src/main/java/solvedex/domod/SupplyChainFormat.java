/*
 * Checks only that a value is exactly LENGTH (36) characters long; its content is not examined.
 */
package solvedex.domod;

import java.util.function.Predicate;

/**
 * Validator
 */
public class SupplyChainFormat implements Predicate<String> {
	public final static int LENGTH= 36;
	
	/**
	 * Null and empty text count as valid here, while isOK and test reject null and any string
	 * whose length is not 36.
	 */
	public static boolean isOK_AllowNull(String value) {
		if (value == null || (value.length() == 0)) {
			return true; 
		}
		return isOK(value);
	}

	public static boolean isOK(String value) {
		if (value == null) {
			return false;
		} 
			
		if (value.length() != LENGTH) {
			return false;
		}
		return true;
	}

	public boolean test(String t) {
		return isOK(t);
	}
}
