/*
 * Counts vehicles per direction into three height classes split at 4.3 and 4.6, through
 * dirto_count_xxxcats.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.VehicleFieldsEnum;

public class dirto_count_heightcats extends dirto_count_xxxcats {

    @Override
    public VehicleFieldsEnum getField() {
        return VehicleFieldsEnum.height;
    }

    @Override
    public double[] getCats() {
        return new double[] {4.3,4.6};
    }

}
