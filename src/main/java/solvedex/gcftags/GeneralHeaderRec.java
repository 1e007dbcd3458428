/*
 * Reads and writes one header record type through its EnumHeaderRecords constant. Setting passes
 * the text straight through, and getting returns only the first of the record's values.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class GeneralHeaderRec
	extends HeaderField 
{
	final EnumHeaderRecords rec;

	public GeneralHeaderRec(EnumHeaderRecords h) {
		this.rec = h;
	}

	@Override
	public void set(String value, RawTrafficDataHeader result)
		throws Exception
	{
		rec.setValues(result, value);
	}

	@Override
	public String get(RawTrafficDataHeader header)
		throws Exception
	{
		return rec.getValues(header)[0];
	}
}
