/*
 * Reads a latitude, a longitude and an optional geographic type, and for the region type prints to
 * the console the value that the current project's primary region lookup returns for that point;
 * it always returns null.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.traffic.formats.LatLongCoordinate;

import java.util.Map;

public class geolocate extends GCFMScriptedCommand {

	public geolocate() {
		super.setDescription(
			true, //visible
			true, //advanced
			"Get a geographic attribute from a coordinate"
		);
	}

	@Override
	public void setTypicalParams(TypicalParams objectParams) {
		objectParams
			._addEnum("geotype", "Search for the given geographic type", new Enum[][] { GeoSearchTypeEnum.values() })
			.setOptional(GeoSearchTypeEnum.region);
		objectParams.addDouble("latitude", "Latitude");
		objectParams.addDouble("longitude", "Longitude");
		objectParams.inlineParams
			.add("geotype", "latitude", "longitude")
		;
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
		LatLongCoordinate coordinate = new LatLongCoordinate();
		coordinate.setLatLng(params.getDouble("latitude"), params.getDouble("longitude"));

		// The type defaults to region when absent, and a name that is not in the enum makes
		// valueOf throw IllegalArgumentException. The route value has no case, so it prints
		// nothing.
		GeoSearchTypeEnum geotype = GeoSearchTypeEnum.valueOf(params.getString("geotype", GeoSearchTypeEnum.region.name()));
		switch(geotype) {
		case region:
			// Only the value of the returned entry is printed; the key is ignored.
			Map.Entry<String,String> result = context.getCurrentProject().primaryRegionLookup.apply(coordinate);
			context.printToConsole(result.getValue());
			break;
		}

		return null;
	}

	enum GeoSearchTypeEnum {
		region, route
	}

}
