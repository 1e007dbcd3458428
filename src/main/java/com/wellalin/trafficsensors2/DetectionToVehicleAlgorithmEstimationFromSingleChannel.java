/*
 * Turns a stream of raw detections from one sensor channel into vehicle records, in three passes.
 * pushAll groups hits on the source channel into SingleChannelCluster objects and attaches hits
 * from any other channel to the open cluster. SpeedAggregationComputer then takes a most-common
 * speed from the two-hit clusters. A second loop writes one VehicleRec per cluster: it estimates
 * speed and wheelbase and asks options.classifier for a class. createForRun wraps this in a
 * Function that copies station details from the input header and passes the new data to a
 * callback.
 */
package com.wellalin.trafficsensors2;

import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoublePredicate;
import java.util.function.Function;

public class DetectionToVehicleAlgorithmEstimationFromSingleChannel {
    
    /**
     * Pluggable class mapping: set declares the class scheme in the output header, and get maps
     * hit counts, speed and wheelbase to a class number in that scheme.
     */
    public interface ClassifierForSingleChannel {
        void set(TallyRecordsDef T);
        int get(int goodHits, int hitsFromOtherChannel, double speedKph, double wbaseMeters );
    }

    static class CarTruckClassifierForSingleChannel implements ClassifierForSingleChannel {

        @Override
        public void set(TallyRecordsDef T) {
            WKClassificationSystemName._cartruck.set(T);
        }

        @Override
        public int get(int goodHits, int hitsFromOtherChannel, double speedKph, double wbaseMeters) {
            return getVehClass(goodHits, hitsFromOtherChannel);
        }

        /**
         * Returns 1 for exactly two hits and 2 for three or more; with fewer than two, it returns
         * 1 if the other channel saw anything, otherwise 0.
         */
        public int getVehClass(int goodHits, int hitsFromOtherChannel) {
            if (goodHits == 2) return 1; // car
            if (goodHits > 2) return 2; // truck
            if (hitsFromOtherChannel > 0) return 1; // car
            return 0; // unknown
        }
    }    

    
    /**
     * Maps axle count and wheelbase to class numbers of the _austroads94x scheme; a wheelbase
     * above 4.0 m lifts two-hit clusters to 3 and three-hit clusters to 4.
     */
    static class Austroads94ClassifierForSingleChannel implements ClassifierForSingleChannel {

        private final double TRUCK_WBASE_CUTOFF = 4.0;
        
        @Override
        public void set(TallyRecordsDef T) {
            WKClassificationSystemName._austroads94x.set(T);
        }

        @Override
        public int get(int goodHits, int hitsFromOtherChannel, double speedKph, double wbaseMeters) {
            // Example: 2 hits with a 4.5 m wheelbase give 3, while 3 hits with 3.0 m give 2.
            if (goodHits == 2) {
                // many are actually bikes, not newly implemented bike
                // What about bikes puching in a car hit?
                // what about a bike hiting just one beam? could be anything. If 3 axle class reported elsewhere...
                // we don't have any better evidence so we have to go with the wheelbase
                if (wbaseMeters > TRUCK_WBASE_CUTOFF ) return 3;
                return 1;
            }
            if (goodHits == 3) {
                // many are actually vans and utes
                if (wbaseMeters > TRUCK_WBASE_CUTOFF) return  4;
                return 2;
            }
            if (goodHits == 4) return 4; // 4 axle
            if (goodHits == 6) return 9; // prime mover + single trailer
            if (goodHits > 6) return 10; // prime mover + multiple trailer
            // Reached for 0, 1 or 5 hits; any other-channel hit then makes it class 1.
            if (hitsFromOtherChannel > 0) return 1; // car
            return 13; // unclassified

        }
    }

    
    /**
     * Settings read by pushAll; only setEssentialParameters checks its input, and the other public
     * fields are assigned directly.
     */
    public static class DetectionToVehicleAlgorithmEstimationFromSingleChannel_Options {

             /** Options for how detections are combined into clusters. */
    private DetectionToVehicleAlgorithmEstimationFromSingleChannel_Options() {
    }
    
    
    public int sourceChannelID;
    /** How long to lockout subsequent detections from the same axle. Usually about 20 milliseconds */
    public long lockoutTimeMSecs;

