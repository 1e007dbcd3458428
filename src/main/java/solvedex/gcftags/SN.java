/*
 * Header record for the station name, bound to EnumHeaderRecords.SN.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.EnumHeaderRecords;

/**
 * station name
 */
public class SN extends GeneralHeaderRec {

    public SN() {
        super(EnumHeaderRecords.SN);
    }
}
