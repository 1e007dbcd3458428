/*
 * Turns survey, counter, station and mass-adjustment details into single-line PAU commands, each a
 * keyword followed by comma-separated fields. The to... methods return a command string to the
 * caller, while the add... methods append to the shared public lines list, where null stands for a
 * blank line and '#' lines are comments. Free-text fields pass through asPAUNull, which turns
 * empty values into one space and rewrites characters that would break the comma-separated layout,
 * using ReplaceIllegalChars and ReplaceFirstBR in turn. Station commands read labels, directions
 * and geometry from RawTrafficDataStation, and RefProps packs the extra properties into one
 * semicolon-separated field.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.gcfreader.Nullifier;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Builds PAU command lines.
 */
public class GCFM_PAU_Encoder {

	/**
	 * Output in call order; null entries mark blank lines, so whatever writes this list out must
	 * handle null.
	 */
	public final List<String> lines = new ArrayList<>();

	public void addBlank() {
		lines.add(null);
	}

	public void addComment(String v) {
		// A null comment still yields the bare prefix "# ", never a null entry.
		if (v == null)
			v = "";
		lines.add("# " + v);
	}

	public void addHeaderComments(String title, String purpose, String date) {
		addComment("Title: " + title);
		addComment("Purpose: " + purpose);
		addComment("Date: " + date);
		// The trailing blank separates the header block from the commands that follow.
		addBlank();
	}

	public void addNewsurveyproject(long newProjectID, String clientID, String teamID, String projectTitle, int surveydurationHrs) {
		/* newsurveyproject
		newsurveyID,
		surveytitle,
		teamID,
		clientID (optional),
		year,
		state,
		launchmethod (optional),
		protocol,
		contactinfo (optional),
		sector (optional),
		surveydurationHrs (optional)
		*/
		int year = RawFmtUtils.getYear(System.currentTimeMillis());
		// clientID is optional, so a null or blank one becomes a single space; projectTitle and
		// teamID are inserted as given.
		String cID = asPAUNull.apply(clientID);
		// Field order follows the template above: the year comes from the current clock, the
		// optional blanks are sent as spaces, and the remaining values are fixed.
		String result = "newsurveyproject " + newProjectID + "," + projectTitle + "," + teamID + "," + cID + "," + year + ", , ,pervehicle, ," + "class" + "," + surveydurationHrs;
		lines.add(result);
	}

	public String toGetcounter(long surveyID, int countpos, int countneg, long fieldretrievetime, String retrievenotes) {
		/*
		tsmobsurv_getcounter surveyseqid (long),countpos,countneg,retrievenotes,fieldretrievetime
		*/
		StringBuilder result = new StringBuilder("tsmobsurv_getcounter ");
		result.append(surveyID);
		result.append(',');
		// A count of zero or less is sent as a blank (single space) field rather than as 0.
		result.append(countpos > 0 ? countpos : asPAUNull.apply(null));
		result.append(',');
		result.append(countneg > 0 ? countneg : asPAUNull.apply(null));
		result.append(',');
		result.append(asPAUNull.apply(retrievenotes));
		result.append(',');
		result.append(RawFmtUtils.simpleDateFormat("yyyy/MM/dd").format(fieldretrievetime));
		return result.toString();
	}

	public String toSetcounter(long surveyID, String counttype, int speedKph, String[] counterIDs6, String placenotes, long fieldplacetime, int dir) {
		/*
		tsmobsurv_setcounter surveyseqid,0,0,counttype,speed,layout,counterid1,...counterid4,placenotes,fieldplacetime[,dir]
		*/
		StringBuilder result = new StringBuilder("tsmobsurv_setcounter ");
		result.append(surveyID);
		result.append(',');
		result.append(0);
		result.append(',');
		result.append(0);
		result.append(',');
		result.append(asPAUNull.apply(counttype));
		result.append(',');
		result.append(speedKph);
		result.append(',');
		result.append(2); // layout
		// Only the first four entries of counterIDs6 are written, so the array must hold at least
		// four elements; null or blank IDs become single spaces.
		for (int i = 0; i < 4; i++) {
			result.append(',');
			result.append(asPAUNull.apply(counterIDs6[i]));
		}
		result.append(',');
		result.append(asPAUNull.apply(placenotes));
		result.append(',');
		// Placement time keeps hours, minutes and seconds, unlike the date-only retrieve field in
		// toGetcounter.
		result.append(RawFmtUtils.simpleDateFormat("yyyy/MM/dd HH:mm:ss").format(fieldplacetime));
		// The trailing dir field is optional: zero or negative leaves it off entirely.
		if (dir > 0) {
			result.append(',');
			result.append(dir);
		}
		return result.toString();
	}

