package solvedex.gcfuri.drivers.metrocount.atlyst.list_sites;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The sites listed by Atlyst: a JSON array, or an object holding it under "sites".
 */
public class Response {
	private final List<AtlystStationRecord> stations = new ArrayList<>();

	public Response(Object json) {
		if (json instanceof Map) json = ((Map) json).get("sites");
		if (json instanceof List) {
			for (Object o : (List) json) stations.add(new AtlystStationRecord((Map) o));
		}
	}

	public Collection<AtlystStationRecord> getStations() {
		return stations;
	}
}
