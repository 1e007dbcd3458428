/*
 * Holds one direction's summary values: peaks, V85, heavy-vehicle shares and split. It also holds
 * seven per-day entries, created in the constructor so callers can index alldow without null
 * checks. A null Dir marks the combined row.
 */
package solvedex.gcfreader.exports.multi.dailyscreenline;

import solvedex.traffic.formats.ChannelDirEnum;

public class OneLineForDirValues 
{
	public final ChannelDirEnum Dir;
	/**
	 * A null Dir and the undefined direction both count as having no direction.
	 */
	public boolean hasDirection()
	{
		if(Dir==null)
			return false;
		else
			return !(Dir==ChannelDirEnum.undefined);
	}
	public String ID()
	{
		return (Dir==null?("Combined"):(Dir.shortLabel));
	}
	public Double AM_Peak;
	public Double PM_Peak;
	public Number V85;
	public Double HV3_12;
	public Double HV4_12;
	public Double splitPct; //from 0-1: dir1/(dir1+dir2)
	
	public final OneLineDayForDirValues[] alldow = new OneLineDayForDirValues[7]; //indexed by day of week, Sunday = 0
	
	public OneLineForDirValues(ChannelDirEnum d)
	{
		this.Dir=d;
		for(int dowSunEq0 = 0; dowSunEq0 < 7; dowSunEq0++)
			alldow[dowSunEq0] = new OneLineDayForDirValues();
	}
	
	public String toString()
	{
		return ID()+" AM:"+AM_Peak + " PM:"+PM_Peak+" V85:"+V85+" SPLIT:"+splitPct;
	}
	
}
