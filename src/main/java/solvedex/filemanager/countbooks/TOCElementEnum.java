/*
 * Lists the element kinds, each with two flags. isSummaryOrEachStation decides which section kind
 * accepts the element, and usesStationSelector marks kinds tied to a station selector. The
 * constructors chain: constants with no arguments get false for both flags, and one-argument
 * constants get true for the summary flag plus the given selector flag.
 */
package solvedex.filemanager.countbooks;

/**
 * designates what kind of information is being shown, determines what rules need
 * to be applied
 *
 */
public enum TOCElementEnum {
    fragmenttable,
    fragmentchart, 
    listing, 
    scene, 
    layout,
   
    textarea,
    /**
     * A summary-side kind that also uses a station selector.
     */
    listingtemplate(true),

    /**
     * A summary-side kind without a station selector.
     */
    image(false),
    timeframes(false),
    summarymap(true),
    summaryimages(true);
    
    public final boolean usesStationSelector;
    public final boolean isSummaryOrEachStation;
    
    public boolean isCompatibleWith(TOCSection s)
    {
        // Summary sections accept only flagged kinds and every other section accepts only
        // unflagged ones; for example, summarymap fits only a summary section and scene fits only
        // a non-summary one.
        if (s instanceof TOCSummarySection) {
            return this.isSummaryOrEachStation;
        }
        
        return !this.isSummaryOrEachStation;
    }
    private TOCElementEnum()
    {
        this(false, false);
    }
    private TOCElementEnum(boolean usesStationSelector)
    {
        this(true, usesStationSelector);
    }
    private TOCElementEnum(boolean isSummaryOrEachStation, boolean usesStationSelector)
    {        
        this.isSummaryOrEachStation = isSummaryOrEachStation;
        this.usesStationSelector = usesStationSelector;
    }
    
}
