package solvedex.gcfuri.protocol;

import solvedex.traffic.formats.GeoType;

/**
 * An address of a GeoJSON index of objects: index/TYPE[/ID[/RELATEDTYPE]].
 */
public abstract class GCFIndexUri extends GCFUri {

	protected GCFIndexUri(GeoType type, String id) {
		super(type, id);
	}

	@Override
	public GCFUriFileTypeEnum getFileType() { return GCFUriFileTypeEnum.geo; }
}
