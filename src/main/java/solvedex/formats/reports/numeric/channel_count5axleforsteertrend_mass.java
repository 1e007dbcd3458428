/*
 * Reuses channel_count6axle_mass but sets the axle-count filter to -1 and selects vehicles with
 * the FiveAxleSemi filter.
 */
package solvedex.formats.reports.numeric;

import solvedex.gcfreader.exports.VehicleFilterFactory;

public class channel_count5axleforsteertrend_mass extends channel_count6axle_mass {
    public channel_count5axleforsteertrend_mass() {
        super.options.filter.numAxles.set(-1);
        super.options.filter.otherFilter = new VehicleFilterFactory.FiveAxleSemi();
    }
}
