package gov.quavenor.nhvr;

/**
 * HVNL classification vehicles. 4 Vehicle Classes
 */
public enum HVNLVehicleClasses {

    /**
     * Four constants in declaration order; their ordinals run 0 to 3.
     */
    Class0,
    Class1,
    Class2,
    Class3
}
