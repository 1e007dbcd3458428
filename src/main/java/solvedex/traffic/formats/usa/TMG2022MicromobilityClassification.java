/*
 * Lists the kinds of traveler a micromobility count can classify.
 */
package solvedex.traffic.formats.usa;

public enum TMG2022MicromobilityClassification {
    Pedestrian,
    PedestrianOnDevice,
    Wheelchair,
    BicycleManual,
    BicycleElectric,
    ATV,
    Equestrian,
    OtherAnimal
}
