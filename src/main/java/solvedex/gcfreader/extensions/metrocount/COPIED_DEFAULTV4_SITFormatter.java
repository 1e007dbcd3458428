/*
 * Fills a COPIED_SITRecord with site-level values for a station. It works either from one channel
 * (convertLocation) or from the station as a whole (convertStation), and getHeader supplies the
 * comma-separated list of column names. Both converters set the same record type and initials,
 * take the attribute from ClientIdentifiers.getSurveyID and copy the station point into the
 * record's coordinate. getStationDesc builds the description text they share.
 */
package solvedex.gcfreader.extensions.metrocount;

import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;

public class COPIED_DEFAULTV4_SITFormatter extends SITRecordFormatter {
	@Override
	public String getHeader() {
    return
	    "FIELDS," +
	    "Site," +        
	    "Attribute," +        
	    "Init," +        
	    "Description," +        
	    "LnA," +        
	    "LnB," +        
	    "LnAX," +        
	    "LnBX," +        
	    "DirA," +        
	    "DirB," +        
	    "DirAX," +        
	    "DirBX," +        
	    "Mode," + 
	    "StateBits," + 
	    "Spacing," +        
	    "Length," +        
	    "StartTime," +        
	    "Lockout," +        
	    "Latitude," +        
	    "Longitude," +        
	    "RemoteURL," +        
	    "Offset," +        
	    "ZoneName," +        
	    "ChannelMode," +        
	    "RsuName";        
	}

	@Override
	protected String getStationDesc(RawTrafficDataStation site, int locindex_not_id) {
    ArrayList<String> items = new ArrayList<String>();
    addIfNotNull(items, site.SL.getStationLabel(StationLabelElementField.pathname));
  	addIfNotNull(items, site.SL.getStationLabel(StationLabelElementField.pathid));
  	addIfNotNull(items, site.SL.getStationLabel(StationLabelElementField.description));
  			
  	// With no labels collected the description is the empty string, not null.
  	if (items.size() == 0) return "";
  		
  	StringBuilder result = new StringBuilder(items.get(0));
  	for (int i=1; i<items.size(); i++) {
  		// The separator is added only when text is already present, so an empty first label
  		// suppresses it: labels "" and "P1" give "P1", while "A" and "P1" give "A - P1".
  		if (result.length() > 0) result.append(" - ");
  		result.append(items.get(i));
  	}	
  		
  	return result.toString();
	}  


	@Override
	public int convertLocation(String projectID, String stationID, RawTrafficDataStation station, ChannelData lp, COPIED_SITRecord record) throws Exception {
		record.RECTYPE = "SITE";
		record.Site = stationID;
		record.Attrib = ClientIdentifiers.getSurveyID(station);
		record.Init = "MSC";
		// The description is prefixed by the channel direction's short label and a colon, so a
		// label "N" gives "N: " followed by the station text.
		record.Desc = lp.to1.getDir().shortLabel + ": " + getStationDesc(station,0);
		// Lane codes of zero or below fall back to lane 1: a code of 0 is written as 1, while a
		// code of 3 stays 3.
		record.LnA = lp.to1.lane.getCode() > 0? lp.to1.lane.getCode(): 1;
		record.DirA = convertDir(lp.to1.getDir());
		
		record.LatLng.setFrom(station.SG.point);
		
		return 0;
	}
	
	@Override
	public int convertStation(String projectID, String stationID, RawTrafficDataStation station, COPIED_SITRecord record) throws Exception {
		record.RECTYPE = "SITE";
		record.Site = stationID;
		record.Attrib = ClientIdentifiers.getSurveyID(station);
		record.Init = "MSC";
		
		record.Desc = getStationDesc(station,0);
		
		// Lane and direction keep their record defaults when the station has no channels.
		if (station.getNumberOfChannels() > 0) {
	    ChannelData c1 = station.getFirstChannel();
			record.LnA = c1.to1.lane.getCode() > 0? c1.to1.lane.getCode(): 1;
			// With more than one channel the first channel's direction goes through
			// convertDir2Way, otherwise through convertDir; only the first channel is read either
			// way.
			if (station.getNumberOfChannels() > 1) {
				record.DirA = convertDir2Way(c1.to1.getDir());
			} else { 
			  record.DirA = convertDir(c1.to1.getDir());
		  }
		}
		
		record.LatLng.setFrom(station.SG.point);
		
		// a station without channels is reported with result code 1
		if (station.getNumberOfChannels() == 0) 
			return 1;
		else 
		  return 0;
	}

}
