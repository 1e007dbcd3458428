/*
 * Enumerates the numbered submission checks a contract can require. Each constant tests a
 * RawTrafficDataHeader and lists the header records it relies on; several build a reference header
 * from the contract's parameter text through createHeader and test the data against it. The
 * constant name encodes the code as "c" plus three digits, which fromCode and getCode convert to
 * and from the integer used in rules files.
 */
package solvedex.filemanager.contracts;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.ObservationField;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.UnitsUsed;

public enum ContractSubmissionChecks {
    c001("record tallies") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
                    // Passes when the tally section is recording; no parameters are read.
                    return rd.T.isRecording();
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.TD
                    };
                }
            },
    c002("essential tally fields (TF)") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) throws Exception {
                    // Builds a reference header from the TF parameter text and requires each of
                    // its tally fields in the data; extra fields in the data are allowed, and an
                    // empty reference passes.
                    RawTrafficDataHeader header1 = createHeader(EnumHeaderRecords.TF, params);
                    for (TallyCountField field : header1.T.TF) {
                        if (!rd.T.TF.contains(field)) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.TF
                    };
                }
            },
    c003("record individual observations (per-vehicle)") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
                    return rd.VV.isRecording();
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.VV
                    };
                }
            },
    c004("essential individual observation fields (VV)") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) throws Exception {
                    // Same subset test as c002, over the per-vehicle fields given by the VV
                    // parameter.
                    RawTrafficDataHeader header1 = createHeader(EnumHeaderRecords.VV, params);

                    for (ObservationField field : header1.VV) {
                        if (!rd.VV.contains(field)) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.VV
                    };
                }
            }, c005("tally duration (TD)") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) throws Exception {
                     // The data's tally duration is compared with the one parsed from the TD
                     // parameter.
                     RawTrafficDataHeader header1 = createHeader(EnumHeaderRecords.TD, params);
                     
                    return rd.T.TD == header1.T.TD;
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.TD
                    };
                }
            },
    c006("name of the field technician that set out the device (ST)") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
                    // Passes as soon as ST is non-null; its content is not examined.
                    return rd.S.ST != null;
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.ST
                    };
                }
            },
    c007("units to record data") {
        @Override
        public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
            // With no FU parameter, units is null and valueOf throws NullPointerException, which
            // evaluateContract reports as skip; unknown text throws IllegalArgumentException and
            // is reported the same way.
            String units = params.singleheaders.get(EnumHeaderRecords.FU);
            UnitsUsed.SystemOfUnits checkSystem = UnitsUsed.SystemOfUnits.valueOf(units);
            return checkSystem.match(rd.F.FU);
        }

        @Override
        public EnumHeaderRecords[] getRequiredHeaders() {
            return new EnumHeaderRecords[]{
                EnumHeaderRecords.FU
            };
        }
    },
    c008("record a GPS coordinate") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
                    return rd.S.SG.isSet();
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.SG
                    };
                }
            }, c009("record by-lane") {
                @Override
                public boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) {
                    // Each channel needs a defined lane and a defined direction; a header with no
                    // channels passes.
                    for(ChannelData cd :rd.S.getAllChannels() ) {
                        if(cd.to1.lane == ChannelLaneData.undefined) {
                            return false;
                        }
                        if(cd.to1.getDir() ==  ChannelDirEnum.undefined) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public EnumHeaderRecords[] getRequiredHeaders() {
                    return new EnumHeaderRecords[]{
                        EnumHeaderRecords.SC
                    };
                }
            };

    /**
     * Human-readable label; evaluateContract passes it as the report message.
     */
    public final String description;

    private ContractSubmissionChecks(String desc) {
        this.description = desc;
    }

    /**
     * Returns a new array on each call, naming the header records the check depends on.
     */
    public abstract EnumHeaderRecords[] getRequiredHeaders();

    /**
     * Convenience overload that checks only the data's header.
     */
    public final boolean isValid(RawTrafficData rd, ContractSubmissionCheckParams params) throws Exception {
        return isValid(rd.header, params);
    }

    public abstract boolean isValid(RawTrafficDataHeader rd, ContractSubmissionCheckParams params) throws Exception;

    /**
     * Pads to three digits: 5 becomes "c005" and 42 becomes "c042"; codes with no matching
     * constant, such as 0 or 123, make valueOf throw IllegalArgumentException.
     */
    public static ContractSubmissionChecks fromCode(int code) {
        StringBuilder name = new StringBuilder("c");
        if (code < 10) {
            name.append('0');
        }
        if (code < 100) {
            name.append('0');
        }
        name.append(code);
        return valueOf(name.toString());
    }

    /**
     * Inverse of fromCode: "c009" drops the "c" and parses "009" to 9.
     */
    public int getCode() {
        return Integer.parseInt(name().substring(1));
    }

    /**
     * Starts from an empty header and lets the record parse the parameter text into it; the value
     * is null when the rules file had no line for that record.
     */
    protected RawTrafficDataHeader createHeader(EnumHeaderRecords rec, ContractSubmissionCheckParams params) throws Exception {
        RawTrafficDataHeader header = new RawTrafficDataHeader();
        String value = params.singleheaders.get(rec);
        rec.setValues(header, value);
        return header;
    }
}
