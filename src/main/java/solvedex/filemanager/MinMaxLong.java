package solvedex.filemanager;

import java.util.function.LongConsumer;

/**
 * The smallest and largest of the values given to it. Until a value comes, min is
 * Long.MAX_VALUE and max Long.MIN_VALUE.
 */
public class MinMaxLong implements LongConsumer {
	public long min = Long.MAX_VALUE;
	public long max = Long.MIN_VALUE;

	@Override
	public void accept(long value) {
		if (value < min) min = value;
		if (value > max) max = value;
	}

	public void reset() {
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
	}

	public boolean betweenIncluding(long value) {
		return value >= min && value <= max;
	}

	@Override
	public String toString() {
		return min + "-" + max;
	}
}
