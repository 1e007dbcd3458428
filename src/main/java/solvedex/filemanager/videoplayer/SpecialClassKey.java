/*
 * Defines five vehicle kinds (car, motorcycle, bus, pedestrian, bike), each with an icon and two
 * behaviours. assignClassID finds which class ID of a well-known classification system plays that
 * kind's role and stores it on a TCClassificationInterface, whose initSystem calls it for every
 * constant. setAs later rewrites a VehicleRec as that kind, taking the class ID from the
 * interface's getters and building a default axle layout through its addGroup, so the class stays
 * 0 unless assignClassID succeeded first.
 */
package solvedex.filemanager.videoplayer;

import solvedex.domod.AsciiIcon;
import solvedex.domod.AsciiIcons;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;

/**
 * Settings for comparing nature of unrecognized special classes 
 *	base on classification system name
 */
public enum SpecialClassKey{
	/**
	 * Builds a two-axle car: on the emptied vehicle the first addGroup gives axle 0 a spacing of
	 * 0.0 and the second gives axle 1 a spacing of 5.0, which is then overwritten with
	 * Car_Wheelbase (3 by default).
	 */
	c(AsciiIcons.vclass.car){
		@Override
		public void setAs(
			TCClassificationInterface vehicleClassifier,
			VehicleRec vehicle
		){
			vehicle.setTCValue(vehicleClassifier.getCarClass());
			vehicle.axles.clear();
			if(vehicle.axleGroups != null)vehicle.axleGroups.clear();
			vehicleClassifier.addGroup(vehicle,1);
			vehicleClassifier.addGroup(vehicle,1);
			vehicle.axles.get(1).aspaceMeters = vehicleClassifier.Car_Wheelbase;
			// naxles is a separate count and must be refreshed by hand after the axle list
			// changes.
			vehicle.naxles = vehicle.axles.size();
		}
				
		@Override
		protected boolean assignClassID(
			WKClassificationSystemName wkC, 
			TCClassificationInterface target
		){		
			// The fresh header is only a scratch target: wkC.set fills its T section, which
			// supplies the system's HighestClassID.
			RawTrafficDataHeader h = new RawTrafficDataHeader();
			wkC.set(h.T);
			SpecialClassificationCounter mo = wkC.getWKTypeClassifier(WKTypeClass.motorized);
			SpecialClassificationCounter tk = wkC.getWKTypeClassifier(WKTypeClass.truck);
			// Picks the lowest ID below HighestClassID counted as motorized but not as truck; if
			// motorized counts 1 to 3 and truck counts 3, the result is 1. With either counter
			// missing or no ID qualifying, vcCar keeps its value and false is returned.
			if(mo != null && tk != null ){
				for(int vc = 1; vc < h.T.TC.HighestClassID; vc++){
					if(mo.isCounted(vc) && !tk.isCounted(vc)){
						target.vcCar = vc;
						return true;
					}
				}
			}
			return false;
		}
	},
	/**
	 * Same two single-axle layout as the car, with MCycle_Wheelbase (1.5 by default) as the
	 * spacing of the second axle.
	 */
	m(AsciiIcons.vclass.motorcycle){
		@Override
		public void setAs(
			TCClassificationInterface vehicleClassifier,
			VehicleRec vehicle
		){
			vehicle.setTCValue(vehicleClassifier.getMCycleClass());
			vehicle.axles.clear();
			if(vehicle.axleGroups != null)vehicle.axleGroups.clear();
			vehicleClassifier.addGroup(vehicle,1);
			vehicleClassifier.addGroup(vehicle,1);			
			vehicle.axles.get(1).aspaceMeters = vehicleClassifier.MCycle_Wheelbase;
			vehicle.naxles = vehicle.axles.size();
		}
		@Override
		protected boolean assignClassID(
			WKClassificationSystemName wkC, 
			TCClassificationInterface target
		){		
			SpecialClassificationCounter mc = wkC.getWKTypeClassifier(WKTypeClass.motorcycle);
			if(mc != null ){
				// Only the first ID listed by the motorcycle counter is used.
				target.vcMCycle = mc.getIDs()[0];
				return true;
			}	
			return false;
		}
	},
	b(AsciiIcons.vclass.bus){
		@Override
		public void setAs(
			TCClassificationInterface vehicleClassifier,
			VehicleRec vehicle
		){
			 vehicle.setTCValue(vehicleClassifier.getBusClass());
			vehicle.axles.clear();
			if(vehicle.axleGroups != null)vehicle.axleGroups.clear();
			vehicleClassifier.addGroup(vehicle,1);
			vehicleClassifier.addGroup(vehicle,1);			
			vehicle.axles.get(1).aspaceMeters = vehicleClassifier.Bus_Wheelbase;
			vehicle.naxles = vehicle.axles.size();
		}
		@Override
		protected boolean assignClassID(
			WKClassificationSystemName wkC, 
			TCClassificationInterface target
		){		
			SpecialClassificationCounter bus = wkC.getWKTypeClassifier(WKTypeClass.bus);
			if(bus != null ){
				target.vcBus = bus.getIDs()[0];
				return true;
			}	
			return false;
		}
	},
	p(AsciiIcons.vclass.pedestrian){
		@Override
		public void setAs(
			TCClassificationInterface vehicleClassifier,
			VehicleRec vehicle
		){
			vehicle.setTCValue(vehicleClassifier.getPedClass());
			vehicle.axles.clear();
			if(vehicle.axleGroups != null)vehicle.axleGroups.clear();
		}
		@Override
		protected boolean assignClassID(
			WKClassificationSystemName wkC, 
			TCClassificationInterface target
		){		
			SpecialClassificationCounter pe = wkC.getWKTypeClassifier(WKTypeClass.pedestrian);
			if(pe != null ){
				// The whole counter is kept so getPedClass can return its first ID and getEmoji
				// can match any ID it counts.
				target.vcPeds = pe;
				return true;
			}	
			return false;
			}	
		},
	/**
	 * One group of two axles: addGroup gives them spacings 0.0 and 1.2, and the second is replaced
	 * by Bike_Wheelbase (0.8 by default).
	 */
	k(AsciiIcons.vclass.bike){
		@Override
		public void setAs(
			TCClassificationInterface vehicleClassifier,
			VehicleRec vehicle
		){
			vehicle.setTCValue(vehicleClassifier.getBikeClass());
			vehicle.axles.clear();
			if(vehicle.axleGroups != null)vehicle.axleGroups.clear();			
			vehicleClassifier.addGroup(vehicle,2);
			vehicle.axles.get(1).aspaceMeters = vehicleClassifier.Bike_Wheelbase;
			vehicle.naxles = vehicle.axles.size();
		}
		@Override
		protected boolean assignClassID(
			WKClassificationSystemName wkC, 
			TCClassificationInterface target
		){		
			SpecialClassificationCounter bk = wkC.getWKTypeClassifier(WKTypeClass.bicycle);
			if(bk != null ){
				target.vcBike = bk.getIDs()[0];
				return true;
			}	
			return false;
		}
	};
	
	
	/**
	 * Icon shown beside class IDs matching this kind when no rule-based system is loaded.
	 */
	public final AsciiIcon unicodeKey;
	
	/**
	 * @param pic the unicode key
	 */
	private SpecialClassKey(AsciiIcon pic){
		unicodeKey = pic;
	}
	
	/** 
	 * @return a variable length char array encoded as a java string
	 *	containing the unicode Emoji triggered by this option.
	 */
	public String getUnicodeEmoji(){
		return unicodeKey.getDescription();
	}
	
	public abstract void setAs(
		TCClassificationInterface vehicleClassifier,
		VehicleRec vehicle
	);
	
	/**
	 * Returns true when the system defines a class for this kind and its ID was stored on target;
	 * false leaves target untouched.
	 */
	protected abstract boolean assignClassID(
		WKClassificationSystemName wkC, 
		TCClassificationInterface target
	);
	
}
