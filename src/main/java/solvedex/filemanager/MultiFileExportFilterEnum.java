/*
 * Turns a filter name and a user-typed string into a Predicate over raw traffic files with their
 * filename and tags, for filtering a list of files before export. Each constant overrides create
 * to build its own predicate. Some constants wrap the value in a FilesColFilter on a FilesCol
 * column. Others build a selector operand and hand it the value through set. The date constants
 * first normalize the date to eight digits with getCorrected8DigitDate. The optional titleID and
 * examples passed to each constant decide which text getPrompt and getDescription return for the
 * input field.
 */
package solvedex.filemanager;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.domod.ResourceMessages;
import solvedex.gcfreader.Detections2VehiclesHelper;
import solvedex.gcfselectors.CityStartsWithOperand;
import solvedex.gcfselectors.DescriptionContainsOperand;
import solvedex.gcfselectors.DirnTypeOperand;
import solvedex.gcfselectors.FEOperand;
import solvedex.gcfselectors.FileDateOperand;
import solvedex.gcfselectors.FileIDAtLeastOperand;
import solvedex.gcfselectors.FileIDOperand;
import solvedex.gcfselectors.FileSrcOperand;
import solvedex.gcfselectors.FileYearOperand;
import solvedex.gcfselectors.HasCoordinateOperand;
import solvedex.gcfselectors.HasFEOperand;
import solvedex.gcfselectors.HasRegionOperand;
import solvedex.gcfselectors.HasSpeedOperand;
import solvedex.gcfselectors.HasVehiclesOperand;
import solvedex.gcfselectors.HasVideoOperand;
import solvedex.gcfselectors.RegionStartsWithOperand;
import solvedex.gcfselectors.SEcounteridOperand;
import solvedex.gcfselectors.SIAtLeastOperand;
import solvedex.gcfselectors.SILengthOperand;
import solvedex.gcfselectors.SIStartingOperand;
import solvedex.gcfselectors.SR_StartOperand;
import solvedex.gcfselectors.STOperand;
import solvedex.gcfselectors.SurveySequenceDateOperand;
import solvedex.gcfselectors.TDOperand;
import solvedex.gcfselectors.TRDurationOperand;
import solvedex.gcfselectors.TagsOperand;

import java.util.function.Predicate;

/**
 * Abstraction for filtering a list of raw files
 */
