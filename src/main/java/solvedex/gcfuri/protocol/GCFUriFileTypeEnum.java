package solvedex.gcfuri.protocol;

/**
 * What a gcf:// address returns: count data (the text count format) or a GeoJSON index.
 */
public enum GCFUriFileTypeEnum {
	gcf(".txt"), geo(".geojson");

	public final String extension;

	GCFUriFileTypeEnum(String ext) {
		extension = ext;
	}
}