    /** How long a detection cluster waits before being sent for processing.
    * De facto this means that a detection channel is absent from traffic for this time.
    * Measured from the first axle of the cluster.
     */
    public final long clusterTimeout = 1000;

    /**
     * Assumed axle spacing for a two-hit cluster that has no usable second-channel timing; its
     * speed is derived from this length.
     */
    public final double typicalCarLengthM = 2.75;
            
    /** number of channels in output */
    public int destNumChannels = 1;

    /** Only values equal are used */
    public final DetectorSpacing SPACING = new DetectorSpacing();
        
    /**
     * A lockout of exactly 10 ms is accepted, because only values below 10 throw; nothing is
     * assigned unless all three checks pass.
     */
    public void setEssentialParameters(int cID, long lockT, int destChannels) throws Exception {
        if(cID < 0) throw new Exception("Invalid channelID. Must be at least 0");
        if(lockT< 10) throw new Exception("Invalid lockout time. Must be above 10 milliseconds");
        if(destChannels< 1) throw new Exception("Invalid number of destination channels. Must be at least 1");
        sourceChannelID = cID;
        lockoutTimeMSecs = lockT;
        destNumChannels = destChannels;
    }

    /** used to determine TC classification */
    public ClassifierForSingleChannel classifier = new DetectionToVehicleAlgorithmEstimationFromSingleChannel.Austroads94ClassifierForSingleChannel();

    }




    public final DetectionToVehicleAlgorithmEstimationFromSingleChannel_Options options = new DetectionToVehicleAlgorithmEstimationFromSingleChannel_Options();
    
    
    /**
     * Hits from the source channel in arrival order, plus any other-channel hits that fell inside
     * the same window. The constructor stores the first hit, so times is never empty.
     */
    static class SingleChannelCluster implements TimedObject {
        
        private final List<DetectionEvent> times = new ArrayList<>();
        private final List<DetectionEvent> otherChannelTimes = new ArrayList<>();

        public final int ID;
        
        private SingleChannelCluster(int clusterID, long firstTime, int detectorID) {
            addDetection(firstTime, detectorID);
            this.ID = clusterID;
        }
        
        protected void addDetection(long time, int detectorID) {
            times.add(new DetectionEvent(time, detectorID, null));
        }

        protected void addOtherDetection(long time, int detectorID) {
            otherChannelTimes.add(new DetectionEvent(time, detectorID, null));
        }

        
        public int getNumberOfHits() {
            return times.size();
        }

        public int getNumberOfOtherChannelHits() {
            return otherChannelTimes.size();
        }


        /**
         * A single hit still counts as one axle, so every output vehicle has at least one.
         */
        public int getNAxles() {
            return getNumberOfHits() < 2 ? 1 : getNumberOfHits();
        }
        
        /**
         * The window is measured from the first hit, not the latest. With the 1000 ms timeout and
         * a first hit at 5000, a hit at 5990 joins, but one at 6000 does not.
         */
        private boolean inCluster(long newTimeMSecs, long TIMEOUT) {
            return newTimeMSecs < getTime() + TIMEOUT;
        }

        @Override 
        public long getTime() {
            return times.get(0).getTime();
        }
        
        public long getLastTime() {
            return times.get(times.size()-1).getTime();
        }

        /**
         * Span from first to last source hit; for a two-hit cluster this is the time between its
         * axles.
         */
        public long getCrossingTime_SingleDetector() {
            if (times.size() == 0) return 0;
            return getLastTime() - getTime();
        }
        
        public long getCrossingTime_OtherDetector() {
            if (otherChannelTimes.size() == 0) return 0;
            return otherChannelTimes.get(otherChannelTimes.size()-1).getTime() - otherChannelTimes.get(0).getTime();
        }
        
        public double getWheelbase_SingleDetector(double speedMS) {
            if (getNumberOfHits() < 2) return 0.0;
            return getCrossingTime_SingleDetector() / 1000.0 * speedMS;
        }

        /**
         * Offset between the first source hit and the first other-channel hit; its sign depends on
         * which channel fired first. It is only called after isPerfect, which guarantees
         * other-channel hits exist.
         */
        public long getCrossingTime_Perfect() {
            return times.get(0).getTime() - otherChannelTimes.get(0).getTime();
        }

        public double getWheelbase_Perfect(double speedMS) {
            double seconds = getCrossingTime_SingleDetector() / 1000.0;
            return speedMS * seconds;
        }

