/*
 * Holds the settings for turning raw detector events into vehicle records: classifier choice,
 * station ID, detector spacing, per-direction timing, QC spacing, trim or timeframe window,
 * hour-of-day filter and a file comment block. Callers fill the public fields or setters, then
 * read them through getters, createFilter, getDirectionAnalysisType and toOutputGCFilename. The
 * two direction objects AB and BA together decide which analysis mode applies.
 * ConversionOptionsDescriptionField writes its data into a bracketed comment string and can read
 * the same format back. clone builds a fresh instance and copies state into its final sub-objects
 * rather than replacing them.
 */
package com.wellalin.trafficsensors2;

import solvedex.domod.TimeframeFilter;
import solvedex.domod.TimeframeFormatter;
import solvedex.gcfreader.TrimBoundaryFactory;
import solvedex.traffic.classification.VehicleSeparationDistances;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.StationID;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.util.List;
import java.util.function.LongPredicate;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The sub-objects are created once in the constructor and are final, so copies and updates go
 * through their own copy or set methods.
 */
public class DetectionToVehicleAlgorithmConversionOptions {
    
    public DetectionToVehicleAlgorithmConversionOptions(){
        classifier = new VehicleClassifierInfo();
        stationID = new StationID();
        comment = new ConversionOptionsDescriptionField();
        trimInformation = new TrimInfoWithTimeFrames();
    }
        
    /**
     * Pairs a classification system name with the classifier that implements it, plus the car
     * wheelbase limits that go with it.
     */
    public static class VehicleClassifierInfo {
        private WKClassificationSystemName  classID = null;
        private ObservationClassifier vehicleClassifier ;

        public WKClassificationSystemName classID() {
            return classID;
        }

        public void copyFrom(VehicleClassifierInfo classifier) {
            classID = classifier.classID;
            vehicleClassifier = classifier.vehicleClassifier;
        }
    
        /**
         * Both getters read classID, which stays null until set or copyFrom supplies one.
         */
        public String getName(){
            return classID.getName();
        }
        public String getID(){
            return classID.name();
        }
        /**
         * Default car wheelbase values in metres, kept until set receives a classifier that also
         * provides separation distances.
         */
        private double carCommonDistanceM = 2.8;
        public double getCarCommonWheelbaseM(){ return carCommonDistanceM; }
        private double carMaxDistanceM = 3.2;
        public double getCarMaxWheelbaseM(){ return carMaxDistanceM; }
        
        /**
         * Rejects a null classifier. If the classifier also implements VehicleSeparationDistances,
         * its wheelbase limits replace the defaults; otherwise the previous values remain.
         */
        public void set(WKClassificationSystemName c, ObservationClassifier v){
            if(v == null){
                throw new RuntimeException("ObservationClassifier cannot be null for " + c);
            }
            this.classID = c;
            this.vehicleClassifier = v;
            if(v instanceof VehicleSeparationDistances){
                carMaxDistanceM = ((VehicleSeparationDistances) v).getCarMaxWheelbaseM();
                carCommonDistanceM = ((VehicleSeparationDistances) v).getCarCommonWheelbaseM();
            }
        }
        public ObservationClassifier vehicleClassifier(){
            return vehicleClassifier;
        }
    }
    public final VehicleClassifierInfo classifier;
    public final StationID stationID;
    public String getStationID(String defaultValue){ return stationID.isSet() ? stationID.getValue() : defaultValue; }
    
