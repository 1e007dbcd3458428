/*
 * Accumulates counts over a run of detection clusters and writes them into a traffic data header.
 * Two-channel clusters go through add and single-channel clusters through addSingleChannel, both
 * updating the same counters. addToHeader is called afterwards to emit the total, the nonzero
 * single counts and the per-detector pairs.
 */
package com.wellalin.trafficsensors2;

import solvedex.traffic.formats.RawTrafficDataHeader;

/**
 * A collection of simple metrics for a vehicle detection algorithm.
 */
public class VehicleClusterMetrics {
    public int total=0;
    public int perfectx=0;
    public int perfect2=0;
    public int hit_0=0;
    public int nospeed=0;
    public int timeErrors;
    /**
     * Index 0 holds channel A's counts and index 1 holds channel B's.
     */
    public final VehicleClusterMetrics_Detector detector[] = new VehicleClusterMetrics_Detector[2];
    
    public static class VehicleClusterMetrics_Detector {
        public int hit_1=0;
        public int hit=0;
        public int added=0;
    }
    
    public VehicleClusterMetrics() {
        detector[0] = new VehicleClusterMetrics_Detector();
        detector[1] = new VehicleClusterMetrics_Detector();
    }

    public void add(DetectionCluster t) {
        this.total++;
        this.detector[0].added += t.A().countAdded();
        this.detector[1].added += t.B().countAdded();
        this.detector[0].hit += t.A().size();
        this.detector[1].hit += t.B().size();
        // Counted before the detection checks, so a cluster with no detections can also count
        // here.
        if(t.speedKph() == 0) 
            nospeed++;
        // The chain is exclusive: zero detections returns early and exactly one feeds hit_1. Only
        // clusters with two or more detections reach the perfect count, where perfect2 is a subset
        // of perfectx.
        if(t.numberOfDetections() == 0) {
            this.hit_0++;
            return;
        } else if(t.numberOfDetections() == 1 ) {
            if(t.A().size() == 1)
                this.detector[0].hit_1++;
            if(t.B().size() == 1)
                this.detector[1].hit_1++;
        } else if(t.isPerfect()) {
            this.perfectx++;
            if(t.naxles() == 2)
                this.perfect2++;
        }
    }

    public void addSingleChannel(boolean A_or_B, DetectionToVehicleAlgorithmEstimationFromSingleChannel.SingleChannelCluster t) {
        this.total++;
        // True means the cluster's own channel is A (index 0) and the other channel is B; false
        // swaps them.
        this.detector[A_or_B?0:1].hit += t.getNumberOfHits();
        this.detector[A_or_B?1:0].hit += t.getNumberOfOtherChannelHits();
        if(t.getNumberOfHits() == 1 ) {
            this.detector[A_or_B?0:1].hit_1++;
        }
        // Here perfect2 and perfectx are exclusive: a perfect cluster with two hits counts only in
        // perfect2.
        if(t.isPerfect()) {
            if(t.getNumberOfHits() == 2)
                this.perfect2++;
            else
                this.perfectx++;
        }
    }
    
    public void addToHeader(RawTrafficDataHeader header) {
        // The total is always written, the single counts below only when nonzero, and the
        // per-detector pairs always, as "A,B" text such as "3,5".
        header.S.SE.addStationRecXX("clusters_total", total);
        if(perfectx>0)
            header.S.SE.addStationRecXX("clusters_perfectx", perfectx);
        if(perfect2>0)
            header.S.SE.addStationRecXX("clusters_perfect2", perfect2);
        if(hit_0>0)
            header.S.SE.addStationRecXX("clusters_hit_0", hit_0);
        if(nospeed>0)
            header.S.SE.addStationRecXX("clusters_nospeed", nospeed);
        header.S.SE.addStationRecXX("clusters_hit_1", detector[0].hit_1+","+detector[1].hit_1);
        header.S.SE.addStationRecXX("clusters_hit_added", detector[0].added+","+detector[1].added);
        header.S.SE.addStationRecXX("clusters_hit", detector[0].hit+","+detector[1].hit);
    }
}
