// Stand-in for the outside com.vaultagemedia utility library: the bounded space an optimiser searches.
package com.vaultagemedia.math.optimisation;

public abstract class SampleSpace<T extends Observation> {

	public abstract int numberOfDimensions();

	public abstract boolean inBounds(int dimension, double value) throws Exception;

	/** A point anywhere in the space. */
	public abstract T random() throws Exception;

	/** A new point near centroid; radix 0 gives a copy of it. */
	public abstract T random(T centroid, double radix) throws Exception;

	public abstract T mid() throws Exception;

	public abstract T min() throws Exception;

	public abstract T max() throws Exception;

	/** Uniform between min and max. */
	protected double linearGuess(double min, double max) {
		return min + Math.random() * (max - min);
	}

	/** Uniform within radix either side of mid. */
	protected double radixGuess(double mid, double radix) {
		return mid + (2 * Math.random() - 1) * radix;
	}
}
