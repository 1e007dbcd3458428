/*
 * Lists the kinds of micromobility counts, each with a description and a numeric class ID that
 * also serves as an array index. Constants _0 to _9 take their ID from the digit in their name;
 * _Y, _N and _E carry explicit IDs 15, 21 and 22. getLabels and getFromLabels convert between a
 * set of kinds and a label array sized by the highest ID.
 */
package solvedex.traffic.formats.usa;

import static solvedex.gcfreader.Nullifier.nullify;
import static solvedex.traffic.formats.usa.TMG2022MicromobilityClassification.*;

import solvedex.traffic.formats.IdDesc;

public enum TMG2022MicromobilityTypeOfCount implements IdDesc {
  _0("Other Animals",OtherAnimal),
  _1("Peds Unassisted",Pedestrian),
  _2("Bicycles total",BicycleManual,BicycleElectric),
  _3("Equestrians",Equestrian),
  _4("Wheelchairs",Wheelchair),
  _5("Peds Assisted",PedestrianOnDevice),
  _6("ATVs",ATV),
  _7("Bikes and Peds Total",Pedestrian,PedestrianOnDevice,BicycleManual,BicycleElectric),
  _8("Micromobility traffic",Pedestrian,Wheelchair,PedestrianOnDevice,BicycleManual,BicycleElectric),
  _9("All",Pedestrian,Wheelchair,PedestrianOnDevice,BicycleManual,BicycleElectric,Equestrian, ATV),

  // following have explicit numeric class IDs:
  _Y(15,"Peds Total",Pedestrian,PedestrianOnDevice),
  _N(21,"M-Bicycles",BicycleManual),
  _E(22,"E-Bicycles",BicycleElectric),
  ;
  private final int numericClassID;
  private final String desc;
  TMG2022MicromobilityTypeOfCount(String desc, TMG2022MicromobilityClassification ... classes) {
    // The -1 marks that the ID is taken from the name.
    this(-1,desc,classes);
  }
  TMG2022MicromobilityTypeOfCount(int number,String desc,TMG2022MicromobilityClassification ... classes) {
    this.numericClassID= number;
    this.desc = desc;
  }
  public int getNumericClassID() {
    if(numericClassID > -1) {
      return numericClassID;
    }
    // For example _7 has id "7", so its class ID is 7.
    return Integer.parseInt(getId());
  }
  public static TMG2022MicromobilityTypeOfCount fromNumericClassID(int id) {
    // IDs below 10 index values() by position, so the first ten constants must stay declared in
    // order 0 to 9.
    if(id < 10) {
      return values()[id];
    }
    // Other IDs are found by scanning; 21 gives _N, while 12 matches nothing and gives null.
    for(TMG2022MicromobilityTypeOfCount s:values()) {
      if(s.getNumericClassID() == id) {
        return s;
      }
    }
    return null;
  }
  @Override
  public String getId() {
    // Takes only the second character; every name here has exactly two.
    return name().substring(1,2);
  }

  @Override
  public String getDescription() {
    return desc;
  }

  public static TMG2022MicromobilityTypeOfCount getMax() {
    return _E;
  }

  public static String[] getLabels(TMG2022MicromobilityTypeOfCount ... classes) {
    // Sized 23, indices 0 to 22; any kind not passed leaves its slot null.
    String[] result = new String[1+getMax().getNumericClassID()];
    for(TMG2022MicromobilityTypeOfCount c:classes) {
      result[c.getNumericClassID()] = c.getDescription();
    }
    return result;
  }

  public static TMG2022MicromobilityTypeOfCount[] getFromLabels(String[] labelsForEachClass) {
    if(labelsForEachClass == null || labelsForEachClass.length == 0) {
      // With no labels, all 13 constants come back in declaration order, not indexed by ID.
      return values();
    }
    TMG2022MicromobilityTypeOfCount[] result = new TMG2022MicromobilityTypeOfCount[1+getMax().getNumericClassID()];
    // Labels past index 22 are ignored, and a non-empty label at an index with no kind, such as
    // 12, yields null there.
    for(int i=0;i<labelsForEachClass.length && i < result.length;i++) {
      if(nullify(labelsForEachClass[i]) != null) {
        result[i] = fromNumericClassID(i);
      }
    }
    return result;
  }

}
