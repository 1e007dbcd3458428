/*
 * Checks a traffic data text file against format rules and collects every finding in a
 * GCFormatValidationStructure instead of throwing. Each public validate entry point loads lines
 * into the structure, storing any read failure as loadError, and then runs the private validate
 * pass. That pass checks the file name, then decodes each record with RawTrafficDataFileTXTDecoder
 * into one shared RawTrafficData header, so later records are decoded against the headers seen
 * before them. Per-line checks run during decoding; validateOverallStructure and validateChannels
 * then cross-check the whole file. Those cross-checks depend on recType and decodedObject having
 * been set on every record by the loop.
 */
package solvedex.traffic.formats.validator;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.EnumRecordType;
import solvedex.traffic.formats.GCTrafficFormatException;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationGPS;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.StationLabels;
import solvedex.traffic.formats.StationStartStop;
import solvedex.traffic.formats.SystemVersion;
import solvedex.traffic.formats.TallyCountDef;
import solvedex.traffic.formats.TallyCountField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.UserDefinedTallyField;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** 
 * Validate a GC Traffic Format file. This is essentially a wrapper for RawTrafficDataFileTXTDecoder. 
 * @see GCFormatValidationOptions
 * @see GCFormatValidationStructure
 * @see GCFormatValidationRecord
 **/
public class GCFormatValidator {
	public static final int VERSION = 25;
	public final GCFormatValidationOptions options = new GCFormatValidationOptions();
	
	/**
	 * The file name is checked against naming rules; if reading fails partway, loadError is set
	 * and validation still runs on the lines added before the failure.
	 */
	public GCFormatValidationStructure validate(File f){
		GCFormatValidationStructure result = new GCFormatValidationStructure();
		try{
			load(f, result);
		} catch (Exception ex){
			result.loadError = ex;
		}
		validate(result);
		return result;
	}

	/**
	 * The caller supplies the name used for the filename check; a null name skips that check,
	 * because validate only checks when fileName is non-null.
	 */
	public GCFormatValidationStructure validate(String fileName, InputStream in){
		GCFormatValidationStructure result = new GCFormatValidationStructure();
		result.fileName = fileName;
		try{
			load(in, result);
		} catch (Exception ex){
			result.loadError = ex;
		}
		validate(result);
		return result;
	}

	/**
	 * No file name is set here, so the filename rules and the filename cross-checks are skipped.
	 */
	public GCFormatValidationStructure validate(Iterable<String> lines){
		GCFormatValidationStructure result = new GCFormatValidationStructure();

		try{
			for (String line : lines){
				// A null entry becomes an empty string, which validateNoTrailingSpace later
				// reports as a blank line.
				result.addLine(line == null ? "" : line);
			}
		}catch (Exception ex){
			result.loadError = ex;
		}

		validate(result);

		return result;
	}

	/**
	 * The stream is closed in finally even when reading throws; the exception still reaches
	 * validate(File), which stores it as loadError.
	 */
	private void load(File f, GCFormatValidationStructure result) throws Exception {
		result.fileName = f.getName();
		FileInputStream fis = new FileInputStream(f);
		try{
			load(fis, result);
		} finally {
			fis.close();
		}
	}

