/*
 * Header setup that leaves the header unchanged and reports zero hours.
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.RawTrafficDataHeader;

public class NoContractHeaderSetup implements ContractHeaderSetup{
    @Override
    public void accept(RawTrafficDataHeader t) {
    }
    @Override
    public int getHours() {
        return 0;
    }

}
