/*
 * Builds the workbook file name from the station ID, road and suburb labels and a date, as "[id]
 * road, suburb yyyy-MM-dd.xlsx". The one-argument form chooses the date and delegates to the
 * three-argument form.
 */
package solvedex.gcfreader.exports.single.mainsurvey;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.text.SimpleDateFormat;

/**
 * Record the station id, regional and date information 
 * 
 *
 */
public class MainSurvey_Filename
{
    public static String toString(RawTrafficDataPlusFilename dataPlusFile)
    {
    	// A timeless file name carries no time of its own, so the survey range start time is used
    	// instead.
    	long	time	=	dataPlusFile.fileName.isTimeless() ? 
    									dataPlusFile.header().S.SR.getStartTime() : dataPlusFile.fileName.getTime(); 
    	
    	return MainSurvey_Filename.toString(dataPlusFile.getStationID(), dataPlusFile.header(), 
    															time);
    }
    

    public static String toString(String stationid, RawTrafficDataHeader header, long startTime)
    {
    	final SimpleDateFormat sdf = RawFmtUtils.simpleDateFormat("yyyy-MM-dd");

    	
    	final String road		=	header.S.SL.getStationLabel(StationLabelElementField.pathname);
    	final String suburb	=	header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
    	

		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(stationid);
		sb.append(']');
    	

    	// Null labels are left out together with their separators. For example, ID 42 with road
    	// "Main St" and no suburb gives "[42] Main St <date>.xlsx".
    	if ( road != null )
    	{
    		sb.append(' ');
    		sb.append(road);
    	}
    	

    	if ( suburb != null )
    	{
    		// The ", " is added even when the road was omitted, giving "[42], Suburb <date>.xlsx".
    		sb.append(',');
    		sb.append(' ');
    		sb.append(suburb);
    	}

    	sb.append(' ');
		sb.append(sdf.format(startTime));

		sb.append(".xlsx");


		return	sb.toString();
    }
}
