package solvedex.filemanager.contracts;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.function.Consumer;

/**
 * An interface use when importing files for this contract
 */
public interface ContractHeaderSetup extends Consumer<RawTrafficDataHeader> {

    /**
     * Number of hours of data that the contract expects.
     */
    int getHours();
}