	private void load(InputStream in, GCFormatValidationStructure result) throws Exception {
		// InputStreamReader without a charset uses the platform default; readLine strips line
		// terminators, so the end-of-line checks see only the record text.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		try{
			String line = br.readLine();
			while (line != null){
				result.addLine(line);
				line = br.readLine();
			}
		} finally {
			br.close();
		}
	}

	/**
	 * Runs in three phases: filename rules, a per-record decode and check loop, then the
	 * whole-file checks, which read the counters and decoded objects that the loop leaves in
	 * result.
	 */
	private void validate(GCFormatValidationStructure result){
		RawTrafficDataFilename fn = null;
		try {
			if (result.fileName != null){
				// Each filename rule throws, so only the first rule that fails is recorded; if
				// this first rule fails, fn stays null and the later filename cross-checks are
				// skipped.
				if (result.fileName.indexOf(' ') > -1) throw new Exception("No spaces allowed");
				fn = new RawTrafficDataFilename();
				boolean success = fn.fromString(result.fileName);
				// The two specific flags are tested before the general success flag, so their more
				// precise message wins when both apply.
				if (fn.errorInfoAfterDate) throw new Exception("Information appears after the date component");
				if (fn.errorMissingFileID) throw new Exception("There is no file ID");
				if (!success) throw new Exception("Unreadable file name: " + result.fileName);
			}
		} catch (Exception ex){
			result.addStructureError(GCValidationErrorEnum.invalidfilename, ex.getMessage());
		}

		RawTrafficData data = new RawTrafficData();
		RawTrafficDataFileTXTDecoder decoder = new RawTrafficDataFileTXTDecoder();
		// One counter per header record kind, indexed by ordinal, so that a repeated header line
		// can be detected.
		int[] countHeaderRecs = new int[EnumHeaderRecords.values().length];
		int vehiclesWithAxleErrors = 0;
		GCFormatValidationRecord firstVehicleWithAxleError = null;
		// Set by the first record that is neither H nor X; a header line after that point is
		// flagged but still decoded into data.header.
		boolean hasStartedBody = false;
		for (GCFormatValidationRecord rec : result.records){
			try {
				// Any IllegalArgumentException raised in this block, including from the record
				// type lookup, is reported as unknownrecordtype by the first catch below.
				rec.recType = RawTrafficDataFileTXTDecoder.computeRecordType(rec.source);
				if (rec.recType == EnumRecordType.H) {
					if (hasStartedBody){
						result.addError(rec.lineNumber, GCValidationErrorEnum.headernotallowedafterbody, null);
					}
					// Decoding updates data.header in place, so the record-specific validators
					// below read the values just decoded from it.
					EnumHeaderRecords headerRec = RawTrafficDataFileTXTDecoder.decodeHeaderLine(data.header, rec.source);
					countHeaderRecs[headerRec.ordinal()]++;
					// For example, a second line of a kind that does not allow multiples reaches a
					// count of 2 and is reported with that count; a third line reports 3.
					if (countHeaderRecs[headerRec.ordinal()] > 1 && !headerRec.mayHaveMultiple()){
						result.addError(rec.lineNumber, GCValidationErrorEnum.onlyonerecordallowed, countHeaderRecs[headerRec.ordinal()]);
					}
					if (headerRec == EnumHeaderRecords.TF) validateTF(rec, data.header.T.TF, result);
					if (headerRec == EnumHeaderRecords.FV) validateFV(rec, data.header.F.FV, result);
					if (headerRec == EnumHeaderRecords.FD) validateFD(rec, result);
					if (headerRec == EnumHeaderRecords.SG) validateSG(rec, data.header.S.SG, result);
					if (headerRec == EnumHeaderRecords.SR) validateSR(rec, data.header.S.SR, result);
				} else if (rec.recType == EnumRecordType.X){
					// do nothing with ignored records
				} else {
					hasStartedBody = true;
					if (rec.recType == EnumRecordType.V) {
						// The decoder receives the header built so far, so a vehicle record is
						// interpreted with whatever headers preceded it.
						VehicleRec veh = decoder.decodeObservationRec(rec.source, data.header);
						rec.decodedObject = veh;
						strictVVFormatting(rec, result);
						// A mismatch counts only when axles are being recorded and the record
						// gives a positive axle count; all mismatches are reported as one error
						// after the loop.
						if (veh.naxles > 0 && data.header.VA.isRecording() && veh.naxles != veh.axles.size()){
							vehiclesWithAxleErrors++;
							if (firstVehicleWithAxleError == null) {
								firstVehicleWithAxleError = rec;
							}
						}
						result.observations++;
					}
					if (rec.recType == EnumRecordType.T) {
						rec.decodedObject = decoder.decodeTallyRec(rec.source, data.header);
						strictTFormatting(rec, result);
						result.tallies++;
					}
				}
				// These whitespace checks run only if decoding did not throw, because every
				// exception jumps straight to a catch.
				validateNoLeadingSpace(rec, result);
				validateNoTrailingSpace(rec, result);
			} catch (IllegalArgumentException ex){
				result.addError(rec.lineNumber, GCValidationErrorEnum.unknownrecordtype, ex);
			} catch (TallyRecordsDef.NoTDException ex){
				// Only sets a flag; validateOverallStructure reports it when no tally record
				// decoded successfully.
				result.hasMissingTDError = true;
			} catch (GCTrafficFormatException ex){
				// For this format exception only the message is stored, whereas the general catch
				// below stores the exception object itself.
				result.addError(rec.lineNumber, GCValidationErrorEnum.unknownerror, ex.getMessage());
			} catch (Exception ex){
				result.addError(rec.lineNumber, GCValidationErrorEnum.unknownerror, ex);
			}
		}
		if (vehiclesWithAxleErrors > 0){
			// firstVehicleWithAxleError is always set when the counter is positive, because both
			// are first updated by the same record.
			result.addError(firstVehicleWithAxleError.lineNumber, GCValidationErrorEnum.vehicleshaveaxleerrors, vehiclesWithAxleErrors);
		}
		validateOverallStructure(fn, data, result);
		validateChannels(data.header, result);
	}

	/**
	 * Column 25 must hold a comma; a line shorter than 26 characters throws here, which the caller
	 * reports as unknownerror, and the semicolon check is then not reached.
	 */
	private void strictVVFormatting(GCFormatValidationRecord rec, GCFormatValidationStructure result) {
		// FORMAT SPECIFIC
		if (rec.source.charAt(25) != ',') {
			result.addError(rec.lineNumber, GCValidationErrorEnum.vehicletimeformat, null);
		}
		// all body records must end with a semicolon
		if (rec.source.charAt(rec.source.length()-1) != ';') {
			result.addError(rec.lineNumber, GCValidationErrorEnum.bodyendsemicolon, null);
		}
	}

	private void strictTFormatting(GCFormatValidationRecord rec, GCFormatValidationStructure result){
		if (rec.source.charAt(rec.source.length()-1) != ';') {
			result.addError(rec.lineNumber, GCValidationErrorEnum.bodyendsemicolon, null);
		}
	}

	private void validateFV(GCFormatValidationRecord rec, SystemVersion fv, GCFormatValidationStructure result){
		// A producer version that is null, empty or one character long is reported.
		if (fv.producerVersion == null || fv.producerVersion.length() <= 1) {
			result.addError(rec.lineNumber, GCValidationErrorEnum.fvproducernotset, fv.producerVersion);
		}
		if (startsWithWhitespace(fv.producerVersion)) {
			result.addError(rec.lineNumber, GCValidationErrorEnum.fvnowhitespace, fv.producerVersion);
		}

		// Each source file name beginning with a space or tab adds an fvnowhitespace error.
		for (String fileName : fv.sourceFilenames){
			if (startsWithWhitespace(fileName)) {
				result.addError(rec.lineNumber, GCValidationErrorEnum.fvnowhitespace, fv.producerVersion);
			}
		}
	}

	private void validateSG(GCFormatValidationRecord rec, StationGPS sg, GCFormatValidationStructure result){
		// Any space after the first three characters is rejected, and the error detail is the text
		// after those three characters.
		if (rec.source.length() > 3 && rec.source.indexOf(' ', 3) > -1){
			result.addError(rec.lineNumber, GCValidationErrorEnum.sgnowhitespace, rec.source.substring(3));
		}
		if (!sg.isSet()){
			result.addError(rec.lineNumber, GCValidationErrorEnum.sgnullisland, sg.toString());
		}
	}

	private void validateFD(GCFormatValidationRecord rec, GCFormatValidationStructure result){
		// The text after the first three characters must split on commas into exactly two parts, a
		// date and a time; any other count is reported once and the part checks are skipped.
		String[] date_time = RawFmtUtils.split(rec.source.substring(3), ',');
		if (date_time.length != 2) {
			result.addError(rec.lineNumber, GCValidationErrorEnum.fdrecordformat, rec.source);
			return;
		}
		validateDate(rec, date_time[0], GCValidationErrorEnum.fdrecordformat, result);
		validateTime(rec, date_time[1], GCValidationErrorEnum.fdrecordformat, result);
	}

	private void validateSR(GCFormatValidationRecord rec, StationStartStop sr, GCFormatValidationStructure result){
		// expected here in format yyyy/MM/dd,HH:mm:ss.SSS,yyyy/MM/dd,HH:mm:ss.SSS
		String[] startstop = RawFmtUtils.split(rec.source.substring(3), ',');
		// Each of up to four parts is checked only when present, so missing parts are not
		// themselves reported by these format checks.
		if (startstop.length > 0) validateDate(rec, startstop[0], GCValidationErrorEnum.srrecordformat, result);
		if (startstop.length > 1) validateTime(rec, startstop[1], GCValidationErrorEnum.srrecordformat, result);
		if (startstop.length > 2) validateDate(rec, startstop[2], GCValidationErrorEnum.srrecordformat, result);
		if (startstop.length > 3) validateTime(rec, startstop[3], GCValidationErrorEnum.srrecordformat, result);
		// validate that end is after start
		if (sr.getEndTime() <= sr.getStartTime()){
			result.addError(rec.lineNumber, GCValidationErrorEnum.srrecordstartend, rec.source.substring(3));
		}
	}
	
	/** Adds an error to the result if the string startstop has an invalid date format **/
	protected static void validateDate(GCFormatValidationRecord rec, String startstop, GCValidationErrorEnum err, GCFormatValidationStructure result){
		// Only the offending text is attached to the error, not the whole line.
		if (hasDateFormatError(startstop)){
			result.addError(rec.lineNumber, err, startstop);
		}
	}
	/**
	 * Needs three slash-separated parts of lengths 4, 2 and 2, each parsing to a positive integer;
	 * for example "abcd/01/02" fails because the unparsable "abcd" leaves value at 0. Calendar
	 * ranges are not checked, so a month of 13 passes.
	 */
	private static boolean hasDateFormatError(String startstop){
		String[] ymd = RawFmtUtils.split(startstop, '/');
		if (ymd.length != 3) return true;
		if (ymd[0].length() != 4) return true;
		if (ymd[1].length() != 2) return true;
		if (ymd[2].length() != 2) return true;
		for (String s : ymd){
			int value = 0;
			try{
				value = Integer.parseInt(s);
			} catch (Exception ex){}
			if (value <= 0) return true;
		}
		return false;
	}

	/**
	 * Expects HH:mm:ss.SSS; only the first failing rule is reported. The seconds part must be six
	 * characters with a dot at index 2, such as "05.123", but its digits are not checked.
	 */
	private void validateTime(GCFormatValidationRecord rec, String startstop, GCValidationErrorEnum err, GCFormatValidationStructure result){
		String[] hms_ms = RawFmtUtils.split(startstop, ':');
		if (hms_ms.length != 3){
			result.addError(rec.lineNumber, err, startstop);
		}else if (hms_ms[0].length() != 2){
			result.addError(rec.lineNumber, err, startstop);
		}else if (hms_ms[1].length() != 2){
			result.addError(rec.lineNumber, err, startstop);
		}else if (hms_ms[2].length() != 6){
			// For the last two rules the detail is only the seconds part, while the earlier rules
			// attach the whole time string.
			result.addError(rec.lineNumber, err, hms_ms[2]);
		}else if (hms_ms[2].charAt(2) != '.'){
			result.addError(rec.lineNumber, err, hms_ms[2]);
		}
	}
	
	private void validateTF(GCFormatValidationRecord rec, TallyCountDef TF, GCFormatValidationStructure result) throws Exception {
		// fieldID is the one-based position of the field in the TF list, so a duplicate in third
		// position is reported as 3.
		int fieldID=0;
		for (TallyCountField tf : TF){
			fieldID++;
			if (tf instanceof TallyCountDef.DuplicateField) result.addError(rec.lineNumber, GCValidationErrorEnum.tfduplicatefields, fieldID);
			if (tf instanceof UserDefinedTallyField) result.addError(rec.lineNumber, GCValidationErrorEnum.tfunknownfield, tf.getId());
		}
	}
	
	private void validateNoLeadingSpace(GCFormatValidationRecord rec, GCFormatValidationStructure result) {
		// Whitespace is allowed as part of information - but not at the start and end!
		if (rec.recType.isBody) {
			if (rec.source.length() >= 3 && isWhitespace(rec.source.charAt(2))) {
				result.addError(rec.lineNumber, GCValidationErrorEnum.startwhitespace, "First character");
			}
		} else {
			if (rec.recType == EnumRecordType.H && rec.source.length() >= 4 && isWhitespace(rec.source.charAt(3))) {
				result.addError(rec.lineNumber, GCValidationErrorEnum.startwhitespace, "First character");
			}
		}
	}

	private void validateNoTrailingSpace(GCFormatValidationRecord rec, GCFormatValidationStructure result){
		// An empty line is reported as blank, and the return keeps charAt from reading index -1.
		if (rec.source.length() == 0){
			result.addError(rec.lineNumber, GCValidationErrorEnum.blankline, null);
			return;
		}
		// no final whitespace in record
		char lastChar = rec.source.charAt(rec.source.length() - 1);
		if (isWhitespace(lastChar)){
			result.addError(rec.lineNumber, GCValidationErrorEnum.endwhitespace, lastChar);
		}
	}
	private boolean startsWithWhitespace(String c){
		if (c == null) return false;
		if (c.length() == 0) return false;
		return isWhitespace(c.charAt(0));
	}
	/**
	 * Only space and tab count as whitespace in these checks; other whitespace characters are
	 * accepted.
	 */
	private boolean isWhitespace(char c){
		return c == ' ' || c == '\t';
	}

	/**
	 * Runs after every record is decoded; findings here are structure errors that belong to no
	 * particular line.
	 */
	private void validateOverallStructure(RawTrafficDataFilename fn, RawTrafficData data, GCFormatValidationStructure result){
		// station labels

		if (data.header.S.SL.hasStationLabel(StationLabelElementField.TC) && !data.header.T.TC.isRecording()){
			result.addStructureError(GCValidationErrorEnum.stationlabelnoclassdef, "TC");
		}
		// A class definition is reported as unused when there are neither tallies nor a vehicle
		// class field to use it.
		if (data.header.T.TC.isRecording() && !data.header.T.isRecording() && !data.header.VV.contains(VehicleFieldsEnum.vclass)){
			result.addStructureError(GCValidationErrorEnum.tcnotused, "TC");
		}
		if (data.header.S.SL.hasStationLabel(StationLabelElementField.TS) && !data.header.T.TS.isRecording()){
			result.addStructureError(GCValidationErrorEnum.stationlabelnoclassdef, "TS");
		}
		if (data.header.S.SL.hasStationLabel(StationLabelElementField.TL) && !data.header.T.TL.isRecording()){
			result.addStructureError(GCValidationErrorEnum.stationlabelnoclassdef, "TL");
		}
		// Every channel label must name a channel that the header defines.
		for (StationLabels.StationLabelRec label : data.header.S.SL.getLabelsForChannels()){
			ChannelData cd = data.header.getChannel(label.ElementID);
			if (cd == null) result.addStructureError(GCValidationErrorEnum.channellabelnochannel, label.ElementID);
		}

		// VV
		if (data.header.VV.isRecording() && data.header.VV.contains(VehicleFieldsEnum.vclass) && !data.header.T.TC.isRecording()){
			result.addStructureError(GCValidationErrorEnum.vclasshasnotc, null);
		}
		
		// TALLIES
		if (result.tallies == 0){
			if (data.header.T.TD != TallyDurationEnum.off){
				result.addStructureError(GCValidationErrorEnum.tdbutnotallies, data.header.T.TD);
			}
			if (data.header.T.TF.isRecording()){
				result.addStructureError(GCValidationErrorEnum.tfbutnotallies, null);
			}
			if (result.hasMissingTDError){
				result.addStructureError(GCValidationErrorEnum.talliesbutnotd, data.header.T.TD);
			}
		}else{
			if (data.header.T.TD == TallyDurationEnum.off){
				result.addStructureError(GCValidationErrorEnum.talliesbutnotd, data.header.T.TD);
			}
			if (!data.header.T.TF.isRecording()){
				result.addStructureError(GCValidationErrorEnum.talliesbutnotf, result.tallies);
			}
			// Checks are built fresh for each run, so any state they hold starts empty.
			ArrayList<BodyRecordCheck> checks = new ArrayList<GCFormatValidator.BodyRecordCheck>();
			checks.add(new TallyDateFormat());
			for (BodyRecordCheck check : checks){
				check.check(data.header, result.records);
				if (check.hasProblem()){
					check.addProblem(result);
				}
			}
		}

		

		// VEHICLES
		if (result.observations == 0){
			if (data.header.VV.isRecording()){
				result.addStructureError(GCValidationErrorEnum.vvbutnovehicles, null);
			}
		} else {
			if (!data.header.VV.isRecording()){
				result.addStructureError(GCValidationErrorEnum.vehiclesbutnovv, result.observations);
			} else {
				// ClockTimeSpanCheck and Unique_vehicleid keep state across records, so they are
				// created anew here for each validation run.
				ArrayList<BodyRecordCheck> checks = new ArrayList<GCFormatValidator.BodyRecordCheck>();
				checks.add(new NonZeroCheck_vclass());
				checks.add(new WithinRange_vclass());
				checks.add(new NonZeroCheck_speed());
				checks.add(new NegativeCheck_speed());
				checks.add(new ClockTimeSpanCheck());
				checks.add(new Unique_vehicleid());
				
				for (BodyRecordCheck check : checks){
					check.check(data.header, result.records);
					if (check.hasProblem()){
						check.addProblem(result);
					}
				}
			}
		}

		// MISCELLANEOUS CROSS-CHECKS

		if (data.header.S.SI.getValue() != null && fn != null && !data.header.S.SI.getValue().equals(fn.getStationID())){
			result.addStructureError(GCValidationErrorEnum.stationidsame, data.header.S.SI);
		}
		if (!data.header.S.SR.isSet()){
			result.addStructureError(GCValidationErrorEnum.srrecord, null);
		}
		if (data.header.S.SR.hasEndTime()){
			// An end time whose time-of-day ends in .999 or 59:59.000, for example 23:59:59.999,
			// is reported as a rounding issue.
			String e2 = RawFmtUtils.ISO8601_TIMEONLY_format(data.header.S.SR.getEndTime());
			if (e2.endsWith(".999") || e2.endsWith("59:59.000")){
				result.addStructureError(GCValidationErrorEnum.srrecordrounding, e2);
			}
		}
		// The start time in milliseconds must equal the start date parsed from the filename;
		// filenames without a time part skip this check.
		if (data.header.S.SR.hasStartTime() && fn != null && !fn.isTimeless() && data.header.S.SR.getStartTime() != fn.getStartDate().getTimeInMillis()){
			result.addStructureError(GCValidationErrorEnum.srrecordfilename, fn.getDateTimePart());
		}

	}

	/**
	 * Base for whole-file checks over body records; the two counters are filled by check and read
	 * by hasProblem and addProblem.
	 */
	abstract static class BodyRecordCheck{
		int recordsChecked = 0;
		int recordsWithProblem = 0;

		public abstract boolean shouldCheck(RawTrafficDataHeader data);
		public abstract GCValidationErrorEnum getProblem();
		public final void addProblem(GCFormatValidationStructure result){
			// The detail gives the number of failing records, for example "3 records".
			result.addStructureError(getProblem(), recordsWithProblem + " records");
		}
		public abstract boolean check(RawTrafficDataHeader data, Iterable<GCFormatValidationRecord> records);

		/**
		 * Both counters must be positive, so a check that skipped every record never reports.
		 */
		public final boolean hasProblem() { return recordsChecked > 0 && recordsWithProblem > 0; }
	}
	
	abstract static class VehicleCheck extends BodyRecordCheck {
		public abstract boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source);
		/**
		 * Returns false without counting when shouldCheck rejects the header; records whose
		 * decoding threw have a null decodedObject and are not counted.
		 */
		public final boolean check(RawTrafficDataHeader data, Iterable<GCFormatValidationRecord> records){
			if (!shouldCheck(data)) return false;
			for (GCFormatValidationRecord rec : records){
				if (rec.recType == EnumRecordType.V){
					VehicleRec veh = (VehicleRec)rec.decodedObject;
					if (veh != null){
						recordsChecked++;
						if (isProblem(data, veh, rec.source)){
							recordsWithProblem++;
						}
					}
				}
			}
			return true;
		}
	}

	abstract static class TallyCheck extends BodyRecordCheck {
		public abstract boolean isProblem(RawTrafficDataHeader data, VehicleTallyRec tally, String source);
		/**
		 * Same counting pattern as VehicleCheck but over tally records.
		 */
		public final boolean check(RawTrafficDataHeader data, Iterable<GCFormatValidationRecord> records){
			if (!shouldCheck(data)) return false;
			for (GCFormatValidationRecord rec : records){
				if (rec.recType == EnumRecordType.T){
					VehicleTallyRec tly = (VehicleTallyRec)rec.decodedObject;
					if (tly != null){
						recordsChecked++;
						if (isProblem(data, tly, rec.source)){
							recordsWithProblem++;
						}
					}
				}
			}
			return true;
		}
	}
	
	static class TallyDateFormat extends TallyCheck {
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.T.isRecording(); }
		@Override public boolean isProblem(RawTrafficDataHeader data, VehicleTallyRec tally, String source) {
			// Characters 2 to 11 of the line must form a date in the same form that
			// hasDateFormatError requires.
			return hasDateFormatError(source.substring(2, 12));
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.tallyhasinvaliddate; }
	}

	static class NonZeroCheck_vclass extends VehicleCheck {
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.VV.contains(VehicleFieldsEnum.vclass); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			// Only the first entry of vclassType is tested; zero or negative counts as a problem.
			return veh.otherClassifications.vclassType[0] <= 0;
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehicleshavevclass0; }
	}

	static class WithinRange_vclass extends VehicleCheck {
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.T.TC.isRecording() && data.VV.contains(VehicleFieldsEnum.vclass); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			// The class must not exceed the largest bin of the class definition.
			return veh.otherClassifications.vclassType[0] > data.T.TC.getMaximumBin();
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehicleshavevclassover; }
	}

	static class NonZeroCheck_speed extends VehicleCheck {
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.VV.contains(VehicleFieldsEnum.speed); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			return veh.speedKph == 0;
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehicleshavespeed0; }
	}

	static class NegativeCheck_speed extends VehicleCheck {
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.VV.contains(VehicleFieldsEnum.speed); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			return veh.speedKph < 0;
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehicleshavespeedneg; }
	}

	static class ClockTimeSpanCheck extends VehicleCheck {
		/**
		 * Keeps a running time window across vehicles; when the window exceeds 730 days the
		 * vehicle counts as a problem and the window restarts at it. For example, times on day 0,
		 * day 100 and day 800 flag the third record, and the window then becomes day 800 alone.
		 */
		private long minTime=Long.MAX_VALUE, maxTime=Long.MIN_VALUE;
		private final long TWO_YEARS = 730L*RawFmtUtils.MSEC_IN_DAY;
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.VV.isRecording(); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			if (veh.getTime() < minTime) minTime = veh.getTime();
			if (veh.getTime() > maxTime) maxTime = veh.getTime();
			boolean result = (maxTime - minTime) > TWO_YEARS;
			if (result) {
				minTime = veh.getTime();
				maxTime = veh.getTime();
			}
			return result;
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehicleshavetimespan; }
	}

	static class Unique_vehicleid extends VehicleCheck {
		private HashMap<Integer, Long> lastID_byChannel = new HashMap<Integer, Long>();
		@Override public boolean shouldCheck(RawTrafficDataHeader data) { return data.VV.contains(VehicleFieldsEnum.vehicleid); }
		@Override
		public boolean isProblem(RawTrafficDataHeader data, VehicleRec veh, String source) {
			// Only consecutive repeats on the same channel are caught: ids 5, 5 on one channel are
			// flagged, but 5, 6, 5 are not.
			Long lastID = lastID_byChannel.get(veh.channelID);
			// -1 is the starting value for each channel, so a first vehicle with id -1 is counted
			// as a repeat.
			if (lastID == null) lastID = Long.valueOf(-1);
			boolean result = veh.id == lastID.longValue();
			lastID = veh.id;
			lastID_byChannel.put(veh.channelID, lastID);
			return result;
		}
		@Override public GCValidationErrorEnum getProblem() { return GCValidationErrorEnum.vehiclesnonuniquevehicleid; }
	}
	
	/**
	 * Checks channel definitions in the header, then checks each decoded body record against those
	 * definitions and the tally settings.
	 */
	private void validateChannels(RawTrafficDataHeader header, GCFormatValidationStructure result) {
		// Channel IDs index this array directly; an ID outside 0 to 1023 throws, which ends the
		// counting loop and leaves the later channels uncounted.
		int[] countChannelRecs = new int[1024];
		try{
			for (ChannelData c : header.getAllChannels()){
				countChannelRecs[c.getChannelID()]++;
			}
		} catch (Exception e){}
		for (int ch=0; ch<countChannelRecs.length; ch++){
			if (countChannelRecs[ch] > 1){
				result.addStructureError(GCValidationErrorEnum.channelalreadydefined, ch);
			}
		}
		if (header.S.getNumberOfChannels() == 0){
			result.addStructureError(GCValidationErrorEnum.nochannelsdefined, null);
		}
		int channelsWithDestDir=0;
		HashSet<String> hashCodes = new HashSet<String>();
		// Only channels with a positive destination direction take part in the layout-hash
		// duplicate test.
		for (ChannelData c : header.getAllChannels()){
			if (c.getToDirID() > 0){
				channelsWithDestDir++;
				if (!hashCodes.add(c.getChannelLayoutHash())){
					// duplicate hash
					result.addStructureError(GCValidationErrorEnum.channeldefinitionduplicate, c);
				}
			}
			// A channel that sets a from-direction but has no positive to-direction is reported.
			if (c.from.getDir() != ChannelDirEnum.undefined && c.getToDirID() <= 0){
				result.addStructureError(GCValidationErrorEnum.fromdirnotodir, c);
			}
		}
		if (header.S.getNumberOfChannels() > 0 && channelsWithDestDir == 0){
			result.addStructureError(GCValidationErrorEnum.nochannelswithdir, null);
		}

		// all channels used in vehicle or tally recs should be defined
		// all tallies have valid period IDs
		// tally field in range and min/max

		int[] tallyChannelCounts = new int[countChannelRecs.length];
		int totalTallies = 0;
		// Uses the objects decoded in the main loop; records whose decoding failed have no
		// decodedObject and are skipped.
		for (GCFormatValidationRecord rec : result.records){
			if (rec.decodedObject != null) {
				if (rec.decodedObject instanceof VehicleRec){
					VehicleRec veh = (VehicleRec)rec.decodedObject;
					if (!header.S.hasChannel(veh.channelID)) result.addError(rec.lineNumber, GCValidationErrorEnum.vehiclehasinvalidchannelid, veh.channelID);
					continue;
				}
				if (rec.decodedObject instanceof VehicleTallyRec){
					VehicleTallyRec tly = (VehicleTallyRec)rec.decodedObject;
					// Indexed by channel ID with the same bound of 1024 entries as
					// countChannelRecs.
					tallyChannelCounts[tly.channelID]++;
					totalTallies++;
					if (!header.S.hasChannel(tly.channelID)) result.addError(rec.lineNumber, GCValidationErrorEnum.tallyhasinvalidchannelid, tly.channelID);
					// With several periods per hour the sub-period must run from 1 to that number,
					// for example 1 to 4 when there are four; with one period per hour any
					// positive sub-period is invalid.
					if (header.T.TD.periodsPerHour() > 1){
						if (tly.getHourlySubPeriod() <= 0){
							result.addError(rec.lineNumber, GCValidationErrorEnum.tallyhasnoperiodid, tly.getHourlySubPeriod());
						} else if (tly.getHourlySubPeriod() > header.T.TD.periodsPerHour()){
							result.addError(rec.lineNumber, GCValidationErrorEnum.tallyhasinvalidperiodid, tly.getHourlySubPeriod());
						}
					} else if (header.T.TD.periodsPerHour() == 1){
						if (tly.getHourlySubPeriod() > 0){
							result.addError(rec.lineNumber, GCValidationErrorEnum.tallyhasinvalidperiodid, tly.getHourlySubPeriod());
						}
					}
					// check fields are within range
					for (TallyCountField field : header.T.TF) {
						if (!field.isWithinBounds(tly)){
							result.addError(rec.lineNumber, GCValidationErrorEnum.tallyfieldoutofbounds, field + " = " + String.valueOf(field.get(tly, header.F.FU)));
						}
					}
				}
			}
		}
		// Once any tally exists, every defined channel must have at least one tally record.
		if (totalTallies > 0){
			for (ChannelData c : header.getAllChannels()){
				if (tallyChannelCounts[c.getChannelID()] == 0){
					result.addStructureError(GCValidationErrorEnum.channelhasnotallies, c.getChannelID());
				}
			}
		}
	}

}
