/*
 * Pairs one GeoJSON feature from the station-photo listing with its chosen image entry and, after
 * the download, the download response. This lets the downloaded JPG be imported later with a
 * header built from the feature's location and properties. The content field must be set before
 * bytes or toHeader is called, and response must be set before getFile or getTempDir.
 */
package solvedex.filemanager.newproject.crmsurveydata;

import com.vaultagemedia.io.json.GeoJSONFeature;

import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.StationLabelElementField;

import java.io.File;

public class ImportedImageFile {
	final GeoJSONFeature feature;
	/**
	 * The caller sets this to the newest image entry found for this feature's station; it stays
	 * null when the station has none.
	 */
	ContentDataFile content;
	SupplyChainResponse response;

	public ImportedImageFile(GeoJSONFeature feature) {
		this.feature = feature;
	}

	public long bytes() {
		// A missing file length counts as zero, so it adds nothing to the download size total.
		return content.file_length != null ? content.file_length.longValue()
				: 0;
	}

	public File getFile() {
		return response.resultFile;
	}

	public File getTempDir() {
		return getFile().getParentFile();
	}

	public RawTrafficDataHeader toHeader() {
		RawTrafficDataHeader result = new RawTrafficDataHeader();
		// The center comes back as longitude then latitude, so index 1 is passed as latitude and
		// index 0 as longitude.
		double[] longLat = feature.getCenter().toLngLat();
		result.S.SG.point.setLatLng(longLat[1], longLat[0]);
		result.S.SI.set(content.geo_id);
		result.S.SL.addStationLabel(StationLabelElementField.regionname,
				feature.properties.getString("primaryregion"));
		result.S.SL.addStationLabel(StationLabelElementField.pathname,
				feature.properties.getString("road"));
		return result;
	}

}
