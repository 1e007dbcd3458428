/*
 * Limits sadt_time to monthly tallies, comparing the duration enum by ordinal.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.TallyDurationEnum;

public class sadt_month extends sadt_time {
    protected boolean matchesTD(TallyDurationEnum TD) {
        return TD.ordinal()==TallyDurationEnum.month.ordinal();
    }
}
