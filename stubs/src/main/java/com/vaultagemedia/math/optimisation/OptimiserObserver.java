// Stand-in for the outside com.vaultagemedia utility library.
package com.vaultagemedia.math.optimisation;

public abstract class OptimiserObserver<T extends Observation> {
}
