/*
 * Collects receiver results and picks them out by station, sorted by time, or by year and month,
 * sorted by ReceiverResult's order.
 */
package solvedex.filemanager.newproject.wimqc;

import solvedex.traffic.formats.operators.SortByTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ReceiverResultList extends ArrayList<ReceiverResult>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Distinct station IDs in case-sensitive string order, one index entry each.
	 */
	public List<String> getStationIDs()
	{
		HashSet<String> s = new HashSet<>();
		
		for (ReceiverResult r : this) { s.add(r.stationID); }
		
		ArrayList<String> result = new ArrayList<>();
		result.addAll(s);
		Collections.sort(result);
		
		return result;
	}
	
	public Iterable<ReceiverResult> get(String stationID)
	{
		ArrayList<ReceiverResult> result = new ArrayList<>();
		
		for (ReceiverResult r : this)
		{
			if (r.stationID.equals(stationID))
			{
				result.add(r);
			}
		}
		
		SortByTime.sort(result);
		return result;
	}
	
	/**
	 * monthJanEq1 is compared to the file name's month, so 3 selects March files.
	 */
	public Iterable<ReceiverResult> get(int year, int monthJanEq1)
	{
		ArrayList<ReceiverResult> result = new ArrayList<>();
		
		for (ReceiverResult r : this)
		{
			if (r.year() == year && r.month() == monthJanEq1)
			{
				result.add(r);
			}
		}
		
		Collections.sort(result);
		return result;
	}
}
