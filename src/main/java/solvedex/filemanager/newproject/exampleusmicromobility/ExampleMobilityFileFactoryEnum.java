/*
 * Builds example micromobility traffic files, one per enum constant, each starting from the shared
 * example factory's base file with station export fields written into its header. The first
 * constant only writes header metadata. The other three go through newFile, set the classification
 * system and category labels, then run a one-channel simulator over a span that starts at the
 * given calendar time. That calendar is moved forward to find the span end and then put back, so
 * one calendar can be passed to several constants in turn.
 */
package solvedex.filemanager.newproject.exampleusmicromobility;

import solvedex.filemanager.newproject.exampleprojectusa.ExampleFileFactoryEnum;
import solvedex.gcfreader.simulation.OneChannelSimulationRules;
import solvedex.gcfreader.simulation.VehicleRecSimulator;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.usa.TMG2022MicromobilityStationExport;
import solvedex.traffic.formats.usa.TMG2022MicromobilityFunctionClassandAreaType;
import solvedex.traffic.formats.usa.TMG2022MicromobilityPrimaryCountPurpose;
import solvedex.traffic.formats.usa.TMG2022MicromobilityTypeOfCount;
import solvedex.traffic.formats.usa.TMG2022MicromobilityTypeOfSensor;
import solvedex.traffic.formats.usa.TMG2022PostedRouteSign;

import java.util.Calendar;
import java.util.GregorianCalendar;

