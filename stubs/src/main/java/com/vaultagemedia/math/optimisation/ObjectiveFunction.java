// Stand-in for the outside com.vaultagemedia utility library: scores an observation; the optimiser drives |score| towards 0.
package com.vaultagemedia.math.optimisation;

public abstract class ObjectiveFunction<T extends Observation> {

	/** Scores the observation and keeps the score on it. */
	public double evaluate(T obs) throws Exception {
		obs.score = doEvaluate(obs);
		return obs.score;
	}

	protected abstract double doEvaluate(T obs) throws Exception;
}
