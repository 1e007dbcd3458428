/*
 * Turns a traffic station into a SITE record for a station information file, filling the site ID,
 * a suburb attribute, fixed initials, a description with the speed limit, position, lane and
 * direction. Both convertStation and convertLocation first run setCommonStationProps, then set
 * lane and direction, and last return the issue code from IsStationValidPredicate. The record is
 * therefore filled even when the station fails a check, and the caller decides what to do with it.
 * The header line comes from a COPIED_DEFAULTV4_SITFormatter instance, and the options object
 * holds the initials and which label field feeds Attrib.
 */
package solvedex.gcfreader.extensions.cogg;

import solvedex.domod.CamelCaseOperator;
import solvedex.domod.RawTrafficDataHeaderFunctionEnum;
import solvedex.formats.units.EnumSpeedUnit;
import solvedex.gcfreader.extensions.metrocount.COPIED_DEFAULTV4_SITFormatter;
import solvedex.gcfreader.extensions.metrocount.COPIED_SITRecord;
import solvedex.gcfreader.extensions.metrocount.SITRecordFormatter;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpeedLimit;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * COGG parameter mappings for generating Station Information File..
 *
 * <AL>
 * <LI>Site = [site number]</LI>
 * <LI>Attribute= [Suburb].</LI>
 * <LI>Init= "COG"</LI>
 * </AL>
 */
public class COGG_SITFormatter extends SITRecordFormatter
{
	private final COPIED_DEFAULTV4_SITFormatter defaultFormatter = new COPIED_DEFAULTV4_SITFormatter();
	@Override
	public String getHeader()
	{
		return this.defaultFormatter.getHeader();
	}

	/**
	 * Settings read by setCommonStationProps: Init is copied into every record as is, and Attrib
	 * chooses which station label becomes the record's attribute (suburb by default).
	 */
	static class COGG_SITFormatter_Options
	{
		public String Init = "COG";
		public StationLabelElementField Attrib = StationLabelElementField.urbanareaname;

		final Function<RawTrafficDataHeader, String> siteIDFormatter = RawTrafficDataHeaderFunctionEnum.RoadAssetIDSurveySequenceIDLabel;
	}

	public final COGG_SITFormatter_Options options = new COGG_SITFormatter_Options();

	private UnaryOperator<String> camelCase = new CamelCaseOperator();

	static class IsStationValidPredicate implements Predicate<RawTrafficDataStation>
	{

		@Override
		public boolean test(RawTrafficDataStation station)
		{
			return (getIssue(station) == 0);
		}

		/** return 0 if the station is okay, or an ID number indicating an issue. */
		public int getIssue(RawTrafficDataStation station)
		{
			// Checks run in a fixed order and the first one that fails decides the code, so a
			// station with no channels and no suburb returns 1, not 4.
			SpeedLimit speed = new SpeedLimit(station, EnumSpeedUnit.kph);

			if (station.getNumberOfChannels() == 0)
				return 1; // Station has no data.

			else if (speed.getNominalLimitKph() < 5)
				return 2;// Station has invalid speed limit.

			else if (station.SL.getStationLabel(StationLabelElementField.pathname) == null)
				return 3; // Station has no street/path name

			else if (station.SL.getStationLabel(StationLabelElementField.urbanareaname) == null)
				return 4; // Station has no suburb

			ClientIdentifiers ci = new ClientIdentifiers(station);
			if (ci.getAssetID() == null)
				return 5; // Station has no asset ID

			return 0;
		}
	}

	private final IsStationValidPredicate isValid = new IsStationValidPredicate();

	@Override
	protected String getStationDesc(RawTrafficDataStation site, int locindex_not_id)
	{
		SpeedLimit speed = new SpeedLimit(site, EnumSpeedUnit.kph);
		// The cast to int truncates the nominal limit, so a 59.9 kph limit shows as "<59>" after
		// the camel-cased description.
		return "" + camelCase.apply(site.SL.getStationLabel(StationLabelElementField.description)) + " <" + (int) speed.getNominalLimitKph() + ">";
	}

	private void setCommonStationProps(String stationID, RawTrafficDataStation station, COPIED_SITRecord record)
	{
		record.RECTYPE = "SITE";

		record.Site = stationID;

		// The label field comes from options, so changing options.Attrib changes the attribute of
		// every record built afterwards.
		record.Attrib = camelCase.apply(station.SL.getStationLabel(this.options.Attrib));

		record.Init = this.options.Init;

		// The index argument is passed as 0 and is not read by this class's getStationDesc.
		record.Desc = getStationDesc(station, 0);

		record.LatLng.setFrom(station.SG.point);

		// ZoneName gets the survey ID appended when the station has one (see getSurveyID).
		record.ZoneName = getSurveyID(stationID, station);
	}

	@Override
	public int convertStation(String projectID, String stationID, RawTrafficDataStation station, COPIED_SITRecord record) throws Exception
	{
		setCommonStationProps(stationID, station, record);

		if (station.getNumberOfChannels() > 0)
		{
			ChannelData c1 = station.getFirstChannel();
			// A lane code of 0 or below falls back to lane 1; with more than one channel the
			// direction goes through the two-way conversion instead of the single-direction one.
			record.LnA = (c1.to1.lane.getCode() > 0) ? c1.to1.lane.getCode() : 1;
			if (station.getNumberOfChannels() > 1)
				record.DirA = convertDir2Way(c1.to1.getDir());
			else
				record.DirA = convertDir(c1.to1.getDir());
		}
		return this.isValid.getIssue(station);
	}

	/**
	 * Channel is a SITE_LOCATION record. It becomes a SITE record.
	 */
	@Override
	public int convertLocation(String projectID, String stationID, RawTrafficDataStation station, ChannelData lp, COPIED_SITRecord record) throws Exception
	{
		setCommonStationProps(stationID, station, record);

		// Unlike convertStation, a location always uses the single-direction conversion and takes
		// its lane from the given channel rather than the first one.
		record.LnA = (lp.to1.lane.getCode() > 0) ? lp.to1.lane.getCode() : 1;
		record.DirA = convertDir(lp.to1.getDir());
		return this.isValid.getIssue(station);
	}

	/**
	 * For station "123" with survey ID "7" this returns "123:7"; without a survey ID it returns
	 * "123".
	 */
	private String getSurveyID(String stationID, RawTrafficDataStation station)
	{
		ClientIdentifiers ci = new ClientIdentifiers(station);
		if (ci.getSurveyID() != null)
			return stationID + ":" + ci.getSurveyID();
		return stationID;
	}

}