        /**
         * Gap to the previous hit times speed. For example, a 150 ms gap at 20 m/s gives 3.0 m.
         * Axle 0, and any index past the last hit, give 0.
         */
        public double getAxleSpaceM(int a,  double speedMS) {
            if(a == 0) return 0.0;
            if(a> times.size()-1) return 0.0;
            long atime = times.get(a).getTime() - times.get(a-1).getTime();
            return atime/1000.0 * speedMS;
        }

        /**
         * True only when both channels saw the same count of 2 to 4 hits and their time spans
         * differ by less than 40 ms. For example, spans of 300 and 330 ms pass, but 300 and 345 ms
         * do not.
         */
        public boolean isPerfect() {
            if(getNumberOfHits() != getNumberOfOtherChannelHits()) return false;
            if(getNumberOfHits() < 2) return false;
            if(getNumberOfHits() > 4) return false;
            long d1 = getCrossingTime_SingleDetector();
            long d2 = getCrossingTime_OtherDetector();
            long diff = d2-d1;
            return Math.abs(diff) < 40;
        }



    }
        
    
    /**
     * Throws straight away if setEssentialParameters rejects the arguments; the returned function
     * does the conversion only when applied.
     */
    public static Function<DoublePredicate, Exception> createForRun(RawTrafficDataPlusFilename rtd, int channelID, long lockoutTimeMSecs, int destNumChannels, Consumer<RawTrafficDataPlusFilename> oncomplete) throws Exception {
        RunDetectionToVehicleAlgorithmEstimationFromSingleChannel result = new RunDetectionToVehicleAlgorithmEstimationFromSingleChannel(rtd, oncomplete);

        result.algorithm.options.setEssentialParameters(channelID, lockoutTimeMSecs, destNumChannels);
        return result;
    }
    
    
    static class RunDetectionToVehicleAlgorithmEstimationFromSingleChannel implements Function<DoublePredicate, Exception> {

        final DetectionToVehicleAlgorithmEstimationFromSingleChannel algorithm;
        final Consumer<RawTrafficDataPlusFilename> oncomplete;

        
        private final RawTrafficDataPlusFilename rtd;
        

        RunDetectionToVehicleAlgorithmEstimationFromSingleChannel(RawTrafficDataPlusFilename rtd, Consumer<RawTrafficDataPlusFilename> oncomplete) {
            this.algorithm = new DetectionToVehicleAlgorithmEstimationFromSingleChannel();
            this.rtd = rtd;
            this.oncomplete = oncomplete;
        }

        
        
        /**
         * Errors are returned rather than thrown, and oncomplete runs only when the whole
         * conversion and header copy succeed.
         */
        @Override
        public Exception apply(DoublePredicate predicate) {
            RawTrafficDataPlusFilename result = null;
            try {
                RawTrafficData resultData = algorithm.pushAll(rtd.data.observations());
                resultData.header.S.SN.copyFrom(rtd.data.header.S.SN);		
                resultData.header.F.FV.producerVersion = "SOLVEDEX_D2V 22";
                resultData.header.S.ST = rtd.data.header.S.ST;
                resultData.header.S.SR.set(rtd.data.header.S.SR.getStartTime(),rtd.data.header.S.SR.getEndTime());
                resultData.header.F.FV.sourceFilenames.addAll(rtd.data.header.F.FV.sourceFilenames);

                resultData.header.S.SI.set(rtd.fileName.getStationID());
                resultData.header.F.FX.addChange(System.currentTimeMillis(), "convert2vehicles_onechannel", null, Integer.toString(resultData.header.S.getNumberOfChannels()));
                result = new RawTrafficDataPlusFilename(resultData,new RawTrafficDataFilename(rtd.fileName.toString()));
                // The output keeps the input's file name but with the file ID raised by one, so it
                // does not collide with its source.
                result.fileName.fileID += 1L;

            }
            catch(Exception e){
                return e;
            }
            this.oncomplete.accept(result);
            return null;
        }
    }

    
    
    
    