	public String toNewsurveycount(String stationID, String projectTitle, String counttype, int countdays, String deviceid, String fieldtech, String clientSurveyID) {
		/*
		newsurveycount stationid, day, counttype, project, no.days, devicetype, fieldtech, clientsurveyid(optional)
		 */
		StringBuilder result = new StringBuilder("newsurveycount ");
		result.append(stationID);
		result.append(',');
		// The day field is the date at call time, not a date passed in.
		result.append(RawFmtUtils.simpleDateFormat("yyyy/MM/dd").format(System.currentTimeMillis()));
		result.append(',');
		result.append(asPAUNull.apply(counttype));
		result.append(',');
		result.append(asPAUNull.apply(projectTitle));
		result.append(',');
		result.append(countdays);
		result.append(',');
		result.append(asPAUNull.apply(deviceid));
		result.append(',');
		result.append(asPAUNull.apply(fieldtech));
		// clientSurveyID adds a field only when non-null; an empty string still adds one, sent as
		// a single space.
		if (clientSurveyID != null) {
			result.append(',');
			result.append(asPAUNull.apply(clientSurveyID));
		}
		return result.toString();
	}

	/** @return a station create string, or a '# ERROR' message */
	public String toCreatestation(String stationID, RawTrafficDataHeader header, String defaultTCname) {
		// Region name is required: a null result from Nullifier.nullify means missing, and the
		// returned error starts with '#' like addComment lines.
		String regionname = Nullifier.nullify(header.S.SL.getStationLabel(StationLabelElementField.regionname));
		if (regionname == null)
			return "# ERROR! " + stationID + " has no region name";
		if (header.getNumberOfChannels() == 0)
			return "# ERROR! " + stationID + " has no channels";
		String DD = null;
		// Tally mode is chosen only when VV is not recording and T.TD is not off; every other
		// combination is sent as vbv.
		if (!header.VV.isRecording() && header.T.TD != TallyDurationEnum.off)
			DD = "vehicletallies";
		else
			DD = "vbv";
		RefProps refProps = new RefProps(header.S);
		// Fields in order: station ID, channel count, one direction letter per channel, T.TC's
		// name or defaultTCname, data mode, urban area, whole-number speed limit, region, then
		// refprops.
		return "createstation " + stationID + ","
			+ header.getNumberOfChannels() + ","
			+ getDirectionalityLayoutField(header.S) + ","
			+ (header.T.TC.getName() != null ? header.T.TC.getName() : defaultTCname) + ","
			+ DD + ","
			+ asPAUNull.apply(header.S.SL.getStationLabel(StationLabelElementField.urbanareaname)) + ","
			+ getSpeedLimit(header.S) + ","
			+ asPAUNull.apply(regionname) + ","
			+ refProps.toString()
			;
	}

	public String toSetLayout(String stationID, int proc_stlayout) {
		return "setstationprop station," + stationID + ",proc_stlayout=" + proc_stlayout;
	}

	private StringBuilder toSetSurveySequenceID(String projectName, String fieldTech, long date) {
		StringBuilder result = new StringBuilder();
		result.append("surveysequence ");
		result.append(projectName);
		result.append(',');
		result.append(fieldTech);
		result.append(',');
		// The date is written date-only in ISO 8601 form; projectName and fieldTech go in
		// unchanged.
		result.append(RawFmtUtils.ISO8601_DATEONLY_format(date));
		return result;
	}

	/** @param stationSequence each element can actually be null, not just empty string, in order to skip. */
	public String toSetSurveySequenceID(String projectName, String fieldTech, long date, List<String> stationSequence) {
		StringBuilder result = toSetSurveySequenceID(projectName, fieldTech, date);
		// Each element adds exactly one comma, so a null keeps its slot as an empty field: [A,
		// null, B] gives ...,A,,B.
		for (String stationID : stationSequence) {
			result.append(',');
			if (stationID != null)
				result.append(stationID);
		}
		return result.toString();
	}

	/** @param stationSequence each element can actually be null, not just empty string, in order to skip. */
	public String toSetSurveySequenceID(String projectName, String fieldTech, long date, String[] stationSequence) {
		StringBuilder result = toSetSurveySequenceID(projectName, fieldTech, date);
		// Same layout as the List overload, one comma per array element.
		for (String stationID : stationSequence) {
			result.append(',');
			if (stationID != null)
				result.append(stationID);
		}
		return result.toString();
	}

