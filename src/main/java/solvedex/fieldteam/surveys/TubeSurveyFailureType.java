/*
 * Lists the ways a tube survey can fail, each paired with a readable description. fromDescription
 * finds a constant by that description, ignoring case. It gives null when nothing matches,
 * including for null input.
 */
package solvedex.fieldteam.surveys;

public enum TubeSurveyFailureType
{

    hose_vandal("Vandalism"),
    hose_break_midconn("Hose middle connection snapped"),
    hose_break_mid("Hose break in middle"),
    hose_break_end("Hose break at end"),
    hose_skid_burn("Hose damaged due to skidding"),

    nail_fail("Nails failed"),

    parked_on("Counter parked on"),

    count_unbalanced("Unbalanced count"),

    mower("Equipment damaged by mower"),
    stolen("Equipment stolen"),


    faulty("Faulty counter"),

    road_works("Road works"),
    road_notfound("Location not found"),
    road_unsafe("Road is unsafe");

    /**
     * The text that fromDescription matches against.
     */
    public final String desc;

    private TubeSurveyFailureType(String d)
    {
        desc = d;
    }

    public static TubeSurveyFailureType fromDescription(String d)
    {
        for (TubeSurveyFailureType t : values())
            if (t.desc.equalsIgnoreCase(d))
                return t;
        return null;
    }
}
