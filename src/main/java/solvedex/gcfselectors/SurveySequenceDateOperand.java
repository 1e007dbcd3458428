/*
 * Standalone predicate that passes a file when the date part of its survey sequence id equals the
 * given yyyyMMdd text. It works from the client identifiers in the header's S section. It does not
 * extend SelectorOperand, so it has no unset state or value parsing.
 */
package solvedex.gcfselectors;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.fieldteam.surveys.SurveySequenceID;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;

import java.util.function.Predicate;

public class SurveySequenceDateOperand implements Predicate<RawTrafficDataPlusFilenameAndTags> {

    public final String dateValue;

    public SurveySequenceDateOperand(String dateValue) {
        this.dateValue = dateValue;
    }

    @Override
    public boolean test(RawTrafficDataPlusFilenameAndTags rtd) {
        try {
            ClientIdentifiers clientIDs = new ClientIdentifiers(rtd.header().S);
            SurveySequenceID ssid = new SurveySequenceID(clientIDs.getSurveySequenceID());
            // Any exception while building the identifiers or parsing the sequence id makes the
            // file fail rather than stopping the filter.
            return this.dateValue.equals(ssid.getDateAsYYYYMMDD());
        } catch (Exception e) {
            return false;
        }

    }
}
