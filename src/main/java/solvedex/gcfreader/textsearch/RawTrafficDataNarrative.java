/*
 * Builds a one-line text summary of a traffic data file from its station ID and six station label
 * fields. The constructor collects the trimmed, non-blank values in a fixed order, and toString
 * joins them with " | ".
 */
package solvedex.gcfreader.textsearch;

import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;

import java.util.ArrayList;
import java.util.List;

public class RawTrafficDataNarrative {

    final List<String> lines = new ArrayList<>();

    /**
     * A null rawData leaves lines empty, so toString returns "".
     */
    RawTrafficDataNarrative(RawTrafficDataPlusFilename rawData) {
        if (rawData == null) {
            return;
        }
        pushLine(rawData.getStationID());
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.regionname));
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.urbanareaname));
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.pathname));
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.pathid));
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.description));
        pushLine(rawData.header().S.SL.getStationLabel(StationLabelElementField.groupname));
    }

    /**
     * Drops null and whitespace-only values so that the joined text never has empty segments
     * between separators.
     */
    private void pushLine(String line) {
        if (line == null) {
            return;
        }
        line = line.trim();
        if (line.length() > 0) {
            lines.add(line);
        }
    }

    @Override
    public String toString() {
        // The separator goes before every value except the first: station "S1", region " North "
        // and blank other fields give "S1 | North".
        StringBuilder result = new StringBuilder();
        for (final String l : lines) {
            if (result.length() > 0) {
                result.append(" | ");
            }
            result.append(l);
        }
        return result.toString();
    }

    public static String toString(RawTrafficDataPlusFilename rawData) {
        final RawTrafficDataNarrative n = new RawTrafficDataNarrative(rawData);
        return n.toString();
    }

}
