/*
 * Adapts KML placemarks that hold several intersections to the converter's multi-reader interface.
 * Both validity and loading go to MultiIntersectionKMLFile, and the result has one header per
 * loaded intersection, in the order they were loaded.
 */
package solvedex.gcconvert.trafficserver;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;
import solvedex.gcfuri.drivers.trafficserver.MultiIntersectionKMLFile;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.List;

public class MultiIntersectionKMLFileReader implements KMLToStationConverter.KMLPlacemarkMultiReader
{
    @Override
    public boolean isValid(Placemark pm)
    {
        return MultiIntersectionKMLFile.isValid(pm);
    }

    @Override
    public List<RawTrafficDataHeader> convertMulti(String fileName, List<Placemark> placeMarks) throws Exception
    {
        List<Intersection> intersections = MultiIntersectionKMLFile.loadPlacemarks(placeMarks);
        ArrayList<RawTrafficDataHeader> result = new ArrayList<>();
        for(Intersection intersection : intersections)
        {
            // Each intersection gives its own header, so an empty intersection list gives an empty
            // result.
            result.add(intersection.toHeader());
        }
        return result;
    }
}
