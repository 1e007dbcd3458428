package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/** One object and the periods its counts cover: index/TYPE/ID */
public class GCFIndexCoverageUri extends GCFIndexUri {

	public GCFIndexCoverageUri(GeoType type, String id) {
		super(type, id);
	}

	@Override
	public String toURIPathString() {
		return "index/" + object_type.name() + "/" + enc(object_id);
	}
}
