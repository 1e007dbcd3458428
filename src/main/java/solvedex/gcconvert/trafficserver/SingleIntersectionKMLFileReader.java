/*
 * Adapts a KML file that describes a single intersection to the converter's multi-reader
 * interface. Validity and loading go to SingleIntersectionKMLFile, and the result always holds
 * exactly one header.
 */
package solvedex.gcconvert.trafficserver;

import com.google.kml.Placemark;

import solvedex.gcconvert.KMLToStationConverter;
import solvedex.gcfuri.drivers.trafficserver.SingleIntersectionKMLFile;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.util.ArrayList;
import java.util.List;

public class SingleIntersectionKMLFileReader implements KMLToStationConverter.KMLPlacemarkMultiReader
{
    @Override
    public boolean isValid(Placemark pm)
    {
        return SingleIntersectionKMLFile.isValid(pm);
    }

    @Override
    public List<RawTrafficDataHeader> convertMulti(String fileName, List<Placemark> placeMarks) throws Exception
    {
        ArrayList<RawTrafficDataHeader> result = new ArrayList<>();
        // All the placemarks together are loaded as one intersection.
        Intersection intersection = SingleIntersectionKMLFile.loadPlacemarks(placeMarks);
        // The station ID is taken from the file name rather than the placemarks, and it is set
        // before toHeader so the header carries it.
        String stationID = SingleIntersectionKMLFile.getStationID(fileName);
        intersection.setID(stationID);
        result.add(intersection.toHeader());
        return result;
    }
}