public enum MultiFileExportFilterEnum {
    /**
     * The group, region, city, speed and stationID constants wrap the raw value in a
     * FilesColFilter on the matching FilesCol column, with null for the resource messages; the
     * other constants configure a selector operand instead.
     */
    group ("common.group", null) { 
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            ResourceMessages RESOURCES_FIXME = null;
            return new FilesColFilter(FilesCol.group, value, RESOURCES_FIXME);
        }
    },
    region("common.region", null) {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            ResourceMessages RESOURCES_FIXME = null;
            return new FilesColFilter(FilesCol.region, value, RESOURCES_FIXME);
        }
    },
    regionStarting{
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            RegionStartsWithOperand result = new RegionStartsWithOperand();
            result.set(value);
            return result;
        }
    },
    FE {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            FEOperand result = new FEOperand();
            result.set(value);
            return result;
        }
    },
    hasFE {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            // The operand flag is true here and in videoFile, while noregion, noSpeed and
            // nocoordinate construct their operands with false.
            HasFEOperand result = new HasFEOperand(true);
            result.set(value);
            return result;
        }
    },
    noregion {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            HasRegionOperand result = new HasRegionOperand(false);
            result.set(value);
            return result;
        }
    },
    city("common.city", null) {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            ResourceMessages RESOURCES_FIXME = null;
            return new FilesColFilter(FilesCol.city, value, RESOURCES_FIXME);
        }
    },
    cityStarting{
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            CityStartsWithOperand result = new CityStartsWithOperand();
            result.set(value);
            return result;
        }
    },
    descriptionContains{
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            DescriptionContainsOperand result = new DescriptionContainsOperand();
            result.set(value);
            return result;
        }
    },
    speed("common.speed", null) {  
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            ResourceMessages RESOURCES_FIXME = null;
            return new FilesColFilter(FilesCol.speed, value, RESOURCES_FIXME);
        }
    },    
    noSpeed {  
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            HasSpeedOperand result = new HasSpeedOperand(false);
            result.set(value);
            return result;
        }
    },
    /**
     * With a null titleID and a non-null examples string, getPrompt shows the examples text and
     * getDescription falls back to the key ExportFilterEnum.durationAtLeast.
     */
    durationAtLeast(null, "Enter number of hours") {
        @Override 
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            TRDurationOperand result = new TRDurationOperand();
            result.set(value);
            return result;
        }
    },
    fileid(null, "0, 1, 13 etc") {
        @Override 
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            FileIDOperand result = new FileIDOperand();
            result.set(value);
            return result;
        }
    },
    fileidAtLeast(null, "100, 1000, etc") {
        @Override 
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            FileIDAtLeastOperand result = new FileIDAtLeastOperand();
            result.set(value);
            return result;
        }
    },
    /**
     * The date is normalized before it reaches the operand, so input whose length is neither 8 nor
     * 10 reaches set as null.
     */
    filedate(null, "yyyyMMdd") {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String dateValue) throws Exception {
            FileDateOperand result = new FileDateOperand();
            result.set(getCorrected8DigitDate(dateValue));
            return result;
        }
    },
    /**
     * This constant has both a title key and examples, so getPrompt returns "yyyy" while
     * getDescription reads the common.time.year message.
     */
    fileyear("common.time.year", "yyyy") {   
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String yearValue) throws Exception {
            FileYearOperand result = new FileYearOperand();
            result.set(yearValue);
            return result;
        }
    },    
    /**
     * No constructor arguments means both titleID and examples are null, so the prompt and
     * description both come from the key ExportFilterEnum.filesrc.
     */
    filesrc { 
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            FileSrcOperand result = new FileSrcOperand();
            result.set(value);
            return result;
        }
    },
    TD("common.TD.long", "15, 60, etc") { //time division
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            TDOperand result = new TDOperand();
            result.set(value);
            return result;
        }
    },    
    surveystartdate(null, "yyyyMMdd or yyyy/MM/dd or yyyy-MM-dd") {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            SR_StartOperand result = new SR_StartOperand();
            result.set(getCorrected8DigitDate(value));
            return result;
        }
    },
    /**
     * Unlike filedate and surveystartdate, the normalized date is passed to the operand's
     * constructor rather than to set.
     */
    sequenceDate(null, "yyyyMMdd or yyyy/MM/dd or yyyy-MM-dd") {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String dateValue) throws Exception {
            return new SurveySequenceDateOperand(getCorrected8DigitDate(dateValue));
        }
    },    
    stationID {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            ResourceMessages RESOURCES_FIXME = null;
            return new FilesColFilter(FilesCol.stationID, value, RESOURCES_FIXME);
        }
    },    
    stationIDStarting{
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            SIStartingOperand result = new SIStartingOperand();
            result.set(value);
            return result;
        }
    },
    stationIDLength(null, "3, 4, 5 etc") {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            SILengthOperand result = new SILengthOperand();
            result.set(value);
            return result;
        }
    },
    stationIDAtLeast(null, "100, 200, 5000 etc") {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            SIAtLeastOperand result = new SIAtLeastOperand();
            result.set(value);
            return result;
        }
    },
    tags {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            TagsOperand result = new TagsOperand();
            result.set(value);
            return result;
        }
    },
    numDirections(null, "1, 2, 3 etc") { 
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            DirnTypeOperand result = new DirnTypeOperand();
            result.set(value);
            return result;
        }
    },
    fieldTech {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            STOperand result = new STOperand();
            result.set(value);
            return result;
        }
    },
    counterID {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            SEcounteridOperand result = new SEcounteridOperand();
            result.set(value);
            return result;
        }
    },
    nocoordinate {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            HasCoordinateOperand result = new HasCoordinateOperand(false);
            result.set(value);
            return result;
        }
    },
    videoFile {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            HasVideoOperand result = new HasVideoOperand(true);
            result.set(value);
            return result;
        }
    },
    detectorFile {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            // An empty string keeps the default of true. Boolean.valueOf gives true only for
            // "true" in any letter case, so "yes" or "1" yields false. A null value throws inside
            // the try, is caught, and also leaves true.
            boolean returnResult = true;
            try {
                if (value.length() > 0) returnResult = Boolean.valueOf(value);
            } catch (Exception e) {

            }
            return Detections2VehiclesHelper.newFilter(returnResult);
        }
    },
    vehicleFile {
        @Override
        public Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception {
            // The value is parsed the same way as in detectorFile: empty or null gives true, and
            // only "true" in any case gives true otherwise.
            boolean returnResult = true;
            try {
                if (value.length() > 0) returnResult = Boolean.valueOf(value);
            } catch (Exception e) {

            }
            return new HasVehiclesOperand(returnResult);
        }
    },
    ;

    /**
     * For example, "common.TD.short" or "ExportFilterEnum.TDDuration".
     */
    private final String titleID;
    /**
     * Sample input text that getPrompt returns in place of the description whenever it is
     * non-null.
     */
    private final String examples;
    
    /**
     * Eight characters pass through unchanged. Ten characters keep positions 0-3, 5-6 and 8-9 and
     * drop whatever sits at positions 4 and 7, so "yyyy-MM-dd" and "yyyy/MM/dd" both become
     * "yyyyMMdd". Any other length returns null, and a null argument throws NullPointerException.
     */
    protected String getCorrected8DigitDate(String dateValue) {
        if (dateValue.length() == 8) return dateValue;
        return (dateValue.length() == 10) ? 
            dateValue.substring(0,4) + dateValue.substring(5, 7) + dateValue.substring(8,10):
        null;
    }
    /**
     * Constants declared without arguments get null titleID and examples, so their text comes from
     * the ExportFilterEnum.<name> resource key.
     */
    MultiFileExportFilterEnum(){
        this(null, null);
    }
    MultiFileExportFilterEnum(String titleID, String examples){
        this.titleID = titleID;
        this.examples = examples;
    }
    
    
    /**
     * Every constant overrides this. Whatever the operand's set or constructor throws on bad input
     * propagates to the caller.
     */
    public abstract Predicate<RawTrafficDataPlusFilenameAndTags> create(String value) throws Exception;

    /**
     * Example text takes priority. For instance, TD returns "15, 60, etc" even though it has a
     * title key.
     */
    public String getPrompt(ResourceMessages resources) {
        if (examples != null) {
            return examples;
        }
        return getDescription(resources);
    }
    /**
     * Uses titleID as the resource key when present, otherwise builds one from the constant name.
     * For example, noSpeed looks up "ExportFilterEnum.noSpeed". The resources argument must be
     * non-null on both paths.
     */
    public String getDescription(ResourceMessages resources) {
        if (titleID != null) {
            return resources.getResourceMessage(titleID);
        }
        return resources.getResourceMessage("ExportFilterEnum." + name());
    }
    /**
     * Returns the bare constant name, so lists that render the enum show identifiers such as
     * fileidAtLeast rather than the localized description.
     */
    @Override
    public String toString() {
        return name();
    }    
}
