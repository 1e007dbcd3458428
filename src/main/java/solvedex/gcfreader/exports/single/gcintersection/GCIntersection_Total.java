/*
 * Accumulates vehicle counts per class index for the AM and PM periods, with a separate tally for
 * trucks, and derives totals and truck fractions from them. The constructor sizes the arrays once
 * and add feeds them. The getters sum across every class on each call.
 */
package solvedex.gcfreader.exports.single.gcintersection;

public class GCIntersection_Total {

    public final int[] AM_all;
    public final int[] PM_all;
    public final int[] AM_trucks;
    public final int[] PM_trucks;

    public int BOTH (int vc) { return AM_all[vc] + PM_all[vc]; }

    public GCIntersection_Total(int classSelectors) {
        AM_all        = new int[classSelectors];
        PM_all        = new int[classSelectors];
        AM_trucks    = new int[classSelectors];
        PM_trucks    = new int[classSelectors];
        }

    /**
     * isAM_or_PM true selects the AM arrays and false the PM arrays. vc must lie in
     * 0..classSelectors-1 or the array access throws. Values go into the all-vehicle arrays
     * whatever their sign, but only positive values reach the truck arrays.
     */
    public void add (boolean isAM_or_PM, int vc, boolean isTruck, int value) {

        if (isAM_or_PM)
            AM_all[vc] += value;
        else
            PM_all[vc] += value;

        if (isTruck && value > 0) {

            if (isAM_or_PM) {
                AM_trucks[vc] += value;
            }
            else {
                PM_trucks[vc] += value;
            }
        }
    }

    public int getAMTotal () { return sum(AM_all); }
    public int getAMTrucks () { return sum(AM_trucks); }

    /**
     * Returns 0 instead of dividing when the total is zero or negative; for example, 30 trucks out
     * of 120 vehicles gives 0.25.
     */
    public double getAMFractionTrucks () {
        double trucks = getAMTrucks();
        int allVehs = getAMTotal();
        return allVehs > 0 ? trucks / allVehs : 0;
    }

    public int getPMTotal () { return sum(PM_all); }
    public int getPMTrucks () { return sum(PM_trucks); }

    public double getPMFractionTrucks () {
        double trucks = getPMTrucks();
        int allVehs = getPMTotal();
        return allVehs > 0 ? trucks / allVehs : 0;
    }

    public int getTotal () { return getAMTotal() + getPMTotal(); }
    public int getTotalTrucks () { return getAMTrucks() + getPMTrucks(); }

    public double getFractionTrucks () {
        double trucks = getTotalTrucks();
        int allVehs = getTotal();
        return allVehs > 0 ? trucks / allVehs : 0;
    }

    private static int sum (int [] values) {
        int result = 0;
        for (int v : values)
            result += v;
        return result;
    }
}
