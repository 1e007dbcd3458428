/*
 * Reads and writes one equipment station record of the header, chosen by an
 * EquipmentStationElementField. Values that are read pass through a TextExtractor whose pattern
 * comes from setFormat.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class SE extends HeaderField { 
	private final EquipmentStationElementField field;

	SE(EquipmentStationElementField elementField ) {
		this.field = elementField;
		fieldTextFormat = new TextExtractor(); 
	}
	
	@Override
	public void set(String value, RawTrafficDataHeader result) {
		result.S.SE.addStationRec(field, value);
	}
	
	@Override
	public String get(RawTrafficDataHeader result) throws Exception  {
		 return fieldTextFormat.apply(result.S.SE.getStationRec(field));
	}
	@Override
	public void setFormat(String format) {
		fieldTextFormat.setPattern(format);
	}
}
