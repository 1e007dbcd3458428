/*
 * Stores a station's estimated ADT as a station record under the tsproc_estadt key through the
 * inherited get, set and clear methods. copy makes the destination mirror the source, clearing it
 * when the source has no value.
 */
package solvedex.gcfreader.extensions.wellalin;

import solvedex.traffic.formats.RawTrafficDataStation;

public class EstimatedADTAtStation extends AbstractStationRecXXValue {

	public EstimatedADTAtStation(RawTrafficDataStation s) {
		super(s);
	}

	
	 public String name() {
			return ClientIdentifiers.ClientIdentifiersEnum.tsproc_estadt.name();
	 }

	public static void copy(RawTrafficDataStation source, RawTrafficDataStation dest) {
		 EstimatedADTAtStation s1 = new EstimatedADTAtStation(source);
		 EstimatedADTAtStation s2 = new EstimatedADTAtStation(dest);
		 Number count = s1.getNumber();
		 
		 if (count != null) {
			 // The source value is written as an int via intValue, so a non-integer number loses
			 // its fraction.
			 s2.set(count.intValue());
		 } else {
			 s2.clear(); 
		 }
	}
}
