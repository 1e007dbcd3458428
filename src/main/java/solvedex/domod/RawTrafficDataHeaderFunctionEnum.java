/*
 * Maps a RawTrafficDataHeader to a display string, with one labelling strategy per constant, so
 * callers can choose a label style by enum value and pass it wherever a Function is expected. Four
 * of the six constants read the header's station S, combining its SI value with labels fetched
 * from SL by StationLabelElementField and joining only the parts that are present. GetSrcFilename
 * and ProducerDecoderID read the F.FV file-version data instead.
 */
package solvedex.domod;

import solvedex.gcfreader.Nullifier;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.function.Function;

public enum RawTrafficDataHeaderFunctionEnum implements Function<RawTrafficDataHeader, String> {
	/**
	 * Builds "pathname assetID (NN)" from the station's path name label and its client
	 * identifiers; for example "Main St ", "R12" and 3 give "Main St R12 (03)".
	 */
	RoadAssetIDSurveySequenceIDLabel{
		public String get(RawTrafficDataStation station) {
			
			// The ClientIdentifiers built from the station supply the asset ID and the survey
			// sequence number; the text parts pass through Nullifier.nullify, and format treats a
			// null part as absent.
			ClientIdentifiers ci =
					new ClientIdentifiers(station);
			return format(
					Nullifier.nullify(station.SL.getStationLabel(StationLabelElementField.pathname)), 
					Nullifier.nullify(ci.getAssetID()), ci.getSurveySequenceIDAsLong());
		}

		private String format(String streetNameAndType, String roadAssetID, long surveySequenceNumber ){
			StringBuilder result = new StringBuilder();
			if (streetNameAndType != null) {
				streetNameAndType = streetNameAndType.trim();
				result.append(streetNameAndType);
			}

			if (roadAssetID != null) {
				if (result.length() > 0) {
					result.append(' ');
				}
				result.append(roadAssetID);
			}

			// A sequence number of zero or below is left out, and a one-digit number is padded to
			// two digits, so 7 gives "(07)" and 12 gives "(12)".
			if (surveySequenceNumber > 0) {
				if (result.length() > 0) {
					result.append(' ');
				}

				result.append('(');    		  
				if (surveySequenceNumber < 10) {
					result.append('0');
				}
				result.append(surveySequenceNumber); 
				result.append(')');
			}
			return result.toString();
		} 

		public String apply(RawTrafficDataHeader header) {
			return get(header.S);
		}  
	},
	/**
	 * Joins the path name, the bracketed path ID and the urban area name, for example "Main St
	 * [42], Town"; it returns null rather than an empty string when all three labels are null.
	 */
	RouteRoadLabel{
		public String get(
				String  pathname, 
				String  pathid,
				String  urbanareaname) {

			StringBuilder result = new StringBuilder();
			if (pathname != null) {
				result.append(pathname);
			}
			if (pathid != null) {
				if (result.length() > 0) {
					result.append(' ');
				}
				result.append("[" + pathid + "]");
			}
			if (urbanareaname != null) {
				if (result.length() > 0) {
					result.append(", ");
				}
				result.append(urbanareaname); 
			}  
			return result.length() > 0 ? result.toString() : null;
		}

		public String apply(RawTrafficDataHeader header) {
			return get(
					header.S.SL.getStationLabel(StationLabelElementField.pathname),
					header.S.SL.getStationLabel(StationLabelElementField.pathid),
					header.S.SL.getStationLabel(StationLabelElementField.urbanareaname)
					);
		} 
	},
	/**
	 * Produces "SI : road town", using " : " only when the SI value was set and a road label
	 * exists; unlike RouteRoadLabel, it returns an empty string when nothing is present.
	 */
	StationRoadUrbanAreaLabel{
		public String apply(RawTrafficDataHeader header) {
			StringBuilder result = new StringBuilder();
			if (header.S.SI.isSet()) {
				result.append(header.S.SI.getValue());
			}
			String road = header.S.SL.getStationLabel(StationLabelElementField.pathname);
			if (road != null) {
				if (result.length() > 0) {
					result.append(" : ");
				}
				result.append(road);
			}
			String urbanareaname = header.S.SL.getStationLabel(StationLabelElementField.urbanareaname);
			if (urbanareaname != null) {
				if (result.length() > 0) {
					result.append(" ");
				}
				result.append(urbanareaname);
			}

			return result.toString();
		}  
	},  
	/**
	 * Joins the SI value and the description label with a space, and gives an empty string when
	 * neither is present.
	 */
	StationSIDescriptionLabel {
		public String apply(RawTrafficDataHeader header) {

			StringBuilder result = new StringBuilder();
			if (header.S.SI.isSet()) {
				result.append(header.S.SI.getValue());
			}

			String d = header.S.SL.getStationLabel(StationLabelElementField.description);
			if (d != null) {
				if (result.length() > 0) {
					result.append(' ');
				}
				result.append(d);
			}

			return result.toString();
		}  
	},
	GetSrcFilename {
		public String apply(RawTrafficDataHeader header) {
			return header.F.FV.getFirstSourceFilename(); 
		}  
	},   
	ProducerDecoderID {
		public String apply(RawTrafficDataHeader header) {
			if (header.F.FV.producerVersion == null) {
				return null;
			}
			// text between the last '[' and the following ']'
			int pos1 = header.F.FV.producerVersion.lastIndexOf('[');
			// Returns null when producerVersion has no '[' at all, and for example "tool [A]
			// [B12]" gives "B12".
			if (pos1 == -1) {
				return null;
			}
			// The search starts after pos1, so the closing bracket must follow the opening one;
			// "x]y[" has no ']' after its '[' and yields null.
			int pos2 = header.F.FV.producerVersion.indexOf(']', pos1 + 1);
			if (pos2 == -1) {
				return null;
			}
			return header.F.FV.producerVersion.substring(pos1 + 1, pos2);
		}  
	},	
}
