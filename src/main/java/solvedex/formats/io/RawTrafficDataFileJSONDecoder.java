package solvedex.formats.io;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.List;
import java.util.Map;

/** Reads what RawTrafficDataFileJSONEncoder writes. */
public class RawTrafficDataFileJSONDecoder {

	/**
	 * Reads a header object: each member named by a header record type holds that record's text,
	 * or a list of texts. Other members are passed over.
	 */
	public void decodeHeader(Map<?, ?> json, RawTrafficDataHeader header) {
		for (EnumHeaderRecords rec : EnumHeaderRecords.values()) {
			Object value = json.get(rec.name());
			if (value instanceof List<?> list) {
				for (Object v : list)
					rec.setValues(header, String.valueOf(v));
			} else if (value != null)
				rec.setValues(header, String.valueOf(value));
		}
	}
}
