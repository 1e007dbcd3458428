package solvedex.gcfuri.drivers.trafficserver;

import com.google.kml.Placemark;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.List;

/**
 * A KML file of one intersection from the traffic server: one placemark per channel, with the
 * extended data "channel" (its number), "from" and "to" (the directions of the movement, such
 * as N or SE). The station ID is the file name.
 */
public class SingleIntersectionKMLFile {

	public static boolean isValid(Placemark pm) {
		return pm.getDataItemValue("channel") != null && pm.getDataItemValue("from") != null && pm.getDataItemValue("to") != null;
	}

	public static Intersection loadPlacemarks(List<Placemark> placemarks) throws Exception {
		RawTrafficDataStation S = new RawTrafficDataStation();
		for (Placemark pm : placemarks) addChannel(S, pm);
		return new Intersection(S);
	}

	/**
	 * Adds the channel of the placemark; the first placemark with a point sets the location.
	 */
	static void addChannel(RawTrafficDataStation S, Placemark pm) throws Exception {
		if (!isValid(pm)) return;
		int channelID = Integer.parseInt(pm.getDataItemValue("channel").trim());
		ChannelData cd = S.getChannel(channelID) != null ? S.getChannel(channelID) : S.addChannel(channelID);
		cd.from.setDir(direction(pm.getDataItemValue("from")));
		cd.to1.setDir(direction(pm.getDataItemValue("to")));
		if (!S.SG.point.isSet() && pm.point() != null) S.SG.point.setLatLng(pm.point().coordinate.toLatLngHeight());
	}

	private static ChannelDirEnum direction(String label) throws Exception {
		ChannelDirEnum result = ChannelDirEnum.fromLabel(label.trim());
		if (result == null) throw new Exception("Not a direction: " + label);
		return result;
	}

	/** the file name without its extension */
	public static String getStationID(String fileName) {
		String name = new java.io.File(fileName).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
