/*
 * Holds the parameters of a journey query parsed from request strings. These are a date and time
 * split into numbers, an hour range that defaults to 5 to 20, and a sensor selection of none, an
 * explicit list or all.
 */
package solvedex.gcod.io;

import solvedex.traffic.formats.RawFmtUtils;

public class JourneyQueryParams {
	/**
	 * Holds year, month, day, hour and minute, read by fixed character offsets in a
	 * yyyy-MM-ddTHH:mm layout. The month is stored minus one, so "03" becomes 2.
	 */
	public final int[] ymd = new int[5];
	public void setYMD(String datetime){
		ymd[0] = Integer.parseInt(datetime.substring(0,4));
		ymd[1] = Integer.parseInt(datetime.substring(5,7))-1;
		ymd[2] = Integer.parseInt(datetime.substring(8,10));
		// Hour and minute are optional. For a date-only string, substring throws and the exception
		// is swallowed, so the earlier values (0 at first) stay.
		try {
			ymd[3] = Integer.parseInt(datetime.substring(11,13));
			ymd[4] = Integer.parseInt(datetime.substring(14,16));
		} catch(Exception e){
		}
	}

	public int fromHour = 5;
	public int toHour = 20;
	private SensorIDSelection sensorIDSelection = SensorIDSelection.none;

	public SensorIDSelection getSensorIDSelection(){
		return sensorIDSelection;
	}
	private long[] sensorIDs = null;

	public long[] getSensorIDs(){
		return sensorIDs;
	}

	public void setSensorIDsFromString(String sensoridsCSV){
		if(sensoridsCSV == null){
			sensorIDs = new long[0];
			sensorIDSelection = SensorIDSelection.none;
			return;
		}
		// "_" selects all sensors and leaves the sensorIDs array unchanged.
		if(sensoridsCSV.equals("_")){
			sensorIDSelection = SensorIDSelection.all;
			return;
		}
		String[] sensorids = RawFmtUtils.split(sensoridsCSV,',');
		sensorIDs = new long[sensorids.length];
		for(int i = 0; i < sensorIDs.length; ++i){
			sensorIDs[i] = Long.parseLong(sensorids[i].trim());
		}
		// If the split yields no parts, the selection falls back to none.
		sensorIDSelection = sensorids.length > 0 ? SensorIDSelection.some : SensorIDSelection.none;
	}

	/**
	 * Sets the IDs without changing the selection mode.
	 */
	public void setSensorIDs(long[] value) {
		this.sensorIDs = value;
	}
	
	/**
	 * A value that does not parse, including null, keeps the previous hour.
	 */
	public void setFromToHour(String timefrom, String timeto){
		try{
		fromHour = Integer.parseInt(timefrom);
		} catch(Exception e){

		}
		try{
			toHour = Integer.parseInt(timeto);
		} catch(Exception e){

		}
	}
	public enum SensorIDSelection {
		none, some, all
	};
}