public enum ExampleMobilityFileFactoryEnum {
	/**
	 * Header-only example that passes the caller's station ID to the export and adds region and
	 * path labels. It creates no records.
	 */
	Micromobility_1 {
		@Override
		public RawTrafficDataPlusFilename create(String stationID,GregorianCalendar gc) throws Exception {
			RawTrafficDataPlusFilename result = ExampleFileFactoryEnum.newFile(stationID, gc);
			
			TMG2022MicromobilityStationExport.apply(result.header(), 24, 31, "S", stationID, 39.08884, -77.160044, TMG2022MicromobilityFunctionClassandAreaType.create(7, true), TMG2022MicromobilityTypeOfSensor._H,
					TMG2022MicromobilityPrimaryCountPurpose._P, 2022, 0, TMG2022PostedRouteSign._16, "220", "Jones Creek Path belongs to Montgomery County, Maryland Public Works Department for O&M. The path is about 3.1 miles long.");
			
			result.data.header.S.SL.addStationLabel(StationLabelElementField.regionname, "Montgomery County");
			result.data.header.S.SL.addStationLabel(StationLabelElementField.pathname , "Jones Creek Path");
			
			return result;
		}
	},
	Micromobility_2 {
		@Override
		public RawTrafficDataPlusFilename create(String stationID,GregorianCalendar gc) throws Exception {
			// Only coordinates and notes differ between the simulated examples; the other export
			// fields come from newFile.
			RawTrafficDataPlusFilename result = newFile(
					stationID,
					39.088914,
					-77.159981,
					"Example 1",
					gc);
			
			WKClassificationSystemName._fhwamicro2022_tc.set(result.data.header.T); 
			// getLabels takes the count types to include, so one type gives a one-label set for
			// the TC field.
			String[] labels =  TMG2022MicromobilityTypeOfCount.getLabels(TMG2022MicromobilityTypeOfCount._1);
			StationLabelElementField.TC.setLabels(result.data.header.S.SL,labels);
			
			 // Derive the end of a 17-hour span, then restore the calendar, because the caller
			 // hands this same object to the next constants.
			 long from = gc.getTimeInMillis();
			 gc.add(Calendar.HOUR_OF_DAY, 17);
			 long to = gc.getTimeInMillis();
			 gc.setTimeInMillis(from);
			
			 // The simulator is bound to result.data, so createData writes its records into the
			 // returned file.
			 VehicleRecSimulator simulator = new VehicleRecSimulator(from, to, result.data);
			 OneChannelSimulationRules channelRules = simulator.addChannel(1);
			 channelRules.getChannel().setToDir(15); 
			 channelRules.time.resetCounts(1,0,0,0,0,0,0,0,200,250,150,200,90,70,20,70,150,200,100, 50, 40, 0, 5, 1);
			 // Category shares here are 0 and 1.0.
			 channelRules.TC.resetCategories(0,1.0);
			 
			 // Must run after all channel rules are set, since it generates records from them.
			 simulator.createData();
			
			return result;
		}
	},
	/**
	 * Nine-hour example with two count types, whose shares .6936 and .3064 add up to 1.0.
	 */
	Micromobility_3 {
		@Override
		public RawTrafficDataPlusFilename create(String stationID,GregorianCalendar gc) throws Exception {
			RawTrafficDataPlusFilename result = newFile(
					stationID,
					39.088818,
					-77.160056,
					"Example 2",
					gc);
			
			WKClassificationSystemName._fhwamicro2022_tc.set(result.data.header.T); 
			String[] labels =  TMG2022MicromobilityTypeOfCount.getLabels(TMG2022MicromobilityTypeOfCount._1,TMG2022MicromobilityTypeOfCount._2);
			StationLabelElementField.TC.setLabels(result.data.header.S.SL,labels);
			
			 long from = gc.getTimeInMillis();
			 gc.add(Calendar.HOUR_OF_DAY, 9);
			 long to = gc.getTimeInMillis();
			 gc.setTimeInMillis(from);
			
			 VehicleRecSimulator simulator = new VehicleRecSimulator(from, to, result.data);
			 OneChannelSimulationRules channelRules = simulator.addChannel(1);
			 channelRules.getChannel().setToDir(15);
			 channelRules.time.resetCounts(0, 0, 0, 0, 0, 0, 0, 0, 250,340,210,280,170,120,30,120,210,0,0,0,0,0,0,0);
			 channelRules.TC.resetCategories(0,.6936,.3064);
			 
			 simulator.createData();
			
			return result;
		}
	},
	/**
	 * Three-hour example that also sets helmet shares (.1, .4, .5) and age shares, whose nonzero
	 * values .06, .82 and .12 sum to 1.0.
	 */
	Micromobility_4 {
		@Override
		public RawTrafficDataPlusFilename create(String stationID,GregorianCalendar gc) throws Exception {
			RawTrafficDataPlusFilename result = newFile(
					stationID,
					39.088777,
					-77.160110,
					"Example 3",
					gc);
			
			WKClassificationSystemName._fhwamicro2022_tc.set(result.data.header.T); 
			String[] labels =  TMG2022MicromobilityTypeOfCount.getLabels(TMG2022MicromobilityTypeOfCount._2);
			StationLabelElementField.TC.setLabels(result.data.header.S.SL,labels);
			
			 long from = gc.getTimeInMillis();
			 gc.add(Calendar.HOUR_OF_DAY, 3);
			 long to = gc.getTimeInMillis();
			 gc.setTimeInMillis(from);
			
			 VehicleRecSimulator simulator = new VehicleRecSimulator(from, to, result.data);
			 OneChannelSimulationRules channelRules = simulator.addChannel(1);
			 channelRules.getChannel().setToDir(15);
			 channelRules.helmet.resetCategories(.1,.4,.5);
			 channelRules.age.resetCategories(.06,.82,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,.12);
			 channelRules.time.resetCounts(0, 0, 0, 0, 0, 0, 0, 0, 443,662,293,0,0,0,0,0,0,0,0,0,0,0,0);
			 channelRules.TC.resetCategories(0,0,1.0);
			 
			 simulator.createData();
			 
			 
			return result;
		}
	};

	/**
	 * Builds a new file for the station at the given start time, restoring any change made to the
	 * calendar before returning.
	 */
	public abstract RawTrafficDataPlusFilename create(String stationID,GregorianCalendar timestamp) throws Exception;
	
	/**
	 * Creates the base file from stationID, then applies fixed export fields: function class and
	 * area type 8, purpose _R, year 2025 and route sign _18. The station ID written in the export
	 * is a fixed string.
	 */
	private static RawTrafficDataPlusFilename newFile(String stationID, double lat, double lng, String notes, GregorianCalendar gc) {
		RawTrafficDataPlusFilename result = ExampleFileFactoryEnum.newFile(stationID, gc);
		
		TMG2022MicromobilityStationExport.apply(result.header(), 24, 31, "S", "abc123456789", lat, lng,
				TMG2022MicromobilityFunctionClassandAreaType.create(8, true),
				TMG2022MicromobilityTypeOfSensor._H,
				TMG2022MicromobilityPrimaryCountPurpose._R,
				2025,
				0, TMG2022PostedRouteSign._18, null,
				notes);
		
		
		return result;
	}
}
