/*
 * Holds (x, y) points in an array of lists indexed by axle count, with the last slot collecting
 * the higher counts.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import java.util.ArrayList;
import java.util.List;

public class ByNAxles_2D_Result {
    final List<Double[]>[] X_Y;
    
    /**
     * addDouble writes up to index 10, so num must be at least 11; the no-argument constructor
     * uses exactly 11.
     */
    ByNAxles_2D_Result(int num) {
        this.X_Y = new ArrayList[num];
        
        for (int i = 0; i < X_Y.length; i ++) {
            X_Y[i] = new ArrayList<>();
        }
    }
    
    ByNAxles_2D_Result() {
        this(11);
    }
    
    /**
     * Returns false without storing anything when either value is null.
     */
    public boolean add(int naxles, Number x, Number y) {
        if (y == null) {
            return false;
        } else if (x == null) {
            return false;
        } else {
            addDouble(naxles, x.doubleValue(), y.doubleValue());
            return true;
        }
    }
    
    public void addDouble(int naxles, double x, double y) {
        Double[] values = new Double[]{x,y};
        // A count of 1 is discarded. Counts 0 and 2 to 9 go to their own slots, while 10 or more
        // and any negative count fall to slot 10, so a 12-axle vehicle lands in X_Y[10].
        switch(naxles) {
        case 0:
            X_Y[0].add(values);break;
        case 1:
            // single-axle records are not collected
            break;
        case 2:
            X_Y[2].add(values);break;
        case 3:
            X_Y[3].add(values);break;
        case 4:
            X_Y[4].add(values);break;
        case 5:
            X_Y[5].add(values);break;
        case 6:
            X_Y[6].add(values);break;
        case 7:
            X_Y[7].add(values);break;
        case 8:
            X_Y[8].add(values);break;
        case 9:
            X_Y[9].add(values);break;
        default:
            X_Y[10].add(values);break;
        }
    }
    
}
