/*
 * Prepares an imported header: it always sets the fhwaschemef classification on the tally section,
 * adds speed and vclass per-vehicle fields, sets US customary units on FU, and reports 48 hours
 * (24 × 2).
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;

public class USContractHeaderSetup implements ContractHeaderSetup {
    @Override
        public void accept(RawTrafficDataHeader t) {
        WKClassificationSystemName._fhwaschemef.set(t.T);

            t.VV.addField(VehicleFieldsEnum.speed);
            t.VV.addField(VehicleFieldsEnum.vclass);
        
            UnitsUsed.SystemOfUnits.uscustomary.set(t.F.FU);
    }
    
    @Override
    public int getHours() {
        return 24 * 2;
    }

}
