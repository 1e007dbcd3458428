/*
 * Orders headers by the survey sequence ID of their station, and places headers whose ID cannot be
 * built last.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.Comparator;

public class SortBySequenceID implements Comparator<RawTrafficDataHeader>{

	@Override
	public int compare(RawTrafficDataHeader left, RawTrafficDataHeader right) {
		StationSurveySequence.StationSurveySequenceID lS = null;
		StationSurveySequence.StationSurveySequenceID rS = null;
		
		try {
			lS = StationSurveySequence.createStationSurveySequenceID(left.S);
		} catch (Exception e) {
			
		}
		
		try {
			rS = StationSurveySequence.createStationSurveySequenceID(right.S);
		} catch (Exception e) {
			
		}

		// Both sides can be the same reference here only when both are null, since each successful
		// lookup creates a new object; two failed lookups compare equal.
		if (lS == rS) {
			return 0;
		}
		
		if (lS == null) {
			return 1;
		}
		
		if (rS == null) {
			return -1;
		}

		return lS.compareTo(rS);
	}

}
