/*
 * Holds contract parameters loaded from a rules file: the raw header text for each
 * single-occurrence header record, and named numeric extras such as hours, each reachable by name
 * through OtherParamsEnum.
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.EnumHeaderRecords;

import java.util.HashMap;

public class ContractSubmissionCheckParams {

    public enum OtherParamsEnum {

        hours {

            @Override
            public String get(OtherParams params) {
                return Integer.toString(params.hours);
            }

            @Override
            public void set(OtherParams params, String value) {
                // Integer.parseInt throws NumberFormatException on text like "48h", and it
                // propagates out of the rules loader.
                params.hours = Integer.parseInt(value);
            }

            @Override
            public boolean isSet(OtherParams params) {
                // Zero or negative hours count as unset, so writeText leaves them out.
                return params.hours > 0;
            }

        };

        public abstract String get(OtherParams params);

        public abstract void set(OtherParams params, String value);

        public abstract boolean isSet(OtherParams params);
    }

    public class OtherParams {

        public int hours;
    }

    /**
     * Specific checks to apply to individual headers
     */
    public final HashMap<EnumHeaderRecords, String> singleheaders = new HashMap<>();

    /**
     * Parameters to mind checking against
     */
    public OtherParams otherparams = new OtherParams();
}
