package solvedex.filemanager;

import solvedex.domod.AsciiIcons;
import solvedex.domod.DelimitedFieldAppender;
import solvedex.domod.SolveDexProjectVideoFile;
import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.ResourceMessages;
import solvedex.domod.TimeframeFormatter;
import solvedex.filemanager.sparklines.WKSparklines;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;

import java.io.File;
import java.util.List;

import javafx.scene.control.Control;
import javafx.scene.image.ImageView;

/**
 * Table row for one traffic data file in the file manager. Most column getters read one header
 * field through a FilesCol entry. Sparkline getters go through the owning station's
 * sparklinesMaker. Computed values go through FilesColValueEnum with the current project. Rows
 * order by start time through compareTo.
 */
public class FilesTableRowWrapper_File extends RawTrafficDataPlusFilenameAndTags implements FilesTableRowWrapper, Comparable<FilesTableRowWrapper_File> {

	/**
	 * Owning station row, which supplies the project and the sparkline maker. Getters that have no
	 * null check of their own need it to be set before they are called.
	 */
	protected FilesTableRowWrapper_Station parent;
	/**
	 * Video attached through setImg; it stays null until set, since no constructor assigns it.
	 */
	private SolveDexProjectVideoFile img;

	/**
	 * @return project
	 */
	public GCFileManagerCurrentProject getCurrentProject() {
		// Reaches the project through the station, so parent must be non-null here.
		return parent.project;
	}

	private UnitsUsed getUnits() {
		// A fresh metric default is made on each call, so every FilesColValueEnum value below is
		// requested in metric units.
		return UnitsUsed.SystemOfUnits.metric.createDefault();
	}

	@Override
	public RawTrafficDataFilename getSrc() {
		// The parsed file name object held by the superclass, which the date, time and ID getters
		// also read.
		return super.fileName;
	}

	@Override
	public FilesTableRowWrapper_Station getStation() {
		return parent;
	}

	/**
	 * @return whether this file is the only file in its station.
	 */
	public boolean isOnlyFileInStation() {
		// A file with no station reports false here instead of throwing.
		if (parent == null) {
			return false;
		}
		// True only for a count of exactly one; for example, 0 or 2 files both give false.
		return parent.getFilesCount() == 1;
	}

	protected FilesTableRowWrapper_File() {
		// The cast picks the File constructor of the superclass rather than the copying one used
		// below.
		super((File) null);
	}

	protected FilesTableRowWrapper_File(RawTrafficDataPlusFilenameAndTags file) {
		super(file);
	}

	public String getStationIDUpperCase() {
		// Uses the station ID parsed from the file name, not the icon text built by getStationID.
		return fileName.getStationID().toUpperCase();
	}

	/**
	 * @return descriptions of the GPS and video icons that apply to this file, or <code>null</code>
	 *         if none apply
	 */
	@Override
	public String getStationID() {
		// Space-delimited: when both a GPS location and a video file apply, the result is the two
		// icon descriptions joined by a single space.
		DelimitedFieldAppender result = new DelimitedFieldAppender(' ');
		if (this.header().S.SG.isSet()) {
			result.append(AsciiIcons.process.gpslocated.getDescription());
		}
		// Any non-null text in the video file column counts as having video.
		if (FilesCol.videoFile.getText(header(), RESOURCES_FIXME()) != null) {
			result.append(AsciiIcons.asset.videocamera.getDescription());
		}
		// When nothing was appended, the result is null rather than an empty string.
		return result.length() > 0 ? result.toString() : null;
	}

	/** @return String or null (if no tags attached) */
	@Override
	public String getTags() {
		// An empty tag set gives null; otherwise the tag values are rendered by their own toString
		// with '.' passed in.
		if (getFileTagValues().size() == 0) {
			return null;
		}
		return getFileTagValues().toString('.');
	}

