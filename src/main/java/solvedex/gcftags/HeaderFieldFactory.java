/*
 * Turns a field name plus an optional format into a HeaderField. The name is split at its first
 * underscore into field and parameter. The field part is looked up among the ToHeaderFieldEnum
 * constants; otherwise it is treated as an EnumHeaderRecords name and handled by GeneralHeaderRec.
 * Any exception along the way makes createField return null.
 */
package solvedex.gcftags;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.StationLabelElementField;

public class HeaderFieldFactory {
	
	public HeaderFieldFactory() {
	}
	
	public static HeaderField createField(String fieldNameAndParam, String format) {
		// Only the first underscore splits: "SL_direction_NorE" gives field "SL" and param
		// "direction_NorE".
		int pos = fieldNameAndParam.indexOf('_');
		if (pos > -1) 
			return createField(fieldNameAndParam.substring(0, pos)
								, fieldNameAndParam.substring(pos + 1)
								, format);
		else
			return createField(fieldNameAndParam, null, format);
	}	

	public static HeaderField createField(String fieldName, String param, String format ) {
		try {
			HeaderField result = null;
			for (ToHeaderFieldEnum e : ToHeaderFieldEnum.values()) {
				// The match on the constant name is exact and case-sensitive.
				if (fieldName.equals(e.name()))
					result = e.createField(param, format);
			}		
			if (result == null) 
				result = new GeneralHeaderRec(EnumHeaderRecords.valueOf(fieldName));
			if (format != null)
				result.setFormat(format);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
	public enum ToHeaderFieldEnum {
		SL {
			@Override
			public HeaderField createField(String param, String format) {
				// This 14-character prefix is case-sensitive; the rest of the parameter is the
				// other system's name.
				if (param.startsWith("othersystemid_")) {
					String otherSystemName = param.substring(14);
					return new SL_othersystemid(otherSystemName); 
				}
				// This prefix matches ignoring case. "NorE" in any case gives true; any other id
				// gives false.
				if (param.toLowerCase().startsWith("direction_")) {
					String directionID = param.substring(10);
					return new SL_direction(directionID.equalsIgnoreCase("NorE")); 
				}
				StationLabelElementField field = StationLabelElementField.valueOf(param.toLowerCase());
				// The speed limit field takes the format in its constructor, and createField also
				// passes it to setFormat afterwards.
				if (field == StationLabelElementField.speedlimit)
					return new SL_speedlimit(format);
				return new SL(field);
			}
		},
		SG {
			@Override
			public HeaderField createField(String param, String format) {
				return new SG(param.toLowerCase());
			}
		},
		SE {
			@Override
			public HeaderField createField(String param, String format) {
				return new SE(EquipmentStationElementField.valueOf(param.toLowerCase()));
			}
		},
		SN {
			@Override
			public HeaderField createField(String param, String format) {
				// SN and SI ignore the parameter.
				return new SN();
			}
		},
		SR {
			@Override
			public HeaderField createField(String param, String format) {
				return new SR(param.toLowerCase());
			}
		},
		FV {
			@Override
			public HeaderField createField(String param, String format) {
				return new FV(param.toLowerCase());
			}
		},
		SI {
			@Override
			public HeaderField createField(String param, String format) {
				return new SI();
			}
		},
		SC {
			@Override
			public HeaderField createField(String param, String format) {
				return new SC(param);
			}
		}
		;
		public abstract HeaderField createField(String param, String format);
	}
}
