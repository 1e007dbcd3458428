/*
 * Adds a vehicle length field derived from wheelbase, then reclassifies the data into the 4-bin
 * scheme, but only when wheelbase can be computed and length is not already present.
 */
package solvedex.gcfreader.extensions.vicroads;

import solvedex.gcfreader.gcfoperators.wb2length;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

public class ConvertWheelbaseToCCSLength implements RawTrafficDataOperator {
    public boolean shouldOperate(RawTrafficDataHeader header) {
        if (!VehicleFieldsEnum.wbase.canCompute(header)) {
            return false;
        }

        //length already present
        if (header.VV.contains(VehicleFieldsEnum.length)) {
            return false;
        }

        return true;
    }
    @Override
    public void operate(RawTrafficData data) throws Exception {
        if (!shouldOperate(data.header)) {
            return;
        }

        //derive length from wheelbase
        wb2length o = new wb2length();
        // The length conversion operator is built for the 94-class scheme before the header is
        // switched to the 4-bin scheme.
        RawTrafficDataOperator delegateOp = o.createOperator(WKClassificationSystemName._austroads94);
        delegateOp.operate(data);

        //reclassify into the 4-bin system
        WKClassificationSystemName._austroads4bin.set(data.header.T);
        // The classifier is loaded by reflection from the rule class name that the 4-bin scheme
        // reports, so that class needs an accessible no-argument constructor.
        ObservationClassifier obsClassifier = (ObservationClassifier) Class.forName(WKClassificationSystemName._austroads4bin.getRuleClassname()).newInstance();
        obsClassifier.operate(data);
    }
}
