/*
 * Reuses detector_timing with msec_increment 1 and 120 increments.
 */
package solvedex.formats.reports.numeric;

public class detectorlockout_timing extends detector_timing {

    public detectorlockout_timing() {
        super();
        super.msec_increment = 1;
        super.msec_numberofincrements = 120;
    }
  
}
