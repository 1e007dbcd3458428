package solvedex.gcfreader.extensions.metrocount;

/**
 * Types of MTE report (Metrocount Export)
 */
public enum MTEReportEnum{
    /** Weekly Vehicle Counts (Virtual Week) */
    VirtWeeklyVehicle    ("Weekly Vehicle Counts (Virtual Week)",0),
    /** Class vs. Speed */
    ClassMatrix          ("Class Speed Matrix",0),
    /** Speed statistics */
    SpeedStat            ("Speed Statistics", 2),

    /** Vehicle flow */
    VehicleFlow          ("Vehicle Flow",1),
    /** Flow Stacked by Speed Bins */
    SpeedStack           ("Flow Stacked by Speed Bins",1),
    /** Speed histogram */
    SpeedHist            ("Speed Histogram",1);

    /** Report Name */
    public final String title;
    /** Whether the report is stored as text or as an image (0, 1 or 2) */
    public final int RTF_IMG_TXT;

    /**
     * Create a new report type
     * @param title
     * @param textOrImage text/image mode of the report
     */
    MTEReportEnum(final String title, int textOrImage){
        // The mode is stored as given with no range check; existing constants use only 0, 1 and 2.
        this.title= title;
        this.RTF_IMG_TXT= textOrImage;
    }
}
