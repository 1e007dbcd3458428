/*
 * Mutable browser settings: a display version defaulting to 2 and a survey-tracking address.
 */
package solvedex.gcfreader.config;

public class BrowserConfiguration {
    public int displayVersion=2;

    public BrowserConfiguration() {
    }
    public String surveyTracking = "https://counts-vendor.example/open/logcountsurvey";

}