    /**
     * Accepts or rejects a timestamp by its hour of day, using a 24-slot table filled by set.
     */
    public static class FilterHourOfDay implements LongPredicate{
        private int startHour;
        public int getStartHour(){ return startHour; }
        private int duration=0;
        public int getDuration(){ return duration; }
        private final boolean[] canuse = new boolean[24];
        public void reset(){
            duration=0;
            startHour = 0;
            for(int h=0; h<canuse.length; h++){
                canuse[h]=false;
            }
        }
        /**
         * Clears the table first, clamps start above 23 to 0 and duration above 24 to 24, then
         * marks duration consecutive hours and wraps past midnight. Example: start 22 and duration
         * 4 mark hours 22, 23, 0 and 1.
         */
        public void set(int start, int dur){
            reset();
            if(start>23) start=0;
            if(dur > 24) dur = 24;

            this.startHour = start;
            this.duration = dur;
            int hour=start;

            for(int h=0; h<duration; h++){
                canuse[hour] = true;
                if(++hour>23) hour=0;
            }
        }
        /**
         * Counts as set only for a duration of 1 to 23 hours. A full 24-hour window and an empty
         * one both report unset.
         */
        public boolean isSet(){
            return (startHour>=0 && duration > 0 && duration<24);
        }
        @Override
        public boolean test(long time) {
            return canuse[RawFmtUtils.getHour(time)];
        }
        /**
         * Returns null when unset so callers can skip filtering. Otherwise it returns an adapter
         * that maps each object to 1 or 0.
         */
        public ToIntFunction<TimedObject> asIntFunction(){
            if (!isSet()) return null;
            return new FilterHourOfDayToIntFunction(this);
        }
        public Predicate<VehicleRec> asVehicleRecPredicate(){
            if (!isSet()) return null;
            return new FilterHourOfDayToIntFunction(this);
        }
    }

    /**
     * Adapter that lets one FilterHourOfDay serve both as a 0/1 counter over TimedObject and as a
     * VehicleRec predicate, delegating to the parent's hour table.
     */
    static class FilterHourOfDayToIntFunction implements ToIntFunction<TimedObject>, Predicate<VehicleRec>{
        final FilterHourOfDay parent;
        private FilterHourOfDayToIntFunction(FilterHourOfDay p){
            parent = p;
        }
        @Override
        public int applyAsInt(TimedObject value) {
            return parent.test(value.getTime()) ? 1 : 0;
        }
        @Override
        public boolean test(VehicleRec t) {
            return parent.test(t.getTime());
        }
    }
    
    /**
     * Selects the time window to process, either a trim rule or an explicit list of timeframes.
     * The trim rule takes precedence.
     */
    public static class TrimInfoWithTimeFrames implements QCSpacingParameters.DetectionToVehicleAlgorithmConversionOption {
        public TrimBoundaryFactory.TrimInfo info;
        public boolean isSet(){ return info !=null; }
        /**
         * Clears info before parsing, so if the rule strings fail to parse the exception is
         * swallowed and info stays null, which means not set.
         */
        public void setInfo(String trim_start, String trim_finish){
            this.setInfo((TrimBoundaryFactory.TrimInfo)null);
            try{
                this.setInfo( TrimBoundaryFactory.TrimInfo.fromStartAndFinishRule_Deprecated(null, trim_start, trim_finish));
            }catch(Exception exc){

            }
        }

        public void setInfo(TrimBoundaryFactory.TrimInfo value) {
            this.info = value;
        }
        private List<Timeframe> timeFrames;
        /**
         * Timeframes apply only when no trim rule is set and the list is non-empty.
         */
        public boolean useTimeFrames(){
            return (!isSet() && timeFrames != null && timeFrames.size() > 0);
        }
        /**
         * Returns an include filter built from the timeframes, or from the trim rule applied to
         * data, or null when neither is configured.
         */
        public TimeframeFilter createFilter(RawTrafficData data){
            if(useTimeFrames()){
                TimeframeFilter result=new TimeframeFilter(true);
                result.addPeriods(timeFrames);
                return result;
            }else if(isSet()){
                return info.newIncludeThisTime(data, false);
            }else{
                return null;
            }
        }
        /**
         * Returns null unless timeframes are in use. One timeframe is formatted in full, while
         * several are summarised as a count, for example "3 timeframes".
         */
        public String getTimeframeString(){
            if(!useTimeFrames()){
                return null;
            }
            if(timeFrames.size()==0) return null;
            if(timeFrames.size() == 1){
                TimeframeFormatter f = new TimeframeFormatter();
                return f.apply(timeFrames.get(0));
            }
            return timeFrames.size() + " timeframes";
        }
        /**
         * Joins the trim rule's finish number and range name with a space, or returns null without
         * a rule.
         */
        public String getFinishString(){
            if(! isSet()) return null;
            return info.getFinishNumber() + " " + info.getFinishRange().name();
        }
        public void setTimeframes(List<Timeframe> tfs){
            this.timeFrames = tfs;
        }
        public final FilterHourOfDay filterHours=new FilterHourOfDay();
        @Override
        public String toString(){
            String timeframeInfo = getTimeframeString();
            if(timeframeInfo != null) return timeframeInfo;
            if(isSet()) return info.toString();
            return null;
        }
    }
    /**
     * Builds the output name from the input file name, taking the file ID from the comment serial.
     * A serial of 0 becomes ID 1, and the station ID replaces the parsed one only when set.
     */
    public RawTrafficDataFilename toOutputGCFilename(String inputFile){
        RawTrafficDataFilename result = new RawTrafficDataFilename(inputFile);
        result.fileID = comment.Serial;
        if(result.fileID==0) result.fileID = 1;
        if(stationID.isSet()) result.setStationID(stationID.getValue());
        return result;
    }

