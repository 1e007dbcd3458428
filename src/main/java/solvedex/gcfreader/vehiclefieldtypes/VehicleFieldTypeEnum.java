/*
 * Lists the columns that can be written for each vehicle record and pairs each column with two
 * things: a factory for the extractor that turns a VehicleRec into cell text, and a header label
 * looked up in ResourceMessages. Callers apply a constant to resources to get its header, and call
 * createField to get an extractor that is then applied record by record. Every constant that reads
 * through VehicleFieldsEnum or GetSpeed uses metric units, so the output units cannot be chosen
 * per column here.
 */
package solvedex.gcfreader.vehiclefieldtypes;

import solvedex.domod.ResourceMessages;
import solvedex.traffic.formats.UnitsUsed.SystemOfUnits;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Function;

public enum VehicleFieldTypeEnum implements Function<ResourceMessages, String> {
	date {
		public Function<VehicleRec, String> createField() { 
			return new GetISODate(); 
		}
		
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.time.date"); }
	},
	
	time {
		public Function<VehicleRec, String> createField() { 
			return new GetISOTime(false);
		}
		public String apply(ResourceMessages resources) {  		return resources.getResourceMessage("common.time"); }
		
	},
	
	/**
	 * Shares the time header, so only the extractor differs, adding milliseconds.
	 */
	timemsecs {
		public Function<VehicleRec, String> createField() { 
			return new GetISOTime(true);
		}
		public String apply(ResourceMessages resources) {  return time.apply(resources); }
	},
	
	hod {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.hod,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.time.hour"); }
	},
		
	vehid {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.vehicleid,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.vehid.short"); }
	},
	
	channelid {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.channelid,SystemOfUnits.metric);
		}

		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.channelid.short"); }
	},

	/**
	 * Zero speeds come out as null rather than as a formatted value.
	 */
	speedkph {
		public Function<VehicleRec, String> createField() {
			return new GetSpeed(true,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.kph.short"); }
	},
	
	TC {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.vclass,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.TC.short"); }
	},	
	
	naxles {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.naxles,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.naxles.short"); }
	},
	
	wbase {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.wbase,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.wbase.short"); }
	},
		
	qc {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleFieldsEnum(VehicleFieldsEnum.qc,SystemOfUnits.metric);
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.qc"); }
	},
	
	/**
	 * Uses the same header key as wbase, but its text is the rounded millimetre value with a
	 * fallback to length, not the VehicleFieldsEnum wbase formatting.
	 */
	wbase_or_length {
		public Function<VehicleRec, String> createField() {
			return new GetWBaseOrLength();
		}
		public String apply(ResourceMessages resources) {  	return resources.getResourceMessage("common.wbase.short"); }
	},

	vehicletext {
		public Function<VehicleRec, String> createField() {
			return new GetVehicleRecText();
		}
		// This column has no header label, so callers get null here.
		public String apply(ResourceMessages resources) {  	return null; }
	};
	
	/**
	 * Every constant returns a new extractor on each call, so callers can keep a separate one for
	 * each output column.
	 */
	public abstract Function<VehicleRec,String> createField();
}
