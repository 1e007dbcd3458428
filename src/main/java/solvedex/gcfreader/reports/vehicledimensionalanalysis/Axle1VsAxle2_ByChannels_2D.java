/*
 * Overrides the per-channel scatter computation to emit pairs of consecutive axle aspaceMeters
 * values, grouped by channel.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleRec;

public class Axle1VsAxle2_ByChannels_2D extends ByChannels_2D{

    public Axle1VsAxle2_ByChannels_2D(Iterable<VehicleRec> recs, RawTrafficDataHeader header) {
        // Both axis fields are null because the overridden compute method never reads them.
        super(recs, header, null, null);
    }
    
    @Override
    protected void computeByChannelID(ByChannels_2D_Result result) {
        for (VehicleRec veh:recs) {
            
            if (veh.axles.size() >= 3) {
                // Starts at axle 1 and pairs each axle with the next, so a 4-axle vehicle yields
                // (axle 1, axle 2) and (axle 2, axle 3); vehicles with fewer than 3 axles add
                // nothing.
                for (int a = 1; a < veh.axles.size() - 1; a ++) {
                    double a1 = veh.axles.get(a).aspaceMeters;
                    double a2 = veh.axles.get(a + 1).aspaceMeters;
                    result.addDouble(veh.channelID, a1, a2);
                }
            }
        }
    }
}