	/** optionally include reference field surveyed speed. Return NULL if speed limit <= 1 */
	public String toSetSpeedLimit(String stationID, RawTrafficDataHeader header) {
		/* setstationprop locationinstation,stationid,ref_speed=nn */
		int speedLimit = getSpeedLimit(header.S);
		// Limits of 0 or 1 are treated as unset, so callers must check for a null return and skip
		// the command.
		if (speedLimit <= 1)
			return null;
		return "setstationprop locationinstation," + stationID + ",ref_speed=" + speedLimit;
	}

	/** optionally include reference field proc_loggersiteid */
	public String toSetLoggerSiteID(String stationID, String value) {
		return "setstationprop station," + stationID + ",proc_loggersiteid=" + value;
	}

		public String toTrackObjectRegisterCounterFile(String counterSerial, String stationID, String inputFilename, long inputFileSize, long filetime, long surveyID) {
		// This timestamp keeps milliseconds, unlike the other dates in this encoder.
		String	filetimeStr = RawFmtUtils.simpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(filetime);
		StringBuilder result = new StringBuilder("tsmobsurv_trackobject counterfile");
		result.append(',');
		result.append(counterSerial);
		result.append(',');
		// A missing station is sent as one space so the field count stays the same.
		result.append(stationID != null ? stationID : " ");
		result.append(',');
		result.append(inputFilename);
		result.append(',');
		result.append(inputFileSize);
		result.append(',');
		result.append(filetimeStr);
		result.append(',');
		result.append(surveyID);
		return result.toString();
	}

		public String toTrackObjectRegisterCondition(String counterSerial, boolean errorSuspectOrFaulty, String stationID, long surveyID, String errorInfo) {
		StringBuilder result = new StringBuilder("tsmobsurv_trackobject condition");
		result.append(',');
		result.append(counterSerial);
		result.append(',');
		// true (suspect or faulty) is sent as 2, false as 3.
		result.append(errorSuspectOrFaulty ? 2 : 3);
		result.append(',');
		result.append(stationID != null ? stationID : " ");
		result.append(',');
		result.append(surveyID);
		result.append(',');
		// errorInfo must be non-null; an empty one leaves the line ending in a comma, and commas
		// inside it become spaces so it stays one field.
		if (errorInfo.length() > 0)
			result.append(errorInfo.replace(',', ' '));
		return result.toString();
	}

	public String toAdjustMasses(long locid, int targetKg, long startDate, long endDate) {
		// Both dates are date-only ISO 8601; the old and new values are sent as 0, only the target
		// carries targetKg, and the mode is "extreme".
		String start	= RawFmtUtils.ISO8601_DATEONLY_format(startDate);
		String end		= RawFmtUtils.ISO8601_DATEONLY_format(endDate);
		boolean warningorerror = true;
		// adjustmasses (int: locationinstationid),(null or string:"startdate"),(null or string:"enddate"),(null or int:oldvaluekg),(null or int:newvalueg),(null or int:targetvalueg),(null or string:"vehicletypeb"),(bool:adjustaxleloads),(string:"mode"),(bool:warningorerror)
		return "adjustmasses " + locid + "," + start + "," + end + "," + 0 + "," + 0 + "," + targetKg + "," + "SixAxleSemi" + "," + "false" + "," + "extreme" + "," + warningorerror;
	}

