// Stand-in for the outside com.vaultagemedia utility library: minimises |score| of an objective over a sample space.
package com.vaultagemedia.math.optimisation;

public abstract class Optimiser {

	/** Starts from the middle of the space. */
	public <T extends Observation> T optimise(SampleSpace<T> space, ObjectiveFunction<T> func, OptimiserObserver<T> observer) throws Exception {
		return optimise(space, func, observer, space.mid());
	}

	/** Returns the best observation seen; start itself is not changed. */
	public <T extends Observation> T optimise(SampleSpace<T> space, ObjectiveFunction<T> func, OptimiserObserver<T> observer, T start) throws Exception {
		Run<T> run = new Run<>(space, func, observer);
		observer.start();
		run.best = run.eval(space.random(start, 0));
		while (!observer.isFinished(run.best)) {
			iterate(run);
			observer.nextIteration();
		}
		return run.best;
	}

	/** One iteration: moves run.best to a better point when it finds one. */
	protected abstract <T extends Observation> void iterate(Run<T> run) throws Exception;

	static double cost(Observation o) {
		double c = Math.abs(o.getScore());
		return Double.isNaN(c) ? Double.POSITIVE_INFINITY : c;
	}

	protected static class Run<T extends Observation> {
		final SampleSpace<T> space;
		final ObjectiveFunction<T> func;
		final OptimiserObserver<T> observer;
		final double[] lo, hi;
		T best;
		double radix = 0.5;
		double[] step;

		Run(SampleSpace<T> space, ObjectiveFunction<T> func, OptimiserObserver<T> observer) throws Exception {
			this.space = space;
			this.func = func;
			this.observer = observer;
			int n = space.numberOfDimensions();
			lo = new double[n];
			hi = new double[n];
			T min = space.min(), max = space.max();
			for (int d = 0; d < n; d++) {
				lo[d] = Math.min(min.getDimension(d), max.getDimension(d));
				hi[d] = Math.max(min.getDimension(d), max.getDimension(d));
			}
		}

		T eval(T obs) throws Exception {
			func.evaluate(obs);
			observer.observe(obs);
			return obs;
		}

		/** Evaluates candidate and keeps it as best when it scores lower. */
		boolean tryBest(T candidate) throws Exception {
			return accept(eval(candidate));
		}

		boolean accept(T evaluated) {
			if (cost(evaluated) >= cost(best)) return false;
			best = evaluated;
			return true;
		}

		double width(int d) {
			return hi[d] - lo[d];
		}

		/** A copy of from with dimension d set to value, kept inside the space. */
		T moved(T from, int d, double value) throws Exception {
			T o = space.random(from, 0);
			o.setDimension(d, clamp(d, value));
			return o;
		}

		double clamp(int d, double value) throws Exception {
			return space.inBounds(d, value) ? value : Math.max(lo[d], Math.min(hi[d], value));
		}
	}
}
