/*
 * Maps KML placemarks to scene geometry by name prefix. get picks the constant whose name plus an
 * underscore starts the placemark's name, and that constant's add reads the placemark's point or
 * line and registers it in the scene. The text after the prefix becomes the scene id, so "LANE_N1"
 * gives id "N1".
 */
package solvedex.tupiai.opencv;

import com.google.kml.AbstractLine;
import com.google.kml.Placemark;

import solvedex.traffic.formats.CoordinateAngle;
import solvedex.tupiai.vrmodel.SceneGeometry;
import solvedex.tupiai.vrmodel.ScenePolygon;
import solvedex.tupiai.vrmodel.SceneStopLine;

public enum PlacemarkToVRModelEnum {
	CAM {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			double directionDegrees = getDirectionDegrees(pm);			
			double radians = CoordinateAngle.createFromDegrees(directionDegrees).getRadians();
			geometry.addCamera(getID(pm.name),pm.point().coordinate.toLatLngHeight(), radians);
		}
		// The "direction" data item, in degrees, is used first, then the look-at heading, then 0.
		// A non-numeric direction throws NumberFormatException.
		private double getDirectionDegrees(Placemark pm) {
			String direction = pm.getDataItemValue("direction");
			if (direction != null) {
				return Double.parseDouble(direction);
			}
			if (pm.lookAt == null) {
				return 0.0;// Will appear in default direction
			}
			return pm.lookAt.heading;
		}
	},
	LANE {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			String id = getID(pm.name);
			AbstractLine aline = getAbstractLine(pm);
			geometry.addRoadLane(id, aline.lat, aline.lon, aline.height,getColor(id));
		}
		private String getColor(String id) {
			// Lanes whose id starts with N or E are purple and all others black. An empty id, from
			// a name of just "LANE_", throws at charAt.
			return (id.charAt(0) == 'N' || id.charAt(0) == 'E') ? "purple" : "black";
		}
	},
	PATH {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			String id = getID(pm.name);
			AbstractLine aline = getAbstractLine(pm);
			ScenePolygon path = geometry.addPath(id,pm.description,"darkgreen");
			path.setPoints(aline.lat, aline.lon, aline.height);
		}
	},
	CROSSING {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			String id = getID(pm.name);
			AbstractLine aline = getAbstractLine(pm);
			ScenePolygon crossing = geometry.addCrossing(id,pm.description,"green");
			crossing.setPoints(aline.lat, aline.lon, aline.height);
		}
	},
	SIGNAL {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			String id = getID(pm.name);
			geometry.addSignal(id,pm.description);
		}
	},
	STOP {
		@Override public void add(Placemark pm, SceneGeometry geometry) {
			String id = getID(pm.name);
			AbstractLine aline = getAbstractLine(pm);
			SceneStopLine line = geometry.addStopLine(id,pm.description, pm.getDataItemValue("signalid"));
			line.setPoints(aline.lat, aline.lon, aline.height);
		}
	};
	/**
	 * Line geometry is preferred; otherwise the polygon's outer boundary is used.
	 */
	protected AbstractLine getAbstractLine(Placemark pm) {
		AbstractLine aline = pm.line();
		if (aline != null) {
			return aline;
		}
		return pm.polygon().outerBoundaryIs;
	}
	protected String getID(String name) {
		return name.substring(this.name().length()+1);
	}
	public abstract void add(Placemark pm, SceneGeometry geometry);
	
	/**
	 * Constants are tried in declaration order and the first match wins. A name with no match
	 * returns null, so callers must handle other placemarks.
	 */
	static PlacemarkToVRModelEnum get(Placemark pm) {
		for(PlacemarkToVRModelEnum e : values()) {
			if(pm.name.startsWith(e.name()+"_"))return e;
		}
		return null;
	}
	
}
