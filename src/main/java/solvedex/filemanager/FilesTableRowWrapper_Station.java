/*
 * Groups the file rows of one station into a single table row. The constructor stores the first
 * file and passes it through add, which links each file back to this station and makes a
 * header-only file the default. Source, latitude and longitude come from the default file, falling
 * back to the first file for the position getters, while station ID, camera layout and coordinate
 * flag always read the first file. File size is the total over all files, and most other columns
 * answer null, false or an empty list for a station row.
 */
package solvedex.filemanager;

import solvedex.domod.TagValues;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.WKTimelessFileID;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.Control;
import javafx.scene.image.ImageView;

public class FilesTableRowWrapper_Station implements FilesTableRowWrapper {
	/**
	 * Kept in insertion order until getFiles(true) sorts it in place; the list always holds at
	 * least the file given to the constructor.
	 */
	private final ArrayList<FilesTableRowWrapper_File> files = new ArrayList<>();
	protected final FilesTableSparklinesMaker sparklinesMaker;
	protected GCFileManagerCurrentProject project;
	/**
	 * first is fixed by the constructor. defaultFile stays null until a header-only file is added,
	 * and each later header-only file replaces the earlier one.
	 */
	private FilesTableRowWrapper_File first, defaultFile;

	/**
	 * {@link FilesTableRowWrapper_Station} constructor.
	 * @param file
	 *            The first file of this station.
	 * @param slm
	 *            The sparklines file maker.
	 * @param p
	 *            The project this file belongs to.
	 */
	public FilesTableRowWrapper_Station(FilesTableRowWrapper_File file, FilesTableSparklinesMaker slm, GCFileManagerCurrentProject p) {
		first = file;
		sparklinesMaker = slm;
		project = p;
		// The first file goes through add like any other, so it also gets its parent link and can
		// become the default.
		add(file);
	}

	@Override
	public RawTrafficDataFilename getSrc() {
		// Unlike getDefaultOrFirst and the coordinate getters, this does not fall back to first,
		// so a station without a header-only file has a null source.
		return defaultFile != null ? defaultFile.getSrc() : null;
	}

	public FilesTableRowWrapper_File getFirst() {
		return first;
	}

	public FilesTableRowWrapper_File getDefaultOrFirst() {
		return defaultFile != null ? defaultFile : first;
	}

	/**
	 * Duplicates are not checked: adding the same file twice lists it twice and counts its size
	 * twice in getFileSize.
	 */
	public void add(FilesTableRowWrapper_File file) {
		// Links the file back to this station before it is stored.
		file.parent = this;
		files.add(file);

		//A header-only file contains the station header. We use it as default.
		if (file.getSrc().matches(WKTimelessFileID.headeronly))
			defaultFile = file;
	}

	@Override public FilesTableRowWrapper_Station getStation() {
		return this;
	}

	@Override public String getStationID() {
		// Always taken from the first file, upper-cased, so toString gives "Station " followed by
		// that ID.
		return first.getStationIDUpperCase();
	}
	@Override public TagValues getFileTagValues() { return null; }
	@Override public File getVehicleRecTagFile() { return null; }
	@Override public String getTags() { return null; }
	@Override public boolean getHasVehicleTags() { return false; }
	@Override public String getVA() { return null; }
	/**
	 * A new empty list on each call, so a caller that changes it does not affect this station.
	 */
	@Override public List<TrashFile> getVersions() { return new ArrayList<>(); }
	/**
	 * Only the first file's camera flag is checked; a camera on any later file does not change
	 * this column.
	 */
	@Override public String getChannelLayout() { return first.hasCamera() ? "CAMERA" : null; }
	@Override public String getChannelLayoutStr() { return null; }
	@Override public String getCrossings() { return null; }
	@Override public String getLane() { return null; }
	@Override public String getDate() { return null; }
	@Override public String getTime() { return null; }
	@Override public String getStateCode() { return null; }
	@Override public String getTMASID() { return null; }
	@Override public String getCounterType() { return null; }
	@Override public Long getFileID() { return null; }
	@Override public Integer getHours() { return null; }
	@Override public String getDuration() { return null; }
	@Override public String getTD() { return null; }
	@Override public String getTC() { return null; }
	@Override public String getFE() { return null; }
	@Override public String getFX() { return null; }
	@Override public String getFVSrc() { return null; }
	@Override public String getVideoFile() { return null; }
	
	public boolean getStationCoordinateIsSet() {
		// Reads the first file's header, not the default file's, even when a header-only file is
		// present.
		return first.header().S.SG.isSet();
	}

	@Override public Character getHasCoordinate() {
		// 'V' marks a station whose coordinate is set; otherwise the cell value is null.
		return getStationCoordinateIsSet() ? 'V' : null;
	}

	@Override public String getCoordinate() { return null; }
	/**
	 * Same choice as getDefaultOrFirst: the default file's latitude when present, else the first
	 * file's, and likewise for longitude below.
	 */
	@Override
	public Double getLatitude() { return defaultFile != null ? defaultFile.getLatitude() : first.getLatitude(); }
	
