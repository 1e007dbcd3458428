/*
 * Feeds timed channel detections one at a time into an open DetectionCluster. A gap longer than
 * CLUSTER_TIMEOUT, a backwards timestamp or 100 buffered detections flushes that cluster through
 * DetectionToVehicleAlgorithm.convertDetectionsToAxles. DetectionClusterConsumer forwards finished
 * clusters to the caller's consumer and opens a new one from ClusterFactory, which numbers
 * clusters in sequence. close() must follow the last push, or the final cluster is never sent.
 */
package com.wellalin.trafficsensors2;

import solvedex.traffic.formats.RawTrafficDataTrafficElement;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

public class DetectionToVehicleAlgorithmEventReceiver implements AutoCloseable {
     
   
    private final DetectionToVehicleAlgorithm algorithm = new DetectionToVehicleAlgorithm();
    
    final DetectionClusterConsumer builder;
    final ClusterFactory clusterFactory;

    /**
     * This is the ID the factory will hand out next, not the ID of the open cluster.
     */
    public int getClusterID() {
        return clusterFactory.currentID;
    }

    
    private long prevTime = 0;

    
    public DetectionToVehicleAlgorithmEventReceiver(Consumer<DetectionCluster> out) {
        this.clusterFactory = new ClusterFactory(this.algorithm);
        this.builder = new DetectionClusterConsumer(out, this.clusterFactory);
    }

    
    public DetectionToVehicleAlgorithmOptions getOptions() {
        return this.algorithm.options;
    }
    
    /**
     * On either error the metrics count it and the open cluster is discarded, not forwarded.
     */
    private void sendCurrentCluster() {
        try {
            this.algorithm.convertDetectionsToAxles(0, this.builder.currentCluster, this.builder, this.clusterFactory);
        }
        catch(TooManyDetectionsInListException e) {
            this.algorithm.context.metrics.detectionsInListErrors++;
            this.builder.resetCurrentCluster();
        }
        catch(DetectionToVehicleAlgorithm.TooManySplitsException e) {
            this.algorithm.context.metrics.detectionSplitErrors++;
            this.builder.resetCurrentCluster();
        }            
    }
    
    /** Returns null if the input is not used, e.g. too many detections in the list.
    * Push all your events in to this function then call close()
    */
    public DetectionEvent push(long time, int channelID) {
        this.algorithm.context.metrics.addEvent(time, channelID);
        long timeSince = time - this.prevTime;
        
        if (timeSince < 0) {
            this.algorithm.context.metrics.timeSequenceErrors++;
        }
        
        // A backwards time counts as a sequence error and also forces a flush. For example, with a
        // 1500 ms timeout and a previous event at 10000, an event at 11600 closes the cluster
        // first.
        if (timeSince < 0 || timeSince > this.algorithm.options.CLUSTER_TIMEOUT || this.builder.currentCluster.numberOfDetections() >= 100) {
            sendCurrentCluster();
        }
        
        try {
            // The timestamp is stored before the add, so it advances even when addEvent throws.
            this.prevTime = time;
            DetectionEvent result = this.builder.currentCluster.addEvent(time, channelID);
            return result;
        }
        catch(TooManyDetectionsInListException e) {
            this.algorithm.context.metrics.detectionsInListErrors++;

            // code execution arrives here
            // if there's too many detections in a list.
            // we don't add this detection now because if we do not we may return to sensible timing
            // do NOT reset the timestamp between events
            sendCurrentCluster();
            return null;
        }
    }

    

    /**
     * An event is pushed only when the filter returns a positive value; a null filter pushes every
     * event.
     */
    public void pushAll(Iterable<VehicleRec> detectionEvents, ToIntFunction<TimedObject> includeFilter) {
        if (includeFilter == null) {
            for(RawTrafficDataTrafficElement obs : detectionEvents) {
                this.push(obs.getTime(), obs.channelID);
            }
            return;
        }
        
        for(RawTrafficDataTrafficElement obs : detectionEvents) {
            if (includeFilter.applyAsInt(obs) > 0) {
                this.push(obs.getTime(), obs.channelID);
            }
        }
    }
    
    
    @Override
    public void close() {
        sendCurrentCluster();
    }

    
    




    
    static class ClusterFactory implements Supplier<DetectionCluster> {
        private int currentID;
        private DetectionToVehicleAlgorithm alg;
    
        private ClusterFactory(DetectionToVehicleAlgorithm alg) {
            this.alg = alg;
            
        }

        @Override
        public DetectionCluster get() {
            try {
                // The finally block raises the counter after the cluster is built, so IDs start at
                // 0; the consumer's constructor takes ID 0 straight away.
                return new DetectionCluster(this.currentID, this.alg.options.SIGNAL_DELAY);
            }
            finally {
                this.currentID++;
            }                
        }
    }
    
    static class DetectionClusterConsumer implements Consumer<DetectionCluster> {
        private final Consumer<DetectionCluster> out;
        private final ClusterFactory factory;
        private DetectionCluster currentCluster;
        
        private DetectionClusterConsumer(Consumer<DetectionCluster> o, ClusterFactory cf) {
            this.out = o;
            this.factory = cf;
            this.currentCluster = this.factory.get();
        }

        /** sends to output */
        @Override
        public void accept(DetectionCluster c) {
            // A cluster whose time is 0 is not sent or counted, but a fresh cluster is still
            // opened.
            if (c.getTime() != 0) {
                this.factory.alg.context.metrics.addCluster(c);
                this.out.accept(c);
            }
            resetCurrentCluster();
        }
        
        public void resetCurrentCluster() {
            this.currentCluster = this.factory.get();
        }

    }

    
    
    
}
