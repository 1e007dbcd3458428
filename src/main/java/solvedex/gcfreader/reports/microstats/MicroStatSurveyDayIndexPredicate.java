/*
 * Time predicate that accepts only timestamps whose survey day index equals the one given, and
 * takes that day's length and bounds from the timekeeper.
 */
package solvedex.gcfreader.reports.microstats;

public class MicroStatSurveyDayIndexPredicate implements MicroStatTimestampPredicate {
    public final int SURVEY_DATE_INDEX;

    public MicroStatSurveyDayIndexPredicate(int d) {
        SURVEY_DATE_INDEX = d;
    }

    @Override
    public boolean test(MicroStatTimestamp t) {
        return t.dayIndexOfSurvey == SURVEY_DATE_INDEX;
    }

    @Override
    public int getDurationMinutes(MicroStatTimekeeper timekeeper) {
        // The index is looked up in the timekeeper passed in, not stored with the predicate.
        return timekeeper.getSurveyDay(SURVEY_DATE_INDEX).numberOfMinutes;
    }

    @Override
    public boolean isWithin(MicroStatTimekeeper timekeeper, long time) {
        return timekeeper.getSurveyDay(SURVEY_DATE_INDEX).isWithin(time);
    }
}
