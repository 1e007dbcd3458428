/*
 * Writes an "HH:mm to HH:mm" label for every AM and PM layout row in the column just before the
 * data, with the end time equal to the start plus the tally duration. It returns the sheet rows
 * used, AM in slot 0 and PM in slot 1.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.TallyDurationEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the AM and PM time ranges in the column before the data.
 */
public class WriteTimeColumn 
{
	private final GCIntersectionAbstractTab caller;
	
	
	WriteTimeColumn(GCIntersectionAbstractTab t)
	{
		caller = t;
	}
	
	
	public List<Integer>[] write(TallyDurationEnum TD, DataLayout datalayout)
	{		
		@SuppressWarnings("unchecked")
		final List<Integer>[] result = new List[2];
		result[0] = new ArrayList<>();
		result[1] = new ArrayList<Integer>();
		
		for (int row = 0; row < datalayout.rowTimesAM.size(); row++)
		{
			RowNumber rw = datalayout.rowTimesAM.get(row);			
			final long timeEnd = rw.time + TD.getMSecs();
			// AM rows are placed by their position in the list, starting at rows.startData.
			final int r = row + caller.presentation.rows.startData; 
			final String val = caller.presentation.HHmm.format(rw.time)+" to "+ caller.presentation.HHmm.format(timeEnd);
			caller.setValueStyleBorder(r, caller.presentation.startDataCol()-1, val, caller.presentation.styleCentered, 1);
			result[0].add(r);
		}
			
		for (int row=0; row < datalayout.rowTimesPM.size(); row++)
		{
			RowNumber rw = datalayout.rowTimesPM.get(row);
			final long timeEnd = rw.time + TD.getMSecs(); 
			// Unlike the AM loop, PM rows are placed by the ID the layout assigned, so any offset
			// or gap in those IDs carries through to the sheet.
			final int r = rw.ID + caller.presentation.rows.startData;
			final String val = caller.presentation.HHmm.format(rw.time)+" to "+
					caller.presentation.HHmm.format(timeEnd);
			caller.setValueStyleBorder(r, caller.presentation.startDataCol()-1, val, caller.presentation.styleCentered, 1);
			result[1].add(r);
		}
		return result;
	}
		
}
