// Stand-in for the outside com.vaultagemedia utility library: one point of an optimiser's sample space and its score.
package com.vaultagemedia.math.optimisation;

public abstract class Observation {

	/** Any identifier the sample space chooses. */
	public Object ID;
	double score = Double.NaN;

	/** The objective's value for this point, NaN until evaluated. */
	public double getScore() {
		return score;
	}

	public abstract double getDimension(int index);

	public abstract void setDimension(int index, double value);
}
