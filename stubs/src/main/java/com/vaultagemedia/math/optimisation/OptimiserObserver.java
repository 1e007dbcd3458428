// Stand-in for the outside com.vaultagemedia utility library: sees every evaluated observation and decides when the optimiser stops.
package com.vaultagemedia.math.optimisation;

public abstract class OptimiserObserver<T extends Observation> {

	private volatile int maxIterations = 100;
	private volatile long maxTime = Long.MAX_VALUE;
	private double target = 0;
	private int currentIterations;
	private long startTime;

	public void setMaxIterations(int value) {
		maxIterations = value;
	}

	/** Milliseconds. */
	public void setMaxTime(long value) {
		maxTime = value;
	}

	/** The optimiser stops once |score| is at or below the target. */
	public void setTarget(double value) {
		target = value;
	}

	public int getCurrentIterations() {
		return currentIterations;
	}

	protected void doObserve(T obs) {
	}

	protected void debug(Object obs) {
	}

	void start() {
		currentIterations = 0;
		startTime = System.currentTimeMillis();
	}

	void observe(T obs) {
		doObserve(obs);
		debug(obs);
	}

	void nextIteration() {
		currentIterations++;
	}

	boolean isFinished(T best) {
		return currentIterations >= maxIterations || System.currentTimeMillis() - startTime >= maxTime
				|| Optimiser.cost(best) <= target;
	}
}