    /**
     * Expects events in time order, because every window and lockout test subtracts the previous
     * time.
     */
    public RawTrafficData pushAll(Iterable<VehicleRec> detectionEvents) {
        
        long lastTargetChannelTime = 0;
        long lastOtherChannelTime = 0;
        SingleChannelCluster currentCluster = null;
        
        List<SingleChannelCluster> clusters = new ArrayList<>();
        
        
        
        for(VehicleRec v: detectionEvents) {
            boolean isTargetChannel = v.channelID == this.options.sourceChannelID;
            if (isTargetChannel) {
                // Hits within the lockout of the previous source hit are dropped, but the later
                // timestamp still updates lastTargetChannelTime below. A run of close hits
                // therefore keeps extending the lockout. Because the start value is 0, a hit at or
                // before the lockout time is also dropped.
                if ((v.getTime() - lastTargetChannelTime) > this.options.lockoutTimeMSecs) {
                
                    if (currentCluster == null) {
                        // start a new cluster
                        currentCluster = new SingleChannelCluster(clusters.size(), v.getTime(), v.channelID);
                        clusters.add(currentCluster);
                    }
                    else {
                        // Cluster IDs are the list index, so they run 0, 1, 2 in creation order.
                        if (currentCluster.inCluster(v.getTime(), this.options.clusterTimeout)) {
                            currentCluster.addDetection(v.getTime(), v.channelID);
                        }
                        else {
                            currentCluster = new SingleChannelCluster(clusters.size(), v.getTime(), v.channelID);
                            clusters.add(currentCluster);
                        }
                    }

                }
                lastTargetChannelTime = v.getTime();
                continue;
            }
            // non target channel. May be used for QC on counting
            if (((v.getTime() - lastOtherChannelTime) > this.options.lockoutTimeMSecs)) {
                if (currentCluster != null) {
                    // Other-channel hits outside the open cluster's window, or before the first
                    // cluster, are discarded.
                    if (currentCluster.inCluster(v.getTime(), this.options.clusterTimeout)) {
                        currentCluster.addOtherDetection(v.getTime(), v.channelID);
                    }
                }
            }
            lastOtherChannelTime = v.getTime();


        }
        
        VehicleClusterMetrics metrics = new VehicleClusterMetrics();
        
        DetectionClusterQC qc = new DetectionClusterQC();
        
        SpeedAggregationComputer speedComputer = new SpeedAggregationComputer(this.options.typicalCarLengthM);
        // Both the speed histogram and the header metrics see every cluster before any vehicle is
        // written, because the mode speed is needed for the vehicles.
        for(SingleChannelCluster c : clusters) {
            speedComputer.accept(c);
            metrics.addSingleChannel(this.options.sourceChannelID == 0, c);
        }
        
        double mostCommonSpeedMS = speedComputer.computeCommonSpeedMS();
        
        // produce output
        RawTrafficData result = new RawTrafficData();
        this.options.classifier.set(result.header.T);
        result.header.F.FD = System.currentTimeMillis();
        // One output channel per destination; the header also lists the five vehicle fields and
        // the axle spacing field that the loop below fills.
        for(int c= 0; c<this.options.destNumChannels;c++) result.header.S.addChannel(c); // add channel
        result.header.VV.addField(VehicleFieldsEnum.naxles);
        result.header.VV.addField(VehicleFieldsEnum.speed);
        result.header.VV.addField(VehicleFieldsEnum.vclass);
        result.header.VV.addField(VehicleFieldsEnum.wbase);
        result.header.VV.addField(VehicleFieldsEnum.qc);
        result.header.VA.addField(AxleFieldsEnum.aspace);
        // The same lockout is recorded for channels 1 and 2.
        result.header.S.SE.addChannelRecXX("lockout",1,this.options.lockoutTimeMSecs);
        result.header.S.SE.addChannelRecXX("lockout",2,this.options.lockoutTimeMSecs);

        metrics.addToHeader(result.header);
        
        // Vehicles are dealt round-robin over the destination channels; with 2 channels, clusters
        // go to 0, 1, 0, 1 and so on.
        int rotatingChannelID = 0;
        for (SingleChannelCluster c : clusters) {
            VehicleRec v = result.header.VV.create(rotatingChannelID, c.getTime());
            rotatingChannelID++;
            if (rotatingChannelID > options.destNumChannels -1) rotatingChannelID = 0;
            v.naxles = c.getNAxles();
            
            double speedMS = 0;

            // A perfect cluster gets its speed from the detector spacing and the time offset
            // between channels; abs drops the travel direction.
            if (c.isPerfect()) {
                speedMS = Math.abs(this.options.SPACING.getSpeedMS(c.getCrossingTime_Perfect()));
                v.wheelbaseMeters = c.getWheelbase_Perfect(speedMS);
                v.speedKph = speedMS * 3.6;
                for(int a=0;a<v.naxles;a++) {
                    v.addAxle().aspaceMeters = c.getAxleSpaceM(a, speedMS);
                }
            }
            else {
                if (v.naxles == 2) { // check if a single car?
                    v.wheelbaseMeters = this.options.typicalCarLengthM;
                    v.addAxle(); // add blank axles
                    v.addAxle().aspaceMeters = v.wheelbaseMeters;
                    // Speed comes from the assumed car length, so 2.75 m over a 250 ms span gives
                    // 11 m/s.
                    speedMS = v.wheelbaseMeters / (c.getCrossingTime_SingleDetector() /1000.0);
                
                }
                else {
                    // Other counts use the fleet mode speed. For example, 3 hits spanning 600 ms
                    // at 13 m/s give a 7.8 m wheelbase.
                    speedMS = mostCommonSpeedMS;
                    v.wheelbaseMeters = c.getWheelbase_SingleDetector(speedMS);
                    v.addAxle(); // add blank axles
                    v.addAxle().aspaceMeters =v.wheelbaseMeters;
                }
                
                v.otherClassifications.qc = qc.computeSingleChannelCluster(c);
                // Slot 1 of vclassType carries the other-channel hit count for checking.
                v.otherClassifications.vclassType[1] = c.getNumberOfOtherChannelHits();
            }

            
            // The class comes from the raw hit count, not from naxles.
            int tc = this.options.classifier.get(c.getNumberOfHits(), c.getNumberOfOtherChannelHits(), v.speedKph, v.wheelbaseMeters);
            
            
            
            
            v.setTCValue(tc);
            result.addObservation(v);
        }
        

        
        return result;
    }

    

    
    /**
     * Builds a speed histogram from two-hit clusters only, treating each as a car of
     * typicalCarLengthM. It then returns the centre of the busiest 2 m/s band.
     */
    static class SpeedAggregationComputer implements Consumer<SingleChannelCluster> {

