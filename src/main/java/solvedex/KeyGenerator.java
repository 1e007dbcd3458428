/*
 * Hands out increasing long keys, starting from current epoch milliseconds or a given value;
 * next(count) adds count under the instance lock and returns the sum.
 */
package solvedex;

/**
 * threadsafe primary key generator, always returns last key value
 */
public class KeyGenerator {

	private long currentValue;

	public KeyGenerator() {
		this(System.currentTimeMillis());
	}

	public KeyGenerator(long initValue) {
		currentValue = initValue;
	}

	public long next() {
		return next(1);
	}

	public synchronized long next(int count) {
		currentValue += count;
		return currentValue;
	}

	public String nextAsString() {
		return Long.toString(next());
	}

	public String toString() {
		return Long.toString(currentValue);
	}
}
