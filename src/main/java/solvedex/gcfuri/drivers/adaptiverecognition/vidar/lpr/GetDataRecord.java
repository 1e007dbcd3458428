package solvedex.gcfuri.drivers.adaptiverecognition.vidar.lpr;

import solvedex.traffic.formats.TimedObject;

import java.util.Map;

/**
 * One plate read by the camera. JSON fields: id, time (milliseconds), plate, country, lane,
 * speed (km/h), camera and image (the address of the picture).
 */
public class GetDataRecord implements TimedObject {
	public long id;
	public long time;
	public String plate, country, camera, image;
	public int lane;
	public double speedKph;

	public static GetDataRecord fromJSON(Map m) {
		GetDataRecord r = new GetDataRecord();
		r.id = num(m.get("id")).longValue();
		r.time = num(m.get("time")).longValue();
		r.plate = str(m.get("plate"));
		r.country = str(m.get("country"));
		r.camera = str(m.get("camera"));
		r.image = str(m.get("image"));
		r.lane = num(m.get("lane")).intValue();
		r.speedKph = num(m.get("speed")).doubleValue();
		return r;
	}

	private static Number num(Object o) {
		return o instanceof Number ? (Number) o : 0;
	}

	private static String str(Object o) {
		return o != null ? o.toString() : null;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return id + " " + plate;
	}
}
