/*
 * Describes which vehicle measurements a traffic data header carries, both as a string of letters
 * and as a list of constants. Each constant of the nested enum tests the header for its
 * measurement, and getChar gives its letter. toString walks the constants in declaration order and
 * appends the letter of each one present. The has... methods each ask a single constant, and
 * getAllVehicleFields lists the present constants that map to a vehicle field.
 */
package solvedex.gcfreader;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.util.ArrayList;
import java.util.List;

public class IVRDataCode {
    
    /**
     * Header read by every check; fixed at construction.
     */
    private final RawTrafficDataHeader header;

    public IVRDataCode(RawTrafficDataHeader header) {
        this.header = header;
    }

    /**
     * Declaration order sets the letter order of the code string, so reordering the constants
     * changes every code produced.
     */
    public enum DimensionInAnalysisEnum {
        A {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                // Present when axle data is recording, not when one particular axle field is
                // listed.
                return header.VA.isRecording();
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                // No single vehicle field stands for axles, so getAllVehicleFields leaves this
                // constant out.
                return null;
            }

            @Override
            public String toString() {
                return "VA";
            }
        },

        L {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.length);
            }
            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.length;
            }
        },

        H {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                // Always present, so every code contains H and R.
                return true;
            }
            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.headway;
            }
        },

        R {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return true;
            }
            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.hod;
            }
        },
        
        W {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                // Present when wheelbase is given per vehicle or axle spacing is given per axle.
                return header.VV.contains(VehicleFieldsEnum.wbase)
                        || header.VA.contains(AxleFieldsEnum.aspace);
            }
            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.wbase;
            }
        },

        I {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.chassiscode);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.chassiscode;
            }
        },

        V {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.vclass);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.vclass;
            }
        },

        S {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.speed);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.speed;
            }
        },

        M {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                
                // Either a total vehicle mass or per-axle masses qualifies.
                return header.VV.contains(VehicleFieldsEnum.mass) ||
                        header.VA.contains(AxleFieldsEnum.amass);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.mass;
            }
        },

        O {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                // Derived: present only when both W and L are; the header is not checked for an
                // overhang field itself.
                return (W.has(header) && L.has(header));
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.overhang;
            }
        },

        Q {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.qc);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.qc;
            }
        },

        T {
            @Override
            public boolean has(RawTrafficDataHeader header) {
                return header.VV.contains(VehicleFieldsEnum.tempsurf);
            }

            @Override
            public VehicleFieldsEnum getVehicleField() {
                return VehicleFieldsEnum.tempsurf;
            }
        };

        public abstract VehicleFieldsEnum getVehicleField();
        public abstract boolean has(RawTrafficDataHeader header);
        
        /**
         * The letter is the first character of the constant's name, e.g. S gives 'S'.
         */
        public final char getChar() {
            return name().charAt(0);
        }

        @Override
        public String toString() {
            // Used by every constant except A, which overrides it.
            return getVehicleField().getDescription();
        }
    }

    /**
     * Each has... method asks one constant about the stored header.
     */
    public boolean hasAxles() {
        return DimensionInAnalysisEnum.A.has(header);
    }
    
    public boolean hasMass() {
        return DimensionInAnalysisEnum.M.has(header);
    }
    
    public boolean hasWheelbase() {
        return DimensionInAnalysisEnum.W.has(header);
    }
    public boolean hasSpeed() {
        return DimensionInAnalysisEnum.S.has(header);
    }
    
    public boolean hasVClass() {
        return DimensionInAnalysisEnum.V.has(header);
    }
    
    public boolean hasLength() {
        return DimensionInAnalysisEnum.L.has(header);
    }
    public boolean hasChassisCode() {
        return DimensionInAnalysisEnum.I.has(header);
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Example: a header with length and speed whose axle data isn't recording yields L, H, R
        // and S in turn, giving "LHRS"; a header with none of the optional fields still gives
        // "HR".
        for (DimensionInAnalysisEnum e : DimensionInAnalysisEnum.values()) {
            if (e.has(header))
                result.append(e.getChar());
        }
        return result.toString();
    }

    /**
     * Builds a one-off code without keeping an instance.
     */
    public static String toString(RawTrafficDataHeader header) {
        return new IVRDataCode(header).toString();
    }
    
    public List<DimensionInAnalysisEnum> getAllVehicleFields() {
        return getAllVehicleFields(header);
    }
    public static List<DimensionInAnalysisEnum> getAllVehicleFields(RawTrafficDataHeader header) {
        // Keeps the same declaration order as the code string.
        List<DimensionInAnalysisEnum> result = new ArrayList();

        for (DimensionInAnalysisEnum e : DimensionInAnalysisEnum.values()) {
            if (e.has(header)) {
                VehicleFieldsEnum f = e.getVehicleField();
                // Skips A, whose field is null, even when axles are present.
                if (f == null)
                    continue;
                
                result.add(e);
            }
        }
        
        return result;
    }
}
