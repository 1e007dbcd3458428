/*
 * Holds the title and subtitle text for a chart. The title is built as "first vs second" from two
 * labels or two field descriptions. The subtitle is a raw-data file name followed by optional
 * bracketed extras.
 */
package solvedex.gcfreader.reports.vehicledimensionalanalysis;

import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleFieldsEnum;

public class SimpleChartTitles {
    private String title;
    private StringBuilder subtitle;

    public void setTitle(String y, String x) {
        setTitle(y + " vs " + x);
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setTitle(VehicleFieldsEnum y, VehicleFieldsEnum x) {
        setTitle(y.getDescription(), x.getDescription());
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(RawTrafficDataFilename rawFileName, String addsubtitle, int numRecs) {
        setSubtitle(rawFileName, addsubtitle);
        subtitle.append(" [" + numRecs + "]");
    }

    public void setSubtitle(RawTrafficDataFilename rawFileName, String addsubtitle) {
        subtitle = new StringBuilder(rawFileName.toString());
        if (addsubtitle != null) {
            subtitle.append(" [");
            subtitle.append(addsubtitle);
            subtitle.append(']');
        }
    }

    /**
     * setSubtitle must have been called first, because subtitle starts as null.
     */
    public String getSubtitle() {
        return subtitle.toString();
    }
}