        final int aggregateBins = 2;
        /**
         * One bin per whole m/s, covering 0 to 159 m/s.
         */
        final int[] speeds = new int[160];
        final double typicalCarLengthM;

        public SpeedAggregationComputer(double typicalCarLengthM) {
            this.typicalCarLengthM = typicalCarLengthM;
        }

        
        
        @Override
        public void accept(SingleChannelCluster c) {
            if (c.getNumberOfHits() != aggregateBins) return; // dont' collect statistics for trucks
            long crossingTimeMSecs = c.getCrossingTime_SingleDetector();
            if (crossingTimeMSecs <= 0) return; // crossing time of zero is not sensible
            // Example: a 200 ms span gives 1000 × 2.75 / 200 = 13.75 m/s, counted in bin 13.
            double speedMS =  1000.0 * typicalCarLengthM/crossingTimeMSecs;
            try {
                // A speed of 160 m/s or more falls outside the array, and the exception is
                // swallowed, so that sample is simply not counted.
                speeds[(int)Math.floor(speedMS)]++;
            }
            catch(Exception e) {
            };
        }
        
        public double computeCommonSpeedMS() {
            

            // Pairs bins, so band i covers speeds 2i to 2i+1 m/s.
            int[] speedsEachAggregated = new int[speeds.length / aggregateBins];
            
            
            int sa = 0;
            for(int s=0;s<speeds.length;) {
                for(int i=0;i<aggregateBins;i++) {
                    speedsEachAggregated[sa]+= speeds[s];
                    s++;
                }
                sa++;
            }
            
            int maxAggregatedCount = -1;
            int maxAggregatedIndex = -1;
            // Strict greater-than keeps the lowest band on a tie; with no samples at all, band 0
            // wins.
            for(int i=0;i<speedsEachAggregated.length;i++) {
                if (speedsEachAggregated[i] > maxAggregatedCount) {
                    maxAggregatedCount = speedsEachAggregated[i];
                    maxAggregatedIndex = i;
                }
                
            }
            
            
            // Returns the centre of the band. Band 6, covering 12 to 13.99 m/s, gives 13.0, and an
            // empty histogram gives 1.0.
            double result = maxAggregatedIndex * aggregateBins + 1.0;
            
            return result;
        }
        
    }
    

}
