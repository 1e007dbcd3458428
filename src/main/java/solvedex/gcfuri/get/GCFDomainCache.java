package solvedex.gcfuri.get;

import solvedex.gcfuri.protocol.GCFUri;

import java.io.File;

/**
 * The local copies of what was fetched from one domain; each address is kept in the directory
 * of its path.
 */
public class GCFDomainCache {
	public static final String GEO_FILE = "indexgeo.geojson", GCF_FILE = "data.txt";

	private final File dir;

	public GCFDomainCache(File dir) {
		this.dir = dir;
	}

	public File getDir() {
		return dir;
	}

	public File getPathDir(GCFUri uri) {
		return new File(dir, uri.toURIPathString());
	}

	/** where the GeoJSON of an index address is kept */
	public File getGeoFile(GCFUri uri) {
		return new File(getPathDir(uri), GEO_FILE);
	}

	/** where the count data of an address is kept */
	public File getGCFFile(GCFUri uri) {
		return new File(getPathDir(uri), GCF_FILE);
	}

	public File getFile(GCFUri uri) {
		switch (uri.getFileType()) {
		case geo: return getGeoFile(uri);
		default: return getGCFFile(uri);
		}
	}

	@Override
	public String toString() {
		return dir.getAbsolutePath();
	}
}