	@Override
	public String getVA() {
		// Like most column getters here, this looks up one FilesCol column in the parsed header
		// and returns its text.
		return FilesCol.vA.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public List<TrashFile> getVersions() {
		// Looks up trashed versions of this file name in the current project's counts, so parent
		// must be set.
		return getCurrentProject().counts().getTrashVersions(fileName);
	}

	@Override
	public String getChannelLayout() {
		return FilesCol.channelLayout.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getChannelLayoutStr() {
		return FilesCol.channelLayoutStr.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getCrossings() {
		return FilesCol.crossings.getText(header(), RESOURCES_FIXME());
	}

	private ResourceMessages RESOURCES_FIXME() {
		// Always null, so every FilesCol getText or getNumber call in this class receives a null
		// ResourceMessages.
		return null;
	}

	@Override
	public String getLane() {
		return FilesCol.lane.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getDate() {
		// When the file name carries no timestamp, the date comes from the header's date column
		// instead of the name.
		if (fileName.isTimeless()) {
			return FilesCol.date.getText(header(), RESOURCES_FIXME());
		} else {
			// Builds the ISO date from the year, month and day parsed out of the file name.
			return TimeframeFormatter.toISODate(fileName.getYear(), fileName.getMonth(),
					fileName.getDate());
		}
	}

	@Override
	public String getTime() {
		// For timeless files this also returns the date column text, the same value getDate gives.
		if (fileName.isTimeless()) {
			return FilesCol.date.getText(header(), RESOURCES_FIXME());
		} else {
			return TimeframeFormatter.toHHMM(fileName);
		}
	}

	/**
	 * Sort key for compareTo: the epoch milliseconds of the start date taken from the name, or the
	 * numeric date column for timeless files. Timed and timeless files are compared by these raw
	 * longs.
	 */
	private long dateIndex() {
		if (fileName.isTimeless()) {
			// longValue() requires getNumber to return a non-null Number for the date column.
			return FilesCol.date.getNumber(header(), RESOURCES_FIXME()).longValue();
		} else {
			return fileName.getStartDate().getTimeInMillis();
		}
	}

	@Override
	public Long getFileID() {
		return fileName.fileID;
	}

	@Override
	public String getStateCode() {
		return FilesCol.stateCode.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getTMASID() {
		return FilesCol.tMASID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getCounterType() {
		return FilesCol.counterType.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public Integer getHours() {
		// intValue() requires a non-null Number from the hours column.
		return FilesCol.hours.getNumber(header(), RESOURCES_FIXME()).intValue();
	}

	@Override
	public String getDuration() {
		return FilesCol.duration.getText(header(), RESOURCES_FIXME());
	}

	/** @return tally duration id, with " + V" appended (or just "V") when vehicles are recorded */
	@Override
	public String getTD() {
		// Combines the tally duration with vehicle recording. With TD off and vehicles recorded,
		// the result is "V". With a tally id X and vehicles recorded, it is "X + V". Without
		// vehicle recording, it is the id alone, even when TD is off.
		if (header().VV.isRecording()) {
			if (header().T.TD == TallyDurationEnum.off) {
				return "V";
			} else {
				return header().T.TD.getId() + " + V";
			}
		} else {
			return header().T.TD.getId();
		}
	}

	@Override
	public String getTC() {
		return FilesCol.tC.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getFE() {
		return FilesCol.fE.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getFX() {
		return FilesCol.fX.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getFVSrc() {
		return FilesCol.fVSrc.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getVideoFile() {
		return FilesCol.videoFile.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRegion() {
		return FilesCol.region.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getCity() {
		return FilesCol.city.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getZone() {
		return FilesCol.zone.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoute() {
		return FilesCol.route.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoad() {
		return FilesCol.road.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoad_n() {
		return FilesCol.road_n.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoad_e() {
		return FilesCol.road_e.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoad_s() {
		return FilesCol.road_s.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoad_w() {
		return FilesCol.road_w.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRFC() {
		return FilesCol.rFC.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getDescription() {
		return FilesCol.description.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getDescriptionInsideAngleBrackets() {
		return FilesCol.descriptionInsideAngleBrackets.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getXx_batteryr() {
		return FilesCol.xx_batteryr.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getXx_batterym() {
		return FilesCol.xx_batterym.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getXx_signature() {
		return FilesCol.xx_signature.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoadrouteurbanarea() {
		return FilesCol.roadrouteurbanarea.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getRoadassetid() {
		return FilesCol.roadassetid.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSerial() {
		return FilesCol.serial.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public Number getSpeed() {
		return FilesCol.speed.getNumber(header(), RESOURCES_FIXME());
	}

	@Override
	public Number getSpeedmph() {
		return FilesCol.speedmph.getNumber(header(), RESOURCES_FIXME());
	}

	@Override
	public String getGroup() {
		return FilesCol.group.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getST() {
		return FilesCol.sT.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSA() {
		return FilesCol.sA.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSU() {
		return FilesCol.sU.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSLTC() {
		return FilesCol.sLTC.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSLTL() {
		return FilesCol.sLTL.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSLTS() {
		return FilesCol.sLTS.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getCounterID() {
		return FilesCol.counterID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getCameraID() {
		return FilesCol.cameraID.getText(header(), RESOURCES_FIXME());
	}

	public boolean getStationCoordinateIsSet() {
		// True when the station GPS field in the header is set; getStationID and getHasCoordinate
		// both rely on the same check.
		return header().S.SG.isSet();
	}

	@Override
	public Character getHasCoordinate() {
		// 'V' when coordinates are set, null otherwise.
		return getStationCoordinateIsSet() ? 'V' : null;
	}

	@Override
	public String getCoordinate() {
		return FilesCol.coordinate.getText(header(), RESOURCES_FIXME());
	}

	public boolean hasWeights() {
		// Weights count as present if either per-vehicle mass or per-axle mass is among the
		// recorded fields.
		return header().VV.contains(VehicleFieldsEnum.mass) || header().VA.contains(AxleFieldsEnum.amass);
	}

	@Override
	public Double getLatitude() {
		// Read from the station GPS point whether or not getStationCoordinateIsSet is true.
		return this.header().S.SG.point.getLatitude();
	}

	@Override
	public Double getLongitude() {
		return this.header().S.SG.point.getLongitude();
	}

	@Override
	public String getClientAssetID() {
		return FilesCol.clientAssetID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getClientLocIDNE() {
		return FilesCol.clientLocIDNE.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getClientLocIDSW() {
		return FilesCol.clientLocIDSW.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getClientSurveyID() {
		return FilesCol.clientSurveyID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getSurveySequenceID() {
		return FilesCol.surveySequenceID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getNumCounters() {
		return FilesCol.numCounters.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getApprovalID() {
		return FilesCol.approvalID.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getTMP() {
		return FilesCol.tMP.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getEstADT() {
		return FilesCol.estADT.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public Number getPrice() {
		return FilesCol.price.getNumber(header(), RESOURCES_FIXME());
	}

	@Override
	public String getIvrDataCode() {
		return FilesCol.ivrDataCode.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getTsdevtype() {
		return FilesCol.tsdevtype.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public String getTssurfacetype() {
		return FilesCol.tssurfacetype.getText(header(), RESOURCES_FIXME());
	}

	@Override
	public Number getTssurfacewidth() {
		return FilesCol.tssurfacewidth.getNumber(header(), RESOURCES_FIXME());
	}

	public boolean hasCamera() {
		// Delegates to the annotate controller's facing value, passing the station section of the
		// header.
		return GCFileManagerAnnotateFileController.facing.hasCamera(header().S);
	}

	protected void setImg(SolveDexProjectVideoFile video) {
		this.img = video;
	}

	public SolveDexProjectVideoFile getImg() {
		return this.img;
	}

	@Override
	public ImageView get_dirto_motorized_date() {
		// Each sparkline getter asks the station's shared sparklinesMaker for an image of this
		// file and one WKSparklines kind. Among these sparkline getters, only
		// get_channel_count_vclass checks for a missing station first.
		return parent.sparklinesMaker.getImageView(this, WKSparklines.dirto_motorized_date);
	}

	@Override
	public ImageView get_motorized_time() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.motorized_time);
	}

	@Override
	public ImageView get_dirto_motorized_time() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.dirto_motorized_time);
	}

	@Override
	public ImageView get_channel_count_time() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_time);
	}

	@Override
	public ImageView get_channel_count_date() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_date);
	}

	@Override
	public ImageView get_channel_count_length() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_length);
	}

	@Override
	public ImageView get_channel_count_wbase() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_wbase);
	}

	@Override
	public ImageView get_detector_count2axle_wbase() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.detector_count2axle_wbase);
	}

	@Override
	public ImageView get_dirto_trucks_date() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.dirto_trucks_date);
	}

	@Override
	public ImageView get_channel_count_vclass() {
		// With no station, returns null instead of dereferencing parent.
		if (parent == null) {
			return null;
		}
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_vclass);
	}

	@Override
	public ImageView get_period_count_speed() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.period_count_speed);
	}

	@Override
	public ImageView get_channel_count_speed() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count_speed);
	}

	@Override
	public ImageView get_channel_count6axle_mass() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count6axle_mass);
	}

	@Override
	public ImageView get_channel_count5axle_mass() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.channel_count5axle_mass);
	}

	@Override
	public ImageView get_aadt_time() {
		return parent.sparklinesMaker.getImageView(this, WKSparklines.aadt_time);
	}

	@Override
	public Control get_control_adt() {
		// Creates a new control from the ADT widget definition on every call.
		return FilesColWidgetEnum.adt.newControl(this);
	}

	@Override
	public Number get_gcfvalue_adt() {
		// Without a station there is no project to compute against, so the result is null.
		if (parent == null) {
			return null;
		}
		// Computed in metric units from getUnits; a null result passes through as null.
		Number result = FilesColValueEnum.ADT.getValue(getCurrentProject(), this, getUnits());
		if (result == null) {
			return null;
		}
		// Narrowed with longValue(), which for a Double such as 1234.7 gives 1234.
		return result.longValue();
	}

	@Override
	public Number get_gcfvalue_adtworkday() {
		if (parent == null) {
			return null;
		}
		// Same path as ADT, but for working days, and also narrowed to a long.
		Number result = FilesColValueEnum.ADTWORKDAY.getValue(getCurrentProject(), this, getUnits());
		if (result == null) {
			return null;
		}
		return result.longValue();
	}

	@Override
	public Number get_gcfvalue_adtweekend() {
		if (parent == null) {
			return null;
		}
		// Same path as ADT, but for weekends, and also narrowed to a long.
		Number result = FilesColValueEnum.ADTWEEKEND.getValue(getCurrentProject(), this, getUnits());
		if (result == null) {
			return null;
		}
		return result.longValue();
	}

	@Override
	public Number get_gcfvalue_truckpct() {
		if (parent == null) {
			return null;
		}
		// Unlike the ADT values, the truck percentage is returned as computed, without narrowing
		// to a long.
		return FilesColValueEnum.TRUCKPCT.getValue(getCurrentProject(), this, getUnits());
	}

	@Override
	public Number get_gcfvalue_speedpercentile() {
		if (parent == null) {
			return null;
		}
		// Returned as computed, with no narrowing.
		return FilesColValueEnum.SPEEDPERCENTILE.getValue(getCurrentProject(), this, getUnits());
	}

	@Override
	public long getFileSize() {
		// fileSize is a field inherited from the superclass.
		return this.fileSize;
	}

	@Override
	public String toString() {
		// The prefix "File " followed by the file name's own toString.
		return "File " + super.fileName.toString();
	}

	/**
	 * Orders files by their start time (or by the date column value for timeless files).
	 */
	@Override
	public int compareTo(FilesTableRowWrapper_File other) {
		// Ascending by dateIndex; for example, a file starting at 08:00 sorts before one starting
		// at 09:00 on the same day. Long.compare avoids the overflow that subtracting two
		// millisecond values could cause.
		return Long.compare(this.dateIndex(), other.dateIndex());
	}
}
