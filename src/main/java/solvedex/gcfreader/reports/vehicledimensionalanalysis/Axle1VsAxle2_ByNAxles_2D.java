/*
 * Emits the same consecutive axle-spacing pairs, but groups them by axle count from naxles()
 * rather than by channel.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.VehicleRec;

public class Axle1VsAxle2_ByNAxles_2D extends ByNAxles_2D{

    public Axle1VsAxle2_ByNAxles_2D(Iterable<VehicleRec> recs) {
        super(recs, null, null);
    }
    
    @Override
    protected void computeByNAxles(ByNAxles_2D_Result result) {
        for (VehicleRec veh:recs) {
            
            if (veh.axles.size() >= 3) {
                // naxles() picks the group while axles.size() bounds the loop; the two are read
                // separately.
                int naxles = veh.naxles();
                for (int a = 1; a < veh.axles.size() - 1; a ++) {
                    double a1 = veh.axles.get(a).aspaceMeters;
                    double a2 = veh.axles.get(a + 1).aspaceMeters;
                    result.addDouble(naxles, a1, a2);
                }
            }
        }
    }
}
