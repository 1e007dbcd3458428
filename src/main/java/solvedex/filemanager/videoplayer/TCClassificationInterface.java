package solvedex.filemanager.videoplayer;

import solvedex.traffic.classification.VCRule;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.util.function.IntFunction;

/**
 * interface to vehicle classifier that allows mapping systems to each other and 
 * 	to other systems in Solvedex format, or a reasonable facsimile of that format.
 * <br><br>Class is attached to the data using .setupHeader(RawTrafficDataHeader target)
 */
public class TCClassificationInterface implements IntFunction<String>{

	/**
	 * When null, every special class ID stays 0 and getSystemName reports it as not set.
	 */
	private WKClassificationSystemName wkC;
	private VehicleClassificationSystem vehClassSystem;
	
	/**
	 * A zero class ID means not assigned; getEmoji compares IDs against these fields, so an
	 * unassigned 0 matches class 0.
	 */
	protected int vcCar = 0;
	protected int vcBus = 0;
	protected int vcMCycle = 0;
	protected SpecialClassificationCounter vcPeds = null;
	protected int vcBike = 0;
	
	/**
	 * Default wheelbases in meters, applied by SpecialClassKey.setAs.
	 */
	protected double Car_Wheelbase = 3; 
	protected double MCycle_Wheelbase = 1.5; 
	protected double Bus_Wheelbase = 6.0; 
	protected double Bike_Wheelbase = 0.8; 
	
	public void initSystem(WKClassificationSystemName system
		) throws Exception{
		this.wkC = system;
		if(wkC == null)return;
		// The rule class is loaded by name and must have a public no-arg constructor; a type other
		// than the two handled leaves vehClassSystem null.
		if(wkC.getRuleClassname() != null){
			//populate vehClassSystem							
			Object vcObj = 
				Class.forName(
					wkC.getRuleClassname()
				).newInstance();
			if(vcObj instanceof ObservationClassifier oc){
				this.vehClassSystem = oc.vehicleClasses;
			}else if(vcObj instanceof VehicleClassificationSystem vcs){
				this.vehClassSystem = vcs;
			}
		}
		boolean didAssign = false;
		// Each key is tried in turn; a key that finds no match leaves its field unchanged.
		for(SpecialClassKey skc:SpecialClassKey.values()){
			didAssign = skc.assignClassID(wkC,this);
		}
	}
	
	public String getSystemName(){
		return wkC != null ? wkC.getName() : "TC NOT SET!";
	}
	
	public void setupHeader(RawTrafficDataHeader target){
		if(wkC != null)wkC.set(target.T);
	}
	
	public int getCarClass(){
		return vcCar;
	}
	public int getBusClass(){
		return vcBus;
	}
	public int getMCycleClass(){
		return vcMCycle;
	}
	public int getPedClass(){
		return vcPeds!= null ? vcPeds.getIDs()[0] : 0;
	}
	public int getBikeClass(){
		return vcBike;
	}
	
	/**
	 * 
	 * @return true if a vehicle class was assigned to obs by this call.
	 * @param obs current vehicle being examined
	 */
	protected boolean assignVehClass(VehicleRec obs){
		// Only unclassified records (value 0) are classified. getFirstMatch is assumed to return
		// non-null, since its result is used without a check.
		if(obs.getTCValue() == 0 && vehClassSystem != null){
			VCRule vcRule
				= vehClassSystem.getFirstMatch(obs);
			obs.setTCValue(vcRule.vehClassID());
			return true;
		}
		return false;
	}

	/**
	 * Adds number of axles with aspace = 1.2 meters; the first axle gets 
	 *	5.0 meters after existing axles, or 8.0 meters after more than one group
	 * @param vehicle VehicleRec to add a group to axles for
	 * @param naxles number of axles to add
	 */
	protected void addGroup(VehicleRec vehicle, int naxles){
		if(naxles <= 0)return;
		double aspaceMeters = 0.0;
		// Spacing for the first new axle: 8.0 m after two or more groups, 5.0 m after one axle or
		// more, otherwise 0.
		if(vehicle.ngroups() > 1){
			aspaceMeters = 8.0; // following one gap
		}else if(vehicle.naxles() > 0){
			aspaceMeters = 5.0;
		}
		int fromAxle = vehicle.naxles();
		for(int i = 0; i < naxles; i++){
			AxleRec axle = vehicle.addAxle();
			axle.aspaceMeters = aspaceMeters;
			// Every axle after the first in the group is 1.2 m from the one before it.
			aspaceMeters = 1.2;
		}
		// Inclusive range; for example, 3 axles added to a 2-axle vehicle give group 2..4.
		int toAxle = fromAxle + naxles - 1;
		try {
			vehicle.addGroup(fromAxle, toAxle);
		} catch (Exception ex) {
			
		}
	}
	
	@Override
	public String apply(int classID) {
		// With a rule system, its class code is used; without one, the emoji of a special class is
		// appended to the ID.
		if(vehClassSystem != null){
			VehicleClassification vc = vehClassSystem.getVehicleClass(classID);
			if(vc == null)return Integer.toString(classID);
			return vc.getCode() != null ? vc.getCode() : Integer.toString(classID); 
		}else{
			String emoji = getEmoji(classID);
			return emoji != null ? (classID + " "+emoji)  : Integer.toString(classID);
		}
	}
	private String getEmoji(int classID){
		if(classID == vcCar)return SpecialClassKey.c.getUnicodeEmoji();
		if(classID == vcBus)return SpecialClassKey.b.getUnicodeEmoji();
		if(classID == vcMCycle)return SpecialClassKey.m.getUnicodeEmoji();
		if(vcPeds != null && vcPeds.isCounted(classID))return SpecialClassKey.p.getUnicodeEmoji();
		if(classID == vcBike)return SpecialClassKey.k.getUnicodeEmoji();
		return null;
	}
	
}
