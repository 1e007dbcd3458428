/*
 * Posts one remote survey per station ID as raw traffic data headers arrive. onStart clears the
 * map; receive posts a survey for the first file of each station and stores the survey ID the
 * server returns, and later files from that station are skipped. If a post fails, the exception is
 * printed and nothing is stored, so the next file from that station tries again. The lookup
 * methods read the stored entries by station ID.
 */
package solvedex.filemanager.touchcounter;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.formats.io.RawTrafficDataFileTXTEncoder;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Created by {@link TouchCounter#createAddSurveysHandler(long)}; posts one survey per station ID.
 */
public class ReceiveAndAddSurveys implements RawTrafficDataHeaderReceiver{

	private final TouchCounter tc;
	private final long remoteProjectID;
	
	public ReceiveAndAddSurveys(TouchCounter touchCounter, long remoteProjectID){
		this.tc = touchCounter;
		this.remoteProjectID = remoteProjectID;
	}
	
	/**
	 * Holds only stations whose survey post succeeded, keyed by station ID.
	 */
	private final Map<String, RawTrafficDataPlusFilename_AndSurvey> surveysByStationID = new HashMap<>();
	
	@Override
	public boolean onStart(int numberOfFiles) {
		surveysByStationID.clear();
		return true;
	}

	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file) {
		if(surveysByStationID.containsKey(file.getStationID()))
			return ReceiveResponse.normal;
		
		try{
			// Keeps just the header, wrapped in new RawTrafficData, together with the file name;
			// the body of the file is not kept.
			RawTrafficDataPlusFilename_AndSurvey m = new RawTrafficDataPlusFilename_AndSurvey(file.data.header, file.fileName);
			String rawdata = RawTrafficDataFileTXTEncoder.toFileHeader(file.data.header);
			m.surveyID = tc.postOneSurvey(remoteProjectID, rawdata);
			
			// The entry is stored only after postOneSurvey returns, so a failed post leaves the
			// station free to retry.
			surveysByStationID.put(file.getStationID(), m);
		}catch(Exception whatNow){
			whatNow.printStackTrace();
		}
		
		return ReceiveResponse.normal;
	}
	
	class RawTrafficDataPlusFilename_AndSurvey extends RawTrafficDataPlusFilename{
		public String surveyID;//in REMOTE TC Server
		
		public RawTrafficDataPlusFilename_AndSurvey(RawTrafficDataHeader h, RawTrafficDataFilename fileName){
			super(new RawTrafficData(h), fileName);
		}
	}

	
	public Collection<String> stationIDs(){
		// Returns the map's live key set, which changes when receive adds a station or onStart
		// clears the map.
		return this.surveysByStationID.keySet();
	}

	public String getSurveyID(String stationID) {
		// Throws a NullPointerException for a station ID that has no stored survey.
		return this.surveysByStationID.get(stationID).surveyID;
	}

	public RawTrafficDataHeader getHeader(String stationID) {
		return this.surveysByStationID.get(stationID).data.header;
	}

	public String getCameraID(String surveyID) {
		// The camera ID comes from the survey ID, for example survey "42" gives "cam42".
		return "cam" + surveyID;
	}
}
