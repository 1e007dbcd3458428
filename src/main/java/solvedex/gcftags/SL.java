/*
 * Reads and writes one station-label entry of the header. A format of exactly "mph" or "mile"
 * makes get parse the label as a number and convert it; any other format becomes a text-extraction
 * pattern.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

public class SL extends HeaderField { 
	private final StationLabelElementField field;

	SL(StationLabelElementField labelField ) {
		field = labelField;
		fieldTextFormat = new TextExtractor(); 
	}
	@Override
	public void set(String value, RawTrafficDataHeader result) {
		result.S.SL.addStationLabel(field, value);
	}
	
	@Override
	public void setFormat(String format) {
		if (format.equals("mph"))
			fieldNumericFormat =  GCFValueFieldFormats.getSpeed(format);
		else if (format.equals("mile"))
			fieldNumericFormat =  GCFValueFieldFormats.getDistance(format);
		else
			fieldTextFormat.setPattern(format);
	}
	
	@Override
	public String get(RawTrafficDataHeader header) throws Exception  {
		String result = header.S.SL.getStationLabel(field);
		if (result != null && fieldNumericFormat != null) {
			// A non-numeric label throws NumberFormatException here, and apply turns it into a
			// null result with the exception recorded.
			return fieldNumericFormat.apply(Double.parseDouble(result));
		}
		return fieldTextFormat.apply(result);
	}
	@Override
	public boolean isNumeric() {
		// Makes HeaderField.compare choose numeric or string ordering for this label.
		return field.isNumeric();
	}
	@Override
	public String toString() {
		return field.toString();
	}
}
