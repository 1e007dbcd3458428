/*
 * Counts upward from a start value, which is 0 by default.
 */
package solvedex.domod;

public class SimpleIncrementCounter {
	public SimpleIncrementCounter() {
		this(0);
	}
	
	public SimpleIncrementCounter(int startValue) {
		this.currentValue = startValue;
	}
	
	/**
	 * Increments before returning, so a counter started at 0 returns 1 on its first call.
	 */
	public int inc() {
		this.currentValue++;
		return this.currentValue;
	}
	
	public int getValue() {
		return this.currentValue;
	}
	
	public String toString() {
		return Integer.toString(this.getValue());
	}
	private int currentValue;
}
