package solvedex.filemanager;

import solvedex.domod.TagValues;
import solvedex.ps.TrashFile;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.List;

import javafx.scene.control.Control;
import javafx.scene.image.ImageView;

/** A row of the Files Table, describing one raw data file.
 *
 * Getters named get_... provide calculated columns.
 */
public interface FilesTableRowWrapper {
    RawTrafficDataFilename getSrc();

    FilesTableRowWrapper_Station getStation();
    String getStationID();
    TagValues getFileTagValues();

    String getTags();
    
    /** Return the vehicle tags file.  It may or may not exist.
     */
    File getVehicleRecTagFile();
    /**
     * True only when the vehicle tags file from getVehicleRecTagFile is present.
     */
    boolean getHasVehicleTags();
    
    String getVA();
    List<TrashFile> getVersions();

    String getChannelLayout();
    String getChannelLayoutStr();
    String getCrossings();
    String getLane();

    String getDate();
    String getTime();
    Long getFileID();
    
    String getStateCode();
    String getTMASID();

    String getCounterType();

    Integer getHours();
    String getDuration();
    String getTD();
    String getTC();

    String getFE();
    String getFX();

    String getFVSrc();

    /** Optional video file reference */
    String getVideoFile();
    String getRegion();
    String getCity();

    String getZone();
    String getRoute();
    String getRoad();
    String getRoad_n();
    String getRoad_e();
    String getRoad_s();
    String getRoad_w();
    String getRFC();
    String getDescription();

    /** Get the string _between_ angle brackets of the description if present. */
    String getDescriptionInsideAngleBrackets();
    
    
    String getXx_batteryr();

    String getXx_batterym();
    String getXx_signature();

    String getRoadrouteurbanarea();
    String getRoadassetid();

    String getSerial();

    Number getSpeed();

    Number getSpeedmph();

    Character getHasCoordinate();
    String getCoordinate();
    Double getLatitude();
    Double getLongitude();
    
    /** Numeric value of the file's length(). */
    long getFileSize();

    String getGroup();
    
    String getST();
    String getSA();
    String getSU();
    String getSLTC();
    String getSLTL();
    String getSLTS();
    String getCounterID();
    String getCameraID();
    String getClientAssetID();
    String getClientLocIDNE();
    String getClientLocIDSW();
    String getClientSurveyID();
    String getSurveySequenceID();
    String getNumCounters();
    String getApprovalID();
    String getTMP();

    String getEstADT();

    Number getPrice();

    String getIvrDataCode();
    String getTsdevtype();
    String getTssurfacetype();
    Number getTssurfacewidth();
    
    /**
     * Image columns are named in the get_ style so property IDs built from column names resolve to
     * these getters.
     */
    ImageView get_dirto_motorized_date();
    ImageView get_dirto_motorized_time();
    ImageView get_motorized_time();
    ImageView get_channel_count_time();
    ImageView get_channel_count_date();
    ImageView get_channel_count_length();
    ImageView get_channel_count_wbase();
    ImageView get_detector_count2axle_wbase();
    ImageView get_dirto_trucks_date();
    ImageView get_channel_count_vclass();
    ImageView get_period_count_speed();
    ImageView get_channel_count_speed();
    ImageView get_channel_count6axle_mass();
    ImageView get_channel_count5axle_mass();
    ImageView get_aadt_time();

    /**
     * The ADT indicator control.
     * @return null when ADT not found.
     */
    Control get_control_adt();

    //see FilesColValueEnum and FilesColWidgetEnum
    /** calculate and return the current value. */
    Number get_gcfvalue_adt();
    /**
     * These names must stay in step with FilesColValueEnum.getTreeItemPropertyID, which derives
     * "_gcfvalue_" plus the lowercased constant name; renaming either side breaks the lookup.
     */
    Number get_gcfvalue_adtworkday();
    Number get_gcfvalue_adtweekend();
    Number get_gcfvalue_truckpct();
    Number get_gcfvalue_speedpercentile();
}
