/*
 * Writes one line per distinct station to a single SMM file. doExport turns each header into a
 * station record with toStationRecord, fills a zero state code or unset reporting agency from the
 * user parameters, and prints the record with the station record printer. Station ids are compared
 * in upper case, and the first header seen for an id is the one written. createParamsOptions
 * defines the two parameters that correctMissingDataWithUserInputs reads, under the same constant
 * ids. apply and toHeader go the other way and store station attributes on a header.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.domod.FHWATMGConstants;
import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.gcfreader.exports.multi.MultiFileExportCallback;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.usa.TMG2022MicromobilityFunctionClassandAreaType;
import solvedex.traffic.formats.usa.TMG2022MicromobilityPrimaryCountPurpose;
import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecord;
import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecordPrinter;
import solvedex.traffic.formats.usa.TMG2022MicromobilityTypeOfSensor;
import solvedex.traffic.formats.usa.TMG2022PostedRouteSign;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TMG2022MicromobilityStationExport extends MultiFileExport {
	public TMG2022MicromobilityStationExport() {
		// Only header fields are read in doExport, and getMainData returns header to match.
		needsBodyData = false;
	}

	public String getId() {
		return "tmg2022_micromobility_stations";
	}

	public String getDescription() {
		return "FHWA 2022 Micromobility Stations";
	}

	public String getExt() {
		return "SMM";
	}

	public String getOrigin() {
		return WKExportOriginEnum.FHWA.getTitle();
	}

	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return createParamsOptions();
	}

	// --------------------------------------------------------------------------------------------------------------------
	/*
	 * - STATECODE (integer) default to 0 - REPORTINGAGENT (string) - can be null
	 */

	public static List<FileExportContextUserParam.FileExportParam> createParamsOptions() {
		List<FileExportContextUserParam.FileExportParam> result = new ArrayList<>();
		// The default of 0 is the same value that correctMissingDataWithUserInputs treats as a
		// missing state code on a record.
		result.add(FileExportContextUserParam.FileExportParam.createAsInteger(FHWATMGConstants.STATECODE.getId(), "State FIPS Code", 0));
		result.add(FileExportContextUserParam.FileExportParam.createAsString(FHWATMGConstants.TMG_REPORTINGAGENT.getId(), "Reporting agency code", null));
		return result;
	}

	// --------------------------------------------------------------------------------------------------------------------
	protected static void correctMissingDataWithUserInputs(TMG2022MicromobilityStationRecord.CommonStationFields rec, FileExportContextUserParam userInfo) {
		// A zero SFIPS counts as missing and is replaced by the user value. If the user gave
		// nothing, the default 0 is used and the field stays 0.
		if (rec.SFIPS == 0) {
			rec.SFIPS = userInfo.getNamedValue(FHWATMGConstants.STATECODE.getId(), 0);
		}
		// An agent already read from the header is kept, and only an unset one takes the user
		// value.
		if (!rec.RAI.isSet()) {
			rec.RAI.setCode(userInfo.getNamedValue(FHWATMGConstants.TMG_REPORTINGAGENT.getId()));
		}
	}

	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.header;
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		// each station id is written only once
		HashSet<String> stationsWeHaveUsed = new HashSet<>();

		// PrintWriter on a File creates or truncates it. The finally block closes and flushes it
		// even if a record throws part way through.
		File result = newFile(toDir);
		PrintWriter out = new PrintWriter(result);
		try {
			// Headers are handled in iteration order, so for ids that differ only in case, the
			// earliest header decides the printed line.
			for (MultiFileExportData d : data) {
				TMG2022MicromobilityStationRecord rec = toStationRecord(d.header());
				if (rec != null) {
					// has this station already been written?
					if (!stationsWeHaveUsed.contains(rec.SID().toUpperCase())) {
						// correct data before printing
						correctMissingDataWithUserInputs(rec.COMMON, context.getUserParam());
						// print data
						out.println(TMG2022MicromobilityStationRecordPrinter.toString(rec));
						// keep track of what we have printed
						stationsWeHaveUsed.add(rec.SID().toUpperCase());
					}
				}
			}
		} finally {
			out.close();
		}

		return result;
	}

	// --------------------------------------------------------------------------------------------------------------------
	// apply attributes to header
	public static void apply(RawTrafficDataHeader header,
							 int SFIPS,
							 int CFIPS,
							 String RAI,
							 String SID,
							 double LAT,
							 double LONG,
							 TMG2022MicromobilityFunctionClassandAreaType FCAT,
							 TMG2022MicromobilityTypeOfSensor TS,
							 TMG2022MicromobilityPrimaryCountPurpose PCP,
							 int YEARE,
							 int YEARD,
							 TMG2022PostedRouteSign PRS,
							 String PRSN,
							 String ON) {
		// header
		FHWATMGConstants.STATECODE.set(header, SFIPS);
		FHWATMGConstants.COUNTYCODE.set(header, CFIPS);
		FHWATMGConstants.TMG_REPORTINGAGENT.set(header, RAI);
		FHWATMGConstants.TMASID.set(header, SID);

		// station
		header.S.SG.setLatLng(new double[] { LAT, LONG });
		// Optional attributes that are null or 0 leave the header untouched. Latitude and
		// longitude are always written.
		if (FCAT != null) header.S.SL.addStationLabel(StationLabelElementField.pathclass, FCAT.getId());
		if (TS != null) FHWATMGConstants.TMG_SENSORTYPE.set(header, TS.getId());
		if (PCP != null) FHWATMGConstants.TMG_COUNTPURPOSE.set(header, PCP.getId());
		if (YEARE != 0) FHWATMGConstants.TMG_YEARESTABLISHED.set(header, YEARE);
		if (YEARD != 0) FHWATMGConstants.TMG_YEARDISCONTINUED.set(header, YEARD);
		if (PRS != null) FHWATMGConstants.TMG_ROUTEPOST.set(header, PRS.getId());

		// The route sign number and description labels are added even when they are null.
		header.S.SL.addStationLabel(StationLabelElementField.pathid, PRSN);
		header.S.SL.addStationLabel(StationLabelElementField.description, ON);
	}

	public static TMG2022MicromobilityStationRecord toStationRecord(RawTrafficDataHeader header) {
		TMG2022MicromobilityStationRecord result = new TMG2022MicromobilityStationRecord();

		// This reads back the same constants that apply and toHeader set, so a header written by
		// either can be turned back into a record.
		result.COMMON.SFIPS = FHWATMGConstants.STATECODE.getInt(header);
		result.CFIPS = FHWATMGConstants.COUNTYCODE.getInt(header);
		result.COMMON.RAI.setCode((FHWATMGConstants.TMG_REPORTINGAGENT.get(header)));
		result.COMMON.SID = FHWATMGConstants.TMASID.get(header);
		// When no TMASID value is stored, the header's station identifier becomes the station id.
		if(result.COMMON.SID == null) result.COMMON.SID = header.S.SI.getValue();
		
		result.LAT = header.S.getCoordinate().getLatitude();
		result.LONG = header.S.getCoordinate().getLongitude();
		// setCode catches its own parse errors, so a missing or bad pathclass label leaves the
		// reset default, which prints as 9U.
		result.FCAT.setCode((header.S.SL.getStationLabel(StationLabelElementField.pathclass)));
		result.TS = TMG2022MicromobilityTypeOfSensor.fromCode((FHWATMGConstants.TMG_SENSORTYPE.get(header)));
		result.PCP = TMG2022MicromobilityPrimaryCountPurpose.fromCode((FHWATMGConstants.TMG_COUNTPURPOSE.get(header)));

		result.YEARE = FHWATMGConstants.TMG_YEARESTABLISHED.getInt(header);
		result.YEARD = FHWATMGConstants.TMG_YEARDISCONTINUED.getInt(header);

		result.PRS = TMG2022PostedRouteSign.fromCode((FHWATMGConstants.TMG_ROUTEPOST.get(header)));
		result.PRSN = header.S.SL.getStationLabel(StationLabelElementField.pathid);
		result.ON = header.S.SL.getStationLabel(StationLabelElementField.description);

		return result;
	}

	public static RawTrafficDataHeader toHeader(TMG2022MicromobilityStationRecord station) {
		// Unlike apply, every field is written unconditionally, and FCAT, TS, PCP and PRS are
		// dereferenced, so none of them may be null.
		RawTrafficDataHeader result = new RawTrafficDataHeader();

		FHWATMGConstants.STATECODE.set(result, station.COMMON.SFIPS);
		FHWATMGConstants.COUNTYCODE.set(result, station.CFIPS);
		FHWATMGConstants.TMG_REPORTINGAGENT.set(result, station.COMMON.RAI.getId());
		FHWATMGConstants.TMASID.set(result, station.SID());
		result.S.getCoordinate().setLatLng(station.LAT, station.LONG);
		result.S.SL.addStationLabel(StationLabelElementField.pathclass, station.FCAT.getId());
		FHWATMGConstants.TMG_SENSORTYPE.set(result, station.TS.getId());
		FHWATMGConstants.TMG_COUNTPURPOSE.set(result, station.PCP.getId());
		FHWATMGConstants.TMG_YEARESTABLISHED.set(result, station.YEARE);
		FHWATMGConstants.TMG_YEARDISCONTINUED.set(result, station.YEARD);
		FHWATMGConstants.TMG_ROUTEPOST.set(result, station.PRS.getId());
		result.S.SL.addStationLabel(StationLabelElementField.pathid, station.PRSN);
		result.S.SL.addStationLabel(StationLabelElementField.description, station.ON);

		return result;
	}
}
