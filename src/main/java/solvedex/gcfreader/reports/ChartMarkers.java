/*
 * Stores chart marker lines as parallel lists: each add call appends a value and its color at the
 * same index, so the value and color getters with one index describe one line. Vertical and
 * horizontal markers are kept apart, each with its own size.
 */
package solvedex.gcfreader.reports;

import java.util.ArrayList;
import java.util.List;

public class ChartMarkers {
    private List<Number> vertical = new ArrayList<Number>();
    private List<Number> horizontal = new ArrayList<Number>();
    private List<String> verticalColor = new ArrayList<String>();
    private List<String> horizontalColor = new ArrayList<String>();

    public void addVerticalLine(double value, String color) {
        vertical.add(value);
        verticalColor.add(color);
    }
    /**
     * Valid indices for getVertical and getVerticalColor run from 0 to this size minus 1; any
     * other index makes the list throw.
     */
    public int getVerticalSize() {
        return vertical.size();
    }
    public Number getVertical(int i) {
        return vertical.get(i);
    }
    public String getVerticalColor(int i) {
        return verticalColor.get(i);
    }

    public void addHorizontalLine(double value, String color) {
        horizontal.add(value);
        horizontalColor.add(color);
    }
    public int getHorizontalSize() {
        return horizontal.size();
    }
    public Number getHorizontal(int i) {
        return horizontal.get(i);
    }
    public String getHorizontalColor(int i) {
        return horizontalColor.get(i);
    }
}
