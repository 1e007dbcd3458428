/*
 * Holds one survey sequence row: its SurveySequenceID, station, survey ID, position and counting
 * attributes. Setters take the raw parsed values, while several getters reshape them for output:
 * numbers are truncated to int, notes and textures lose commas, and blank text is stored as null.
 * The counter count is the length of the direction code array, so setCOUNTERS must come before
 * setDirectionCode.
 */
package solvedex.fieldteam.surveys;

import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.StationID;
import solvedex.traffic.formats.TimedObject;

import java.text.DecimalFormat;

public class SurveySequenceRec implements TimedObject, CoordinateObject  
{ 
	private SurveySequenceID SEQ;
	/**
	 * dateStr is read by position as yyyy-mm-dd. A null, short or non-numeric string leaves SEQ
	 * null, after which getTime gives 0, getSeqID gives 0 and getDateStr gives null.
	 */
	public void set(String dateStr, int seq)
	{
		try
		{
			SEQ = new SurveySequenceID(
					Integer.parseInt(dateStr.substring(0, 4)),
					Integer.parseInt(dateStr.substring(5, 7)),
					Integer.parseInt(dateStr.substring(8, 10)),
					seq);
		}
		catch (Exception ex)
		{
			SEQ = null; 
		}
	}
	public void set(SurveySequenceID id)
	{
		SEQ = id;
	}
    protected final StationID STATION_ID = new StationID();
    private long SURVEYID;
    private double SPEEDKPH;
    private String[] DIRECTIONCODES_PER_COUNTER;
    private final LatLongCoordinate LAT_LNG = new LatLongCoordinate();
    private String STATUS;
    private int TMPID;
    private double ADT;
    private double HOURS;
    private String NOTE;
    private String TEXTURE;
    public long projectid;
    public String description;
    public double DISTANCEM;


    public String getDirectionCode(int counterZero)
    {
        if (DIRECTIONCODES_PER_COUNTER == null)
            return null;
        return DIRECTIONCODES_PER_COUNTER[counterZero];
    }
    /**
     * Throws if setCOUNTERS has not yet sized the array, or if the index is not below that count.
     */
    public void setDirectionCode(int counterZero, String value)
    {
        DIRECTIONCODES_PER_COUNTER[counterZero] = value;
    }

    /**
     * DecimalFormat rounds to one decimal, so 1530 m gives "1.5".
     */
    public String getDistanceKMStr()
    {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format((double) DISTANCEM / 1000);
    }

    @Override
    public long getTime()
    {
        return SEQ != null ? SEQ.getTime() : 0;
    }
    public int getSeqID()
    {
    	return SEQ != null ? SEQ.sequenceInDay : 0;
    }
    public String getDateStr(){
    	return SEQ != null ? SEQ.getDateStr() : null;
    }

    public String getStationID()
    {
        return STATION_ID.getValue();
    }
    public void setStationID(String value)
    {
        STATION_ID.set(value);
    }
    public long getSurveyID()
    {
        return SURVEYID;
    }
    public void setSurveyID(long value)
    {
        SURVEYID = value;
    }
    public int getSpeedKph()
    {
        return (int) SPEEDKPH;
    }
    public void setSPEEDKPH(double kph)
    {
        SPEEDKPH = kph;
    }

    @Override
    public LatLongCoordinate getCoordinate()
    {
        return LAT_LNG;
    }

    public double getLatitude()
    {
        return LAT_LNG.latitude;
    }
    public void setLatitude(double value)
    {
        LAT_LNG.latitude = value;
    }
    public double getLongitude()
    {
        return LAT_LNG.longitude;
    }
    public void setLongitude(double value)
    {
        LAT_LNG.longitude = value;
    }
    public int getCounters()
    {
    	if (DIRECTIONCODES_PER_COUNTER == null)
    		return 0;
        return DIRECTIONCODES_PER_COUNTER.length;
    }
    /**
     * Replaces any earlier array, which discards direction codes already set.
     */
    public void setCOUNTERS(int value)
    {
        DIRECTIONCODES_PER_COUNTER = new String[value];
    }
    public int getTMPID()
    {
        return TMPID;
    }
    public void setTMPID(int value)
    {
        TMPID = value;
    }
    public int getADT()
    {
        return (int) ADT;
    }
    public void setADT(double value)
    {
        ADT = value;
    }
    public int getHOURS()
    {
        return (int) HOURS;
    }
    public void setHOURS(double value)
    {
        HOURS = value;
    }
    /**
     * Whole hours up to 48 print as hours, and longer spans print as whole days by integer
     * division. For example, 30 gives "30 h", 50 gives "2 d", and zero or negative gives null.
     */
    public String getDurationStr()
    {
        int hours = getHOURS();
        if (hours <= 0)
            return null;
        if (hours <= 48)
            return hours + " h";
        return (hours / 24) + " d";
    }
    public String getNOTE()
    {
        String note = NOTE;
        if (note == null)
            return null;
        // Replacing these characters keeps the note inside one CSV field on one line.
        return note.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').replace(',', ' ').trim();
    }
    public void setNOTE(String value)
    {
        NOTE = nullify(value);
    }
    public String getStatusStr()
    {
        return STATUS;
    }
    public void setStatus(String value)
    {
        STATUS = value;
    }
    public void setTEXTURE(String value)
    {
        TEXTURE = nullify(value);
    }
    public String getTEXTURE()
    {
        String t = TEXTURE;
        if (t == null)
            return null;
        return t.replace(',', ' ').trim();
    }


    /**
     * Trims the text and turns empty text into null, so "  " is stored as no value.
     */
    private String nullify(String value)
    {
        if (value == null)
            return null;
        value = value.trim();
        if (value.length() == 0)
            return null;
        return value;
    }

}