    public boolean overwriteIfExists = true;
    public double DetectorSpacing = 1d;
    /**
     * Multiplies by 39.3701 inches per metre, so the default spacing of 1 gives 39.3701.
     */
    public double DetectorSpacingInches(){
        return DetectorSpacing*39.3701;
    }

    public final QCSpacingParameters QC = new QCSpacingParameters();

    public final DetectionToVehicleAlgorithmConversionOptionsDirection AB = new DetectionToVehicleAlgorithmConversionOptionsDirection();
    public int getADelayTime(){ return AB.firstSensorDelayTime; }
    public long getALockoutTime(){ return AB.firstSensorLockoutTime; }
    public boolean getAIsActive(){ return AB.isActive; }
    public final DetectionToVehicleAlgorithmConversionOptionsDirection BA = new DetectionToVehicleAlgorithmConversionOptionsDirection();
    public int getBDelayTime(){ return BA.firstSensorDelayTime; }
    public long getBLockoutTime(){ return BA.firstSensorLockoutTime; }
    public boolean getBIsActive(){ return BA.isActive; }
    /**
     * Sets only the timing fields for AB; direction, lane and the active flag are left unchanged.
     * setBOptions does the same for BA.
     */
    public void setAOptions(int delayTime, long lockoutTime){
        AB.firstSensorDelayTime = delayTime;
        AB.firstSensorLockoutTime = lockoutTime;
    }
    public void setBOptions(int delayTime, long lockoutTime){
        BA.firstSensorDelayTime = delayTime;
        BA.firstSensorLockoutTime = lockoutTime;
    }
    public enum DirectionAnalysisEnum {
        none,
        BiDirectional_AB,
        BiDirectional_A,
        BiDirectional_B,
        OneWay_A,
        OneWay_B,
    }
    /**
     * Neither direction active gives none, and both active gives BiDirectional_AB. With only A
     * active, the inactive BA's direction decides the mode: undefined gives OneWay_A, any other
     * value gives BiDirectional_A. The B-only case mirrors this using AB's direction.
     */
    public DirectionAnalysisEnum getDirectionAnalysisType() {
        if (!this.getAIsActive() && !this.getBIsActive()) {
            return DirectionAnalysisEnum.none;
        } else if (!this.getBIsActive()) {
            if (this.BA.Direction == ChannelDirEnum.undefined) {
                return DirectionAnalysisEnum.OneWay_A;
            } else {
                return DirectionAnalysisEnum.BiDirectional_A;
            }
        } else if (!this.getAIsActive()) {
            if (this.AB.Direction == ChannelDirEnum.undefined) {
                return DirectionAnalysisEnum.OneWay_B;
            } else {
                return DirectionAnalysisEnum.BiDirectional_B;
            }
        } else {
            return DirectionAnalysisEnum.BiDirectional_AB;
        }
    }
    
