/*
 * Counts vehicles per direction into three width classes split at 2.5 and 3.5, through
 * dirto_count_xxxcats.
 */
package solvedex.formats.reports.numeric;

import solvedex.traffic.formats.VehicleFieldsEnum;

public class dirto_count_widthcats extends dirto_count_xxxcats{

    @Override
    public VehicleFieldsEnum getField() {
        return VehicleFieldsEnum.width;
    }

    @Override
    public double[] getCats() {
        return new double[] {2.5,3.5};
    }

}
