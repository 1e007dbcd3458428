package solvedex.gcfuri.drivers.trafficserver;

import com.google.kml.Placemark;

import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A KML file of several intersections from the traffic server: the placemarks of the channels
 * (as in {@link SingleIntersectionKMLFile}) also name their intersection in "intersectionid".
 */
public class MultiIntersectionKMLFile {

	public static boolean isValid(Placemark pm) {
		return SingleIntersectionKMLFile.isValid(pm) && pm.getDataItemValue("intersectionid") != null;
	}

	/** the intersections in the order they first appear */
	public static List<Intersection> loadPlacemarks(List<Placemark> placemarks) throws Exception {
		Map<String, RawTrafficDataStation> stations = new LinkedHashMap<>();
		for (Placemark pm : placemarks) {
			if (!isValid(pm)) continue;
			String id = pm.getDataItemValue("intersectionid").trim();
			RawTrafficDataStation S = stations.computeIfAbsent(id, k -> new RawTrafficDataStation());
			S.SI.set(id);
			SingleIntersectionKMLFile.addChannel(S, pm);
		}
		List<Intersection> result = new ArrayList<>();
		for (RawTrafficDataStation S : stations.values()) result.add(new Intersection(S));
		return result;
	}
}
