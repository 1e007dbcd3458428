package com.wellalin.traffic.codecs.metrocount;

import solvedex.traffic.formats.EquipmentChannelElementField;
import solvedex.traffic.formats.EquipmentStationElementField;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.function.BiFunction;

/**
 * Reads a field of a converted Metrocount (EC0) file from its header: "counterid", "ST" and
 * "description" as text, "sensorspacing" (metres) and any other name, such as batterym, batteryr,
 * memoryu and memoryt, as a number from the station's SE records. null when the header has no such
 * field.
 */
public class ECFieldReader implements BiFunction<RawTrafficDataHeader, String, Object> {

	@Override
	public Object apply(RawTrafficDataHeader header, String field) {
		RawTrafficDataStation S = header.S;
		switch (field) {
		case "counterid":
			return S.SE.getStationRec(EquipmentStationElementField.counterid);
		case "ST":
			return S.ST;
		case "description":
			return S.SL.getStationLabel(StationLabelElementField.description);
		case "sensorspacing":
			// the first spacing given, for the station or for a channel
			for (String rec : S.SE.write()) {
				String[] p = rec.split(",", 4);
				if (p[2].equals(EquipmentChannelElementField.sensorspacing.name()))
					return Double.valueOf(p[3].trim());
			}
			return null;
		default:
			return S.SE.getStationRecXXAsNumber(field);
		}
	}
}
