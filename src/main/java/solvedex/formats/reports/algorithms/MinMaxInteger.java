/*
 * Integer range with min included and max excluded, usable as an IntPredicate; its public bounds
 * can be reset at any time.
 */
package solvedex.formats.reports.algorithms;

import java.util.function.IntPredicate;

/**
 * A range of ints, min inclusive and max exclusive.
 */
public class MinMaxInteger implements IntPredicate {
	public int min, max;

	public MinMaxInteger(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public void set(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public void setFrom(MinMaxInteger other) {
		set(other.min, other.max);
	}

	@Override
	public boolean test(int value) {
		// With min 2 and max 5 this accepts 2, 3 and 4 but not 5; when min is at least max it
		// accepts nothing.
		return value >= min && value < max;
	}

	@Override
	public String toString() {
		return min + " - " + max;
	}
}