	public String toScaleFactorAdjustMasses(long locid, long startDate, int currentMassKg, int targetMassKg) {
		String start	= RawFmtUtils.ISO8601_DATEONLY_format(startDate);
		// The range covers one day: end is startDate plus MSEC_IN_DAY.
		String end		= RawFmtUtils.ISO8601_DATEONLY_format(startDate + RawFmtUtils.MSEC_IN_DAY);
		// currentMassKg fills both the old and the new value slots, targetMassKg is the target,
		// and the mode is "scalefactor".
		boolean warningorerror = true;
		// adjustmasses (int: locationinstationid),(null or string:"startdate"),(null or string:"enddate"),(null or int:oldvaluekg),(null or int:newvalueg),(null or int:targetvalueg),(null or string:"vehicletypeb"),(bool:adjustaxleloads),(string:"mode"),(bool:warningorerror)
		return "adjustmasses " + locid + "," + start + "," + end + "," + currentMassKg + "," + currentMassKg + "," + targetMassKg + "," + "SixAxleSemi" + "," + "false" + "," + "scalefactor" + "," + warningorerror;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////////
	// STUFF FOR STATION INFO
	// /////////////////////////////////////////////////////////////////////////////////////////

	private String getDirectionalityLayoutField(RawTrafficDataStation station) {
		StringBuilder result = new StringBuilder();
		// Each channel's to-direction adds the upper-cased first letter of its enum name, one
		// letter per channel; any undefined direction returns null for the whole field, which
		// toCreatestation's string concatenation writes as null.
		for (ChannelDirEnum d : station.getToDirections()) {
			if (d == ChannelDirEnum.undefined)
				return null;
			result.append(d.name().toUpperCase().charAt(0));
		}
		return result.toString();
	}

	private int getSpeedLimit(RawTrafficDataStation station) {
		// intValue truncates fractions, so 59.9 becomes 59; a null value gives 0.
		Double value = station.SL.getStationLabel(StationLabelElementField.speedlimit, 0.0);
		return value != null ? value.intValue() : 0;
	}

	public void addLiteral(String line) {
		// Added unchanged, so a null here reads as a blank line, like addBlank.
		lines.add(line);
	}

	/**
	 * One shared instance used for every free-text field in this encoder and also reachable by
	 * callers.
	 */
	public final UnaryOperator<String> asPAUNull = new AsPAUNull();

	/** Builds the semicolon-separated "refprops" field of a station create string. */
	static class RefProps {

		private final UnaryOperator<String> replaceIllegalChars = new ReplaceIllegalChars();
		/**
		 * Accumulated name=value pairs; while it is empty, the next pair needs no ';' in front.
		 */
		final StringBuilder result = new StringBuilder();
		
		RefProps(RawTrafficDataStation station) {
			// Call order here fixes the order in the output; text labels that are null after
			// Nullifier.nullify are dropped, not sent empty.
			append("road", station.SL.getStationLabel(StationLabelElementField.pathname));
			append("roadno", station.SL.getStationLabel(StationLabelElementField.pathid));
			append("description", station.SL.getStationLabel(StationLabelElementField.description));
			// Coordinates appear only when the point is set, e.g.
			// ...;latitude=-36.5;longitude=174.25.
			if (station.SG.point.isSet()) {
				append("latitude", station.SG.point.getLatitude());
				append("longitude", station.SG.point.getLongitude());
			}
		}
		
		private void append(String name, double value) {
			if (name == null)
				return;
			// The separator goes before every pair except the first, so there is no leading or
			// trailing ';'.
			if (result.length() > 0)
				result.append(';');
			result.append(name);
			result.append('=');
			result.append(Double.toString(value));
		}
		private void append(String name, String value) {
			if (name == null)
				return;
			value = Nullifier.nullify(value);
			if (value == null)
				return;
			if (result.length() > 0)
				result.append(';');
			result.append(name);
			result.append('=');
			// Commas, '&', '#' and the first <BR> tag are rewritten so the value cannot split the
			// outer comma-separated command.
			result.append(replaceIllegalChars.apply(value));
		}

		@Override
		public String toString() {
			return result.toString();
		}

	}

	/**
	 * Null or all-whitespace input becomes a single space, which keeps the field's place as a
	 * blank; anything else is trimmed before the replacements, e.g. "  A&B, #3 " becomes "AandB
	 * No.3".
	 */
	static class AsPAUNull extends ReplaceIllegalChars {
		@Override
		public String apply(String v) {
			if (v == null)
				return " ";
			v = v.trim();
			if (v.length() == 0)
				return " ";
			return super.apply(v);
		}
	}

	/**
	 * Removes the first &lt;BR&gt; tag and replaces commas, ampersands and hashes.
	 */
	static class ReplaceIllegalChars implements UnaryOperator<String> {
		
		private final ReplaceFirstBR br = new ReplaceFirstBR();

		@Override
		public String apply(String v) {
			// The tag goes first, so the space it leaves behind passes through the later
			// replacements; v must be non-null here.
			v = br.apply(v);
			return v
				.replace(',', ' ')
				.replace("&", "and")
				.replace("#", "No.")
				;
		}
		
	}

	static class ReplaceFirstBR implements UnaryOperator<String> {

		@Override
		public String apply(String v) {
			// Searching an upper-cased copy makes the match case-insensitive, so <br/>, <Br> and
			// <BR> all match; the positions found are then applied to the original v.
			String vU = v.toUpperCase();
			int pos1 = vU.indexOf("<BR");
			if (pos1 == -1)
				return v;
			// A closing '>' must follow the tag start; without one the text is returned unchanged.
			int pos2 = vU.indexOf('>', pos1 + 1);
			if (pos2 == -1)
				return v;
			StringBuilder result = new StringBuilder(v);
			// Only the first tag is replaced, by one space: "Main St<br/>North" has the tag at
			// 7..11 and becomes "Main St North".
			return result.replace(pos1, pos2 + 1, " ").toString();
		}
		
	}

}
