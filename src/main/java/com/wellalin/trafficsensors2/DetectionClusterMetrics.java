/*
 * Tallies detector events and finished clusters into 15-minute periods keyed by the period start
 * from TallyDurationEnum.m15. Each period keeps per-detector event counts plus, per direction,
 * cluster counts, speed sums and echo removals. addEvent and addCluster create periods on demand,
 * and iterator returns them sorted by start time. PreviousCluster holds times and speeds recorded
 * by callers so that time since and headway can be measured against a new cluster.
 */
package com.wellalin.trafficsensors2;

import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TimedObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DetectionClusterMetrics {
    public final PreviousCluster previousCluster = new PreviousCluster();
    public int detectionSplitErrors =0;
    public int timeSequenceErrors =0;
    public int detectionsInListErrors =0;


    static public class Directionalmetric {
        public int detectionsRemovedA;
        public int detectionsRemovedB;
        public int clusters;
        public int clustersResetSpeed;
        /**
         * Clusters with a reset speed still add their speedKph, which is 0 after resetSpeeds.
         */
        public double speedKphSum;

        /**
         * Averages only over clusters whose speed was not reset, e.g. 3 clusters with 1 reset and
         * a sum of 100 give 50; returns 0 when every cluster was reset.
         */
        public double getAverageSpeed() {
            int c = clusters - clustersResetSpeed;
            if (c == 0) return 0;
            return speedKphSum / c;
        }
    }

    static public class Time15MinuteMetrics implements TimedObject, Comparable<Time15MinuteMetrics>{
        public final int[] detections = new int[2];
        private long time;

        /**
         * Index 0 for positive direction, 1 for the other.
         */
        final Directionalmetric[] direction = new Directionalmetric[]{new Directionalmetric(), new Directionalmetric()};
        private Time15MinuteMetrics(long time) {
            this.time = time;
        }

        /**
         * true selects the positive direction.
         */
        public double getAverageSpeed(boolean dirn) {
            return direction[dirn ? 0 : 1].getAverageSpeed();
        }


        @Override
        public long getTime() {
            return time;
        }

        /**
         * Flags a period where one detector counted more than five times the other, e.g. 11
         * against 2 is an error but 10 against 2 is not; both 0 is not an error.
         */
        public boolean hasError() {
            if (detections[0] > 5 * detections[1]) return true;
            if (detections[1] > 5 * detections[0]) return true;
            return false;
        }

        @Override
        public int compareTo(Time15MinuteMetrics o) {
            return Long.compare(this.getTime(), o.getTime());
        }
    }

    static public class PreviousCluster {
        public final long time[] = new long[2];
        public final double SpeedMs[] = new double[2];
        public long eitherDirectionTime;
        public long sameDirectionTime;

        public long getTimeEitherDirection() {
            // The later of the two detector times.
            return this.time[0] > this.time[1]? this.time[0] : this.time[1];
        }

        public void setFirst(DetectionEvent detectionEvent) {
            // detectorID indexes the array directly, so it must be 0 or 1.
            time[detectionEvent.detectorID] = detectionEvent.getTime();
        }
        public void setSpeed(int detectorID, double speedMs) {
            SpeedMs[detectorID] = speedMs;
        }

        /**
         * Milliseconds from eitherDirectionTime to the cluster's first event; 0 while no time is
         * recorded.
         */
        public long getTimeSince(DetectionCluster compare) {
            if (eitherDirectionTime == 0) return 0;
            return compare.firstTime() - eitherDirectionTime;
        }

        public int getSecondsSince(DetectionCluster compare) {
            return (int) (getTimeSince(compare) / 1000);
        }


        /**
         * Milliseconds from sameDirectionTime to the cluster's first event; 0 while no time is
         * recorded.
         */
        public long getHeadwayTime(DetectionCluster compare) {
            if (sameDirectionTime == 0) return 0;
            return compare.firstTime() - sameDirectionTime;
        }
    }

    private final Map<Long, Time15MinuteMetrics> periods15m = new HashMap<>();
    /**
     * Every time inside one 15-minute period maps to the same start time and so to one shared
     * entry.
     */
    private Time15MinuteMetrics getOrCreate(long time) {
        long periodTime = TallyDurationEnum.m15.trim(time).getTimeInMillis();
        Time15MinuteMetrics result = periods15m.get(periodTime);
        if (result == null) {
            result = new Time15MinuteMetrics(periodTime);
            periods15m.put(periodTime, result);
        }
        return result;
    }

    public void addEvent(long time, int detectorID) {
        Time15MinuteMetrics e = getOrCreate(time);
        e.detections[detectorID]++;
    }

    public void addCluster(DetectionCluster cluster) {
        Time15MinuteMetrics e = getOrCreate(cluster.getTime());
        // Zero speed is counted under the second direction.
        Directionalmetric dir = e.direction[cluster.isDirectionPositive()? 0 : 1];
        dir.clusters++;
        if (cluster.wasSpeedReset) dir.clustersResetSpeed++;
        dir.speedKphSum += cluster.speedKph();

        dir.detectionsRemovedA += cluster.A().removed;
        dir.detectionsRemovedB += cluster.B().removed;
    }


    /**
     * Copies the current periods before sorting, so periods created afterwards are not seen by
     * this iterator.
     */
    public Iterator<Time15MinuteMetrics> iterator() {
        ArrayList<Time15MinuteMetrics> result = new ArrayList<>();
        result.addAll(periods15m.values());
        Collections.sort(result);
        return result.iterator();
    }



}
