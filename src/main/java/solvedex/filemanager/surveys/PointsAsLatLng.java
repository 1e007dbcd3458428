package solvedex.filemanager.surveys;

import solvedex.traffic.formats.CoordinateObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

/**
 * Convert a collection of solvedex point objects to a collection of lat/lng/height arrays
*/
public class PointsAsLatLng implements Function<Iterable<? extends CoordinateObject>, Collection<double[]>> {

    /**
     * Returns one lat/lng/height array per item, in iteration order; an empty input gives an empty
     * list.
     */
    @Override
    public Collection<double[]> apply(Iterable<? extends CoordinateObject> items) {
        ArrayList<double[]> result = new ArrayList<>();
        for (CoordinateObject rec : items) {
            result.add(rec.getCoordinate().toLatLngHeight());
        }
        return result;
    }
}
