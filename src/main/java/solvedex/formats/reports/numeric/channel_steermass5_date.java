/*
 * Feeds channel_steermass_date a function that gives the first axle's mass for five-axle semis.
 * Other report classes reuse the same function with different vehicle filters.
 */
package solvedex.formats.reports.numeric;

import solvedex.gcfreader.exports.VehicleFilterFactory;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;
import java.util.function.Predicate;

public class channel_steermass5_date extends channel_steermass_date {
    public channel_steermass5_date() {
        super(new MultiAxleSemiPredicateFunction(new VehicleFilterFactory.FiveAxleSemi()));
    }

    /**
     * Turns a vehicle into a value: null when the wrapped predicate rejects it, otherwise the mass
     * in kg of the vehicle's first axle.
     */
    static class MultiAxleSemiPredicateFunction implements Function<VehicleRec, Double> {

        private final Predicate<VehicleRec> p;

        MultiAxleSemiPredicateFunction(Predicate<VehicleRec> p) {

            this.p = p;
        }

        @Override
        public Double apply(VehicleRec t) {
            if (!this.p.test(t)) {
                return null;
            }

            // The first entry of axles must exist and be an AxleRec for any vehicle the predicate
            // accepts.
            return ((AxleRec) t.axles.get(0)).amassKg;
        }
    }

}
