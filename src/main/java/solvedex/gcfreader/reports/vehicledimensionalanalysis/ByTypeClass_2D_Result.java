/*
 * Groups (x, y) value pairs by vehicle type-class ID, one list per ID from 0 up to the header's
 * highest class ID, so a report can later turn each list into a chart series.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;

public class ByTypeClass_2D_Result {
    final ArrayList<Double[]> [] X_Y;

    public ByTypeClass_2D_Result (RawTrafficDataHeader header) {
        X_Y = new ArrayList [header.T.TC.HighestClassID + 1];
        for (int i=0; i<X_Y.length; i++)
            X_Y[i] = new ArrayList<>();
    }

    public boolean add (int TC, Number x, Number y) {
        // A missing x or y rejects the whole pair, and false tells the caller nothing was stored.
        if (y == null)
            return false;
        if (x == null)
            return false;
        addDouble (TC, x.doubleValue(), y.doubleValue());
        return true;
    }

    public void addDouble (int TC, double x, double y) {
        if (TC >= X_Y.length)
            return;
        Double[] values = new Double[2];
        values[0] = x;
        values[1] = y;

        X_Y[TC].add (values);
    }
}
