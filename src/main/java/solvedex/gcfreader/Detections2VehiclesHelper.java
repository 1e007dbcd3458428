/*
 * Turns raw detector-event data from a site with two detectors into per-vehicle records written by
 * a DetectionClusterRawTrafficDataPrinter, and reports whether a file or header can be converted
 * at all. The file-based convert takes the station ID from the file name and loads the data; the
 * data-based convert opens the printer, runs convertAs2Channel only for BiDirectional_AB analysis,
 * and closes the printer in every case. convertAs2Channel builds two chains of QC adjustments from
 * the options, gives them and the spacing, delay and lockout values to the printer, sets up an
 * event receiver with the same values, and pushes all observations through an optional trim
 * filter. The adjustment predicates change the VehicleRec they are given in place.
 */
package solvedex.gcfreader;

import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmConversionOptions;
import com.wellalin.trafficsensors2.DetectionToVehicleAlgorithmEventReceiver;
import com.wellalin.trafficsensors2.io.DetectionClusterRawTrafficDataPrinter;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.TimeframeFilter;
import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.AxleRec;
import solvedex.traffic.formats.DetectorFileHelper;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class Detections2VehiclesHelper {
	public static boolean canExport(File rawFile) {
		try {
			// Loading with false here differs from convert, which passes true; any load or header
			// failure makes the answer false instead of throwing.
			RawTrafficData rtd=RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, false);
			return canExport(rtd.header);
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * A header is exportable only when DetectorFileHelper reports two detectors for it.
	 */
	public static boolean canExport(RawTrafficDataHeader header) {
		DetectorFileHelper dfh=new DetectorFileHelper(header);
		return dfh.has2Detectors();
	}
	public static void convert(File detectorFile
			,DetectionToVehicleAlgorithmConversionOptions options
			,File toFile
			) throws Exception {
		// The station ID is taken from the file name and upper-cased, not from the header.
		RawTrafficDataFilename rtdf=new RawTrafficDataFilename(detectorFile.getName());
		RawTrafficData detectionData=RawTrafficDataFileTXTDecoder.loadFromFile(detectorFile, true);
		convert(rtdf.getStationID().toUpperCase(), detectionData, options, toFile);
	}
	/**
	 * All-of chain: rules run in the order they were added and evaluation stops at the first
	 * false, so a rejecting rule keeps every later rule from running on or changing that record;
	 * an empty chain accepts everything.
	 */
	static class VehicleRecRules implements Predicate<VehicleRec> {
		final List<Predicate<VehicleRec>> rules=new ArrayList<Predicate<VehicleRec>>();
		@Override
		public boolean test(VehicleRec t) {
			if(rules.size()==0) return true;
			for(Predicate<VehicleRec> p:rules) {
				if(!p.test(t)) return false;
			}
			return true;
		}
	}
	public static void convert(String srcStationID
			,RawTrafficData detectionData
			,DetectionToVehicleAlgorithmConversionOptions options
			,File toFile
			) throws Exception {
		// The first listed source file name, or null when the header lists none; it is handed to
		// the printer as the source.
		String srcFile=detectionData.header.F.FV.sourceFilenames.size()>0?detectionData.header.F.FV.sourceFilenames.get(0):null;
		DetectionClusterRawTrafficDataPrinter printer=new DetectionClusterRawTrafficDataPrinter(
				toFile					//to-file
				,options.getStationID(srcStationID).toUpperCase()	//stationID
				,detectionData.header.S.SN.getValue(0)	//stationDescription
				,srcFile				//physically translating from src... this is contained within the file's header fields above....
				);
		try {
			// Any direction type other than BiDirectional_AB writes no vehicles, but the printer
			// is still created and then closed.
			switch(options.getDirectionAnalysisType()) {
			case BiDirectional_AB:
				convertAs2Channel(srcStationID, detectionData, options, printer);
				break;
			default:
			}
		} finally {
			// Closing in finally releases the output file even when the conversion throws.
			printer.close();
		}
	}
	private static void convertAs2Channel(String srcStationID
			,RawTrafficData detectionData
			,DetectionToVehicleAlgorithmConversionOptions options
			,DetectionClusterRawTrafficDataPrinter printer
			) throws Exception {
		// Both pre-classification rules are added only when enabled in options.QC, and they run in
		// the order added here.
		VehicleRecRules adjustmentsBeforeClassification=new VehicleRecRules();

		//QC ACTIONS...
		//BEFORE CLASSIFICATION...
		if(options.QC.adjust2axletrucktocar.isSet()) adjustmentsBeforeClassification.rules.add(VehicleRecAdjustmentEnum.adjust2AxleTruckToCar.create(options));
		if(options.QC.adjust5ormoreaxlevehiclewithshortaxles.isSet()) adjustmentsBeforeClassification.rules.add(VehicleRecAdjustmentEnum.adjust5OrMoreAxleVehicleWithShortSpacings.create(options));

		// Error-to-car runs before truck-to-car; when it returns false the truck rule is skipped
		// for that record.
		VehicleRecRules adjustmentsAfterClassification=new VehicleRecRules();
		//AFTER CLASSIFICATION...
		if(options.QC.converterrortocar.isSet()) adjustmentsAfterClassification.rules.add(VehicleRecAdjustmentEnum.convertErrorClassToCarClass.create(options));
		if(options.QC.converttruckstocar.isSet()) adjustmentsAfterClassification.rules.add(VehicleRecAdjustmentEnum.convertTruckClassesToCarClass.create(options));
		


		// The printer receives the classification system, the classifier and both rule chains.
		printer.setVehicleClassification(options.classifier.classID()
				,options.classifier.vehicleClassifier()
				,adjustmentsBeforeClassification
				,adjustmentsAfterClassification
				);

		printer.setSensorSpacing(options.DetectorSpacing
				,options.DetectorSpacing
				,options.getADelayTime()
				,options.getBDelayTime()
				,options.getALockoutTime()
				,options.getBLockoutTime()
				,options.QC
				,options.QC
				);
		printer.setABLaneInfo(options.AB.Direction,options.AB.Lane,options.BA.Lane);
		// The receiver feeds the printer, so its spacing, lockout, signal delay and QC options are
		// set to the same values as the printer's before any event is pushed.
		DetectionToVehicleAlgorithmEventReceiver receiver=new DetectionToVehicleAlgorithmEventReceiver(printer);
		receiver.getOptions().SPACING.set(options.DetectorSpacing);
		receiver.getOptions().LOCKOUT_A=options.getALockoutTime();
		receiver.getOptions().LOCKOUT_B=options.getBLockoutTime();
		receiver.getOptions().SIGNAL_DELAY.set(options.getADelayTime(),options.getBDelayTime());
		receiver.getOptions().QC.setFrom(options.QC);
		TimeframeFilter trimFilter=null;
		try {
			// createFilter may yield null, which is why the check below tests for it.
			trimFilter = options.trimInformation.createFilter(detectionData);
			receiver.pushAll(detectionData.observations(), trimFilter);
		} finally {
			// The receiver is closed even when pushing fails.
			receiver.close();
		}
		// The start and end range is written only when a filter exists, both its times are set and
		// trimming is enabled; otherwise the printer's range is left unchanged.
		if(trimFilter!=null && trimFilter.isCompletelySet() && options.trimInformation.isSet()) {
			printer.setSR(trimFilter.getStartTime(), trimFilter.getEndTime());
		}
	}

	/**
	 * Factory for the QC predicates: each constant builds its predicate from the classifier or
	 * from the threshold of the matching options.QC entry.
	 */
	enum VehicleRecAdjustmentEnum {
		convertErrorClassToCarClass {
			@Override
			public Predicate<VehicleRec> create(DetectionToVehicleAlgorithmConversionOptions options) {
				WKClassificationSystemName vc=options.classifier.classID();
				return new ConvertErrorClassToCarClass(vc);
			}
		}
		,convertTruckClassesToCarClass {
			@Override
			public Predicate<VehicleRec> create(DetectionToVehicleAlgorithmConversionOptions options) {
				WKClassificationSystemName vc=options.classifier.classID();
				return new ConvertTruckClassesToCarClass(vc);
			}
		}
		,adjust2AxleTruckToCar {
			@Override
			public Predicate<VehicleRec> create(DetectionToVehicleAlgorithmConversionOptions options) {
				return new Adjust2AxleTruckToCar(options.classifier,options.QC.adjust2axletrucktocar.getAsDouble());
			}
		}
		,adjust5OrMoreAxleVehicleWithShortSpacings {
			@Override
			public Predicate<VehicleRec> create(DetectionToVehicleAlgorithmConversionOptions options) {
				return new Adjust5OrMoreAxleVehicleWithShortSpacings(options.QC.adjust5ormoreaxlevehiclewithshortaxles.getAsDouble());
			}
		}
		;
		public abstract Predicate<VehicleRec> create(DetectionToVehicleAlgorithmConversionOptions options);
	}
	
	/**
	 * For vehicles with five or more axles, drops axle 1 when its spacing is below the minimum,
	 * then drops the last axle when its spacing is below it too. Example with minimum 1.5 and
	 * spacings 1.0, 4.0, 1.2, 1.1 on axles 1 to 4: axle 1 goes (1.0 < 1.5), leaving four axles,
	 * and the last one goes (1.1 < 1.5), leaving three. The second check runs on the already
	 * shortened list. It never rejects a record.
	 */
	static class Adjust5OrMoreAxleVehicleWithShortSpacings implements Predicate<VehicleRec> {
		private final double minSpaceM;
		Adjust5OrMoreAxleVehicleWithShortSpacings(double minSpace) {
			minSpaceM=minSpace;
		}
		@Override
		public boolean test(VehicleRec target) {
			if(target.axles.size()<5) return true;
			double space1=target.axles.second().aspaceMeters;
			if(space1<minSpaceM) {
				//joint axles 1 and 2
				target.axles.remove(1);
			}
			double space2=target.axles.last().aspaceMeters;
			if(space2<minSpaceM) {
				target.axles.remove(target.axles.size()-1);
			}

			return true;
		}
	}
	
	/**
	 * Two-axle vehicles whose spacing lies in the range from the car maximum wheelbase (inclusive)
	 * to the QC value (exclusive) get the common car wheelbase. Example with car maximum 3.5, QC
	 * value 4.5 and common 2.7: a spacing of 4.0 becomes 2.7, while 3.4 and 4.5 stay as they are.
	 */
	static class Adjust2AxleTruckToCar implements Predicate<VehicleRec> {
		private final double[] targetRangeM;
		private final double correctedValue;
		Adjust2AxleTruckToCar(DetectionToVehicleAlgorithmConversionOptions.VehicleClassifierInfo c,double tV) {
			this.targetRangeM=new double[] {c.getCarMaxWheelbaseM(),tV};
			this.correctedValue=c.getCarCommonWheelbaseM();
		}
		@Override
		public boolean test(VehicleRec target) {
			if(target.axles.size()!=2) return true;
			double wbase=target.axles.get(1).aspaceMeters;
			if(wbase<targetRangeM[0]) return true;
			if(wbase>=targetRangeM[1]) return true;
			target.axles.get(1).aspaceMeters=correctedValue;
			if(target.wheelbaseMeters>0) target.wheelbaseMeters=correctedValue;
			// A corrected record also has its speed set to 0.
			target.speedKph=0;
			return true;
		}
	}
	
	/**
	 * Puts records whose class the truck classifier counts into the most common class; a
	 * most-common value of -1 turns the rule into a no-op.
	 */
	static class ConvertTruckClassesToCarClass implements Predicate<VehicleRec> {
		final SpecialClassificationCounter vcTruck;
		final int vcCar;
		public ConvertTruckClassesToCarClass(WKClassificationSystemName v) {
			vcTruck=v.getWKTypeClassifier(WKTypeClass.truck);
			vcCar=v.getMostCommon();
		}
		@Override
		public boolean test(VehicleRec t) {
			if(vcCar>-1) {
				if(vcTruck.isCounted(t.getTCValue())) {
					t.setTCValue(vcCar);
				}
			}
			return true;
		}
	}
	
	/**
	 * Returns false, leaving the class unchanged and stopping later rules, when any axle after the
	 * first is spaced over 12.0 m, the wheelbase is under 0.5 m or the speed is under 2.0 kph.
	 * Otherwise an error-class record gets the most common class, unless that class is -1.
	 */
	static class ConvertErrorClassToCarClass implements Predicate<VehicleRec> {
		final SpecialClassificationCounter vcErr;
		final int vcCar;
		public ConvertErrorClassToCarClass(WKClassificationSystemName v) {
			vcErr=v.getWKTypeClassifier(WKTypeClass.error);
			vcCar=v.getMostCommon();
		}
		@Override
		public boolean test(VehicleRec t) {
			for(int axleIndex=1;axleIndex<t.axles.size();axleIndex++) {
				if(t.axles.get(axleIndex).aspaceMeters>12.0) return false;
			}
			if(t.wheelbaseMeters< 0.5) return false;
			if(t.getSpeedKph() < 2.0) return false;
			if(vcCar>-1) {
				if(vcErr.isCounted(t.getTCValue())) {
					t.setTCValue(vcCar);
				}
			}
			return true;
		}
	}

	/**
	 * newFilter(true) keeps records whose header can be exported, and newFilter(false) keeps those
	 * whose header cannot.
	 */
	public static Predicate<RawTrafficDataPlusFilenameAndTags> newFilter(boolean returnResult) {
		CanExportDetections2VehiclesFilter result=new CanExportDetections2VehiclesFilter();
		result.returnResult=returnResult;
		return result;
	}

	static class CanExportDetections2VehiclesFilter implements Predicate<RawTrafficDataPlusFilenameAndTags> {
		boolean returnResult=true;
		@Override
		public boolean test(RawTrafficDataPlusFilenameAndTags t) {
			return Detections2VehiclesHelper.canExport(t.header())==returnResult;
		}
	}
}
