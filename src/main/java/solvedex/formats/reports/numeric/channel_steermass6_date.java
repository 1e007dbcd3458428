/*
 * Applies the steer-mass-by-date report to vehicles accepted by the SixAxleSemi filter, reusing
 * the five-axle report's function.
 */
package solvedex.formats.reports.numeric;

import solvedex.gcfreader.exports.VehicleFilterFactory;

public class channel_steermass6_date extends channel_steermass_date {
    public channel_steermass6_date() {
        super(new channel_steermass5_date.MultiAxleSemiPredicateFunction(new VehicleFilterFactory.SixAxleSemi()));
    }
}