    /**
     * Per-direction settings that default to direction n, lane code 1, lockout 20, delay 0 and
     * active. The class can be built only inside the enclosing class.
     */
    public static class DetectionToVehicleAlgorithmConversionOptionsDirection 
        implements QCSpacingParameters.DetectionToVehicleAlgorithmConversionOption
    {
        private DetectionToVehicleAlgorithmConversionOptionsDirection(){ }
        public ChannelDirEnum Direction = ChannelDirEnum.n;
        public ChannelLaneData Lane = ChannelLaneData.fromCode(1);
        @Override
        public boolean isSet(){ return Lane.getCode() != ChannelLaneData.undefined.getCode(); }
        
        protected long firstSensorLockoutTime = 20;
        protected int firstSensorDelayTime = 0;
        protected boolean isActive = true;
        
        /**
         * Copies every field and rebuilds Lane from its code instead of sharing the source's lane
         * object.
         */
        public void setFrom(DetectionToVehicleAlgorithmConversionOptionsDirection value){
            Direction = value.Direction;
            Lane = ChannelLaneData.fromCode(value.Lane.getCode());
            firstSensorLockoutTime = value.firstSensorLockoutTime;
            firstSensorDelayTime = value.firstSensorDelayTime;
            isActive = value.isActive;
        }
        @Override
        public String toString(){
            return Direction + " " + Lane + " " + firstSensorLockoutTime + " " + firstSensorDelayTime;
        }
    }
    
    /**
     * File comment data stored in the text form "[serial=N;bin=NAME;ST=TEXT]description", which
     * toString writes and setFromComment reads.
     */
    public static class ConversionOptionsDescriptionField{
        public String fileDescription;
        public String fileST;
        public long Serial;
        public String srcBinFilename;
        public void setFrom(ConversionOptionsDescriptionField src){
            fileDescription = src.fileDescription;
            fileST = src.fileST;
            Serial = src.Serial;
            srcBinFilename = src.srcBinFilename;
        }
        @Override
        public String toString(){
            StringBuilder result = new StringBuilder();
            result.append('[') // start comment bracket
             .append("serial=").append(Serial)
             .append(';').append("bin=");
            if(srcBinFilename != null) result.append(srcBinFilename);
            result.append(';').append("ST=");
            
            // Null parts are left empty, so a blank instance writes "[serial=0;bin=;ST=]".
            if(fileST != null) result.append(fileST.trim());
            result.append(']');
                
            if(fileDescription != null) result.append(fileDescription.trim());
            return result.length() > 0 ? result.toString() : null;
        }
        /**
         * Ignores null input and input without '['. Between the brackets, each ';' entry is split
         * on '='; unknown names are ignored and a non-numeric serial becomes 0. Example:
         * "[serial=7;bin=a.bin]North" sets Serial 7, srcBinFilename "a.bin" and fileDescription
         * "North".
         */
        public void setFromComment(String value){
            if(value == null) return;
            int p1 = value.indexOf('[');
            if(p1<0) return;
            int p2 = value.indexOf(']', p1 + 1);

            if(p1 > -1){
                String[] contents = RawFmtUtils.split(
                      value.substring(p1 + 1, p2)    ,';');
                for(String nvStr : contents){
                    String[] nv = RawFmtUtils.split(nvStr,'=');
                    if (nv[0].equals("serial")) {
                        try{ Serial = Long.parseLong(nv[1].trim()); }
                        catch(Exception exc){ Serial = 0; }
                    } else if(nv[0].equals("bin")){
                        srcBinFilename = nv[1];
                    } else if(nv[0].equals("ST")){
                        fileST = nv[1];
                    }
                }                    
            }

            // Whatever follows ']' becomes the description, trimmed.
            fileDescription = value.substring(p2 + 1).trim();
        }
    }
    public final ConversionOptionsDescriptionField comment;

    public final DetectionToVehicleAlgorithmConversionOptions.TrimInfoWithTimeFrames trimInformation ;

    @Override
    public Object clone(){
        DetectionToVehicleAlgorithmConversionOptions result = new DetectionToVehicleAlgorithmConversionOptions();
        result.stationID.set(this.stationID.getValue());
        result.DetectorSpacing = DetectorSpacing;
        result.classifier.copyFrom(classifier);
        result.AB.setFrom(this.AB);
        result.BA.setFrom(this.BA);
        result.QC.setFrom(this.QC);
        return result;
    }
}
