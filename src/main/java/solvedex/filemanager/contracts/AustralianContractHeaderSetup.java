/*
 * Prepares an imported header: unless channel 0 is a crossing, it adds speed and vclass
 * per-vehicle fields and sets the austroads94 classification on the tally section when T.TC is not
 * recording. It reports 168 hours (24 × 7).
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.WKClassificationSystemName;

public class AustralianContractHeaderSetup implements ContractHeaderSetup {

    @Override
    public void accept(RawTrafficDataHeader t) {
        // Only channel 0 is inspected; when its lane type is crossing the header is left
        // unchanged, while a header with no channels still gets the classification and fields.
        if (t.S.getNumberOfChannels() > 0 && t.S.getChannelFromIndex(0).to1.laneType == ChannelLaneUsageType.crossing) {
            // used as a crossing. Don't add classifications
            return;
        } else {
            if (!t.T.TC.isRecording()) {
                WKClassificationSystemName._austroads94.set(t.T);
            }

            t.VV.addField(VehicleFieldsEnum.speed);
            t.VV.addField(VehicleFieldsEnum.vclass);
        }
    }

    @Override
    public int getHours() {
        return 24 * 7;
    }

}
