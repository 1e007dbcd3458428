/*
 * Stores and reads a location and time for each image of an image set as a properties file named
 * after the image in a "_meta" subfolder. apply resolves that file and returns null when it does
 * not exist. getCoordinate parses the file into a LatLongCoordinateInTime, and setCoordinate
 * merges new values into it, creating the file if needed. asCoordinateGetter wraps getCoordinate
 * as a plain Function that turns any failure into null.
 */
package solvedex.filemanager.imagesequencing;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.LatLongCoordinateInTime;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.function.Function;

public class MetaFileGetter implements Function<String, File> {
	//for accessing meta-data for an image set
	private final File metaDir;
	
	public MetaFileGetter(File imgSetDir) {
		metaDir = new File(imgSetDir, "_meta");
		// mkdir creates only the last folder level and its result is ignored, so the image set
		// directory must already exist for "_meta" to be made.
		metaDir.mkdir();
	}
	
	public File apply(String fileName) {
		File file = new File(metaDir, fileName + ".properties");
		if ( !file.exists() ) return null;
		return file;
	}
	
	/**
	 * Returns null when no metadata file exists. Latitude and longitude must both be present and
	 * numeric, or Double.parseDouble throws. Time and direction are optional and stay at their
	 * defaults when absent.
	 */
	public LatLongCoordinateInTime getCoordinate(String fileName) throws IOException {
		final File meta = apply(fileName);
		if (meta == null) return null;
		final Properties props = CopyUtils.loadProperties(meta);
		LatLongCoordinateInTime result = new LatLongCoordinateInTime();
		result.setLatLng(
			Double.parseDouble(props.getProperty("latitude")), 
			Double.parseDouble(props.getProperty("longitude"))
		);
		String dateTimeStr = props.getProperty("time");
		if (dateTimeStr != null) {
			result.dateTime = Long.parseLong(dateTimeStr);
		}
		final String directionStr = props.getProperty("direction");
		if (directionStr != null) {
			result.direction = Double.parseDouble(directionStr);
		}
		return result;
	}
	
	/**
	 * Existing properties are loaded first, so keys other than the four written here survive. A
	 * time or direction of zero is not written, so a value stored earlier under that key is kept.
	 */
	public void setCoordinate(String fileName, LatLongCoordinateInTime latlng) throws IOException {
		File meta = new File(metaDir, fileName + ".properties");
		Properties props = new Properties();
		if (meta.exists()) {
			props = CopyUtils.loadProperties(meta);
		}
		props.setProperty("latitude", Double.toString(latlng.getLatitude()));
		props.setProperty("longitude", Double.toString(latlng.getLongitude()));
		if (latlng.getTime() != 0) {
			props.setProperty("time", Long.toString(latlng.getTime()));
		}
		if (latlng.direction != 0) {
			props.setProperty("direction", Double.toString(latlng.direction));
		}
		CopyUtils.storeProperties(props, meta, null);
	}

	public Function<String, LatLongCoordinateInTime> asCoordinateGetter() {
		return new CoordinateGetterImpl(this);
	}

	static class CoordinateGetterImpl implements Function<String, LatLongCoordinateInTime> {
		private final MetaFileGetter parent;
		
		public CoordinateGetterImpl(MetaFileGetter parent) {
			this.parent = parent;
		}

		/**
		 * Any exception, including a missing latitude or a malformed number, becomes null, so
		 * callers cannot tell an absent file from an unreadable one.
		 */
		public LatLongCoordinateInTime apply(String fileName) {
			try {
				return parent.getCoordinate(fileName);
			} catch (Exception e) {
				return null;
			}
		}
		
	}
}
