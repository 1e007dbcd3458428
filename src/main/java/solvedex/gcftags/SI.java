/*
 * Reads the header's SI record value through a TextExtractor whose pattern comes from setFormat.
 * Writing is inherited from GeneralHeaderRec.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class SI extends GeneralHeaderRec {

	public SI() {
		super(EnumHeaderRecords.SI);
		fieldTextFormat = new TextExtractor(); 
	}

	@Override
	public void setFormat(String format) {
		fieldTextFormat.setPattern(format);
	}

	@Override
	public String get(RawTrafficDataHeader header) throws Exception  {
		return fieldTextFormat.apply(header.S.SI.getValue());
	}

}
