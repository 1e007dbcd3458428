// Stand-in for the outside com.vaultagemedia utility library: the optimisers by name.
package com.vaultagemedia.math.optimisation;

public class OptimiserFactory {

	/** "steepestdescent", "secant" or "stochastic". */
	public Optimiser create(String type) {
		switch (type) {
		case "steepestdescent":
			return steepestdescent();
		case "secant":
			return secant();
		case "stochastic":
			return stochastic();
		default:
			throw new IllegalArgumentException("Unknown optimiser: " + type);
		}
	}

	/** Random sampling around the best point, narrowing the neighbourhood when no sample improves. */
	public static Optimiser stochastic() {
		return new Optimiser() {
			@Override
			protected <T extends Observation> void iterate(Run<T> run) throws Exception {
				boolean improved = run.tryBest(run.space.random());
				for (int i = 0; i < 10 + 2 * run.space.numberOfDimensions(); i++)
					improved |= run.tryBest(run.space.random(run.best, run.radix));
				if (!improved) run.radix /= 2;
			}
		};
	}

	/** Forward-difference gradient of |score|, then a halving line search down it, each dimension scaled by its range. */
	public static Optimiser steepestdescent() {
		return new Optimiser() {
			@Override
			protected <T extends Observation> void iterate(Run<T> run) throws Exception {
				int n = run.space.numberOfDimensions();
				T x = run.best;
				double c0 = cost(x), norm = 0;
				double[] u = new double[n];
				for (int d = 0; d < n; d++) {
					double w = run.width(d), v = x.getDimension(d);
					if (!(w > 0)) continue;
					T probe = run.moved(x, d, v + 1e-3 * w);
					if (probe.getDimension(d) == v) probe = run.moved(x, d, v - 1e-3 * w);
					run.eval(probe);
					double g = -(cost(probe) - c0) / (probe.getDimension(d) - v) * w;
					u[d] = Double.isFinite(g) ? g : 0;
					norm += u[d] * u[d];
					run.accept(probe);
				}
				if (!(norm > 0)) {
					run.radix /= 2;
					return;
				}
				norm = Math.sqrt(norm);
				for (int tries = 0; tries < 6; tries++, run.radix /= 2) {
					T y = run.space.random(x, 0);
					for (int d = 0; d < n; d++)
						if (u[d] != 0) y.setDimension(d, run.clamp(d, x.getDimension(d) + run.radix * u[d] / norm * run.width(d)));
					if (run.tryBest(y)) {
						run.radix = Math.min(1, run.radix * 2);
						return;
					}
				}
			}
		};
	}

	/** Secant steps towards a zero of the signed score, one dimension after another. */
	public static Optimiser secant() {
		return new Optimiser() {
			@Override
			protected <T extends Observation> void iterate(Run<T> run) throws Exception {
				int n = run.space.numberOfDimensions();
				if (run.step == null) {
					run.step = new double[n];
					for (int d = 0; d < n; d++) run.step[d] = 0.05 * run.width(d);
				}
				for (int d = 0; d < n; d++) {
					if (!(run.step[d] > 0)) continue;
					T x0 = run.best;
					double v0 = x0.getDimension(d);
					T x1 = run.moved(x0, d, v0 + run.step[d]);
					if (x1.getDimension(d) == v0) x1 = run.moved(x0, d, v0 - run.step[d]);
					run.tryBest(x1);
					double v1 = x1.getDimension(d), f0 = x0.getScore(), f1 = x1.getScore();
					if (f1 == f0 || v1 == v0) {
						run.step[d] /= 2;
						continue;
					}
					T x2 = run.moved(x0, d, v1 - f1 * (v1 - v0) / (f1 - f0));
					double moved = Math.abs(x2.getDimension(d) - v0);
					if (run.tryBest(x2) && moved > 0) run.step[d] = Math.min(moved, 0.5 * run.width(d));
					else run.step[d] /= 2;
				}
			}
		};
	}
}
