/*
 * Lists the classes counted at a school crossing, each flagged as vehicle and/or student. The
 * ordinal from getTC indexes the per-minute count arrays, so reordering or inserting constants
 * changes those indexes. Unknown and Trams override isPedestrian to false, which makes them
 * neither vehicle nor pedestrian.
 */
package solvedex.gcfreader.extensions.vicroads.schoolcrossings;

import solvedex.domod.PredominantSurfaceType;
import solvedex.traffic.formats.ClassifiedVehTypeDef;

public enum VicDOTPSchoolCrossingClassification {
    Unknown(false,false){
        @Override public boolean isPedestrian() {return false;}
    },
    PrePrimaryChildren(false,true),
    PrimaryChildren(false,true),
    SecondaryChildren(false,true),
    Adult(false,false),
    CrossingSupervisor(false,false),
    Car(true,false),
    Buses(true,false),
    Trams(false,false){
        @Override public boolean isPedestrian() {return false;}
    },
    SmallHeavyVehicle(true,false),
    MediumHeavyVehicle(true,false),
    LargeHeavyVehicle(true,false),
    ;

    public final boolean isStudent;
    public final boolean isVehicle;

    /**
     * The arguments are in the order vehicle then student, the reverse of the field declarations.
     */
    VicDOTPSchoolCrossingClassification(boolean vehicle,boolean isStudent) {
        this.isVehicle=vehicle;
        this.isStudent=isStudent;
    }

    public boolean isPedestrian() {return !isVehicle;}

    public final int getTC() {return ordinal();}

    public static VicDOTPSchoolCrossingClassification get(int austroadsClass, PredominantSurfaceType surfaceType) {
        return null;
    }

    public static void assignTo(ClassifiedVehTypeDef TC) {
        // With twelve constants, values().length+1 passes 13.
        TC.setAll("vtps01",values().length+1,0);
    }
}
