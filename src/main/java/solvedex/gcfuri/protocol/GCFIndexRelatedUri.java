package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/** The objects of another type within an object, e.g. the routes of a region: index/TYPE/ID/RELATEDTYPE */
public class GCFIndexRelatedUri extends GCFIndexUri {
	public final GeoType related_object_type;

	public GCFIndexRelatedUri(GeoType type, String id, GeoType related) {
		super(type, id);
		related_object_type = related;
	}

	@Override
	public String toURIPathString() {
		return "index/" + object_type.name() + "/" + enc(object_id) + "/" + related_object_type.name();
	}
}