	@Override
	public Double getLongitude() { return defaultFile != null ? defaultFile.getLongitude() : first.getLongitude(); }
	
	public int getFilesCount() { return files.size(); }

	@Override public String getRegion() { return null; }
	@Override public String getCity() { return null; }
	@Override public String getZone() { return null; }
	@Override public String getRoute() { return null; }
	@Override public String getRoad() { return null; }
	@Override public String getRoad_n() { return null; }
	@Override public String getRoad_e() { return null; }
	@Override public String getRoad_s() { return null; }
	@Override public String getRoad_w() { return null; }
	@Override public String getRFC() { return null; }

	@Override public String getDescription() { return null; }
	@Override public String getDescriptionInsideAngleBrackets() { return null; }
	@Override public String getXx_batteryr() { return null; }
	@Override public String getXx_batterym() { return null; }
	@Override public String getXx_signature() { return null; }
	@Override public String getRoadrouteurbanarea() { return null; }
	@Override public String getRoadassetid() { return null; }
	@Override public String getSerial() { return null; }

	@Override public Number getSpeed() { return null; }
	@Override public Number getSpeedmph() { return null; }

	@Override public String getGroup() { return null; }

	/* Station properties */
	@Override public String getST() { return null; }
	@Override public String getSA() { return null; }
	@Override public String getSU() { return null; }
	@Override public String getSLTC() { return null; }
	@Override public String getSLTL() { return null; }
	@Override public String getSLTS() { return null; }
	@Override public String getCounterID() { return null; }
	@Override public String getCameraID() { return null; }
	@Override public String getClientAssetID() { return null; }
	@Override public String getClientLocIDNE() { return null; }
	@Override public String getClientLocIDSW() { return null; }
	@Override public String getClientSurveyID() { return null; }
	@Override public String getSurveySequenceID() { return null; }
	@Override public String getNumCounters() { return null; }
	@Override public String getTMP() { return null; }
	@Override public String getEstADT() { return null; }
	@Override public String getApprovalID() { return null; }

	/* Generic properties */

	@Override public Number getPrice() { return null; }
	@Override public String getIvrDataCode() { return null; }
	@Override public String getTsdevtype() { return null; }
	@Override public String getTssurfacetype() { return null; }
	@Override public Number getTssurfacewidth() { return null; }


	/**
	 * Sorting uses the files' natural ordering and reorders the stored list itself. The live list
	 * is returned, so later calls with false still see the sorted order and caller changes alter
	 * the station.
	 */
	public List<FilesTableRowWrapper_File> getFiles(boolean sortByDate) {
		if (sortByDate) {
			Collections.sort(files);
		}
		return files;
	}

	@Override
	public long getFileSize() {
		// Summed into a long over every file. For example, files of 1200 and 800 bytes give 2000,
		// and a file added twice is counted twice.
		long result = 0;
		for (FilesTableRowWrapper_File f : files) {
			result += f.getFileSize();
		}
		return result;
	}

	/**
	 * @return a String similar to "Station BA2950".
	 */
	@Override
	public String toString() {
		return "Station " + getStationID();
	}

	/**
	 * Every sparkline column returns null for a station row, so getImageView is never used here
	 * and no chart is queued for the station.
	 */
	@Override
	public ImageView get_motorized_time() {
		return null;
	}

	@Override
	public ImageView get_channel_count_length() {
		return null;
	}

	@Override
	public ImageView get_channel_count_wbase() {
		return null;
	}

	@Override
	public ImageView get_detector_count2axle_wbase() {
		return null;
	}

	@Override
	public ImageView get_dirto_trucks_date() {
		return null;
	}

	@Override
	public ImageView get_dirto_motorized_date() {
		return null;
	}

	@Override
	public ImageView get_dirto_motorized_time() {
		return null;
	}

	@Override
	public ImageView get_channel_count_time() {
		return null;
	}

	@Override
	public ImageView get_channel_count_date() {
		return null;
	}

	@Override
	public ImageView get_channel_count_vclass() {
		return null;
	}

	@Override
	public ImageView get_period_count_speed() {
		return null;
	}

	@Override
	public ImageView get_channel_count6axle_mass() {
		return null;
	}

	@Override
	public ImageView get_channel_count5axle_mass() {
		return null;
	}

	@Override
	public ImageView get_channel_count_speed() {
		return null;
	}

	@Override
	public ImageView get_aadt_time() {
		return null;
	}

	/**
	 * No control and no numeric value is offered for the station row; these belong to individual
	 * files.
	 */
	@Override
	public Control get_control_adt() {
		return null;
	}
	
	@Override
	public Number get_gcfvalue_adt() {
		return null;
	}
	@Override
	public Number get_gcfvalue_adtworkday() {
		return null;
	}
	@Override
	public Number get_gcfvalue_adtweekend() {
		return null;
	}
	@Override
	public Number get_gcfvalue_truckpct() {
		return null;
	}
	@Override
	public Number get_gcfvalue_speedpercentile() {
		return null;
	}
	
}
