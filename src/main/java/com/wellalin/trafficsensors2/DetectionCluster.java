/*
 * Groups timed hits from two detectors (index 0 as A, index 1 as B) into one candidate vehicle.
 * Each detector's events sit in their own DetectorEventList, alongside a merged list AandB and a
 * record of every event given to addEvent. Events come in through addEvent or insertEvent, which
 * chain each one to the prior event on the same detector. Pairings of one A and one B event are
 * then added with addPairing and linked in order by recomputePairSequence. Speed, wheelbase,
 * spacing and acceleration all derive from the pairs and the cluster speed, while echo removal and
 * splitting rebuild the lists.
 */
package com.wellalin.trafficsensors2;

import com.wellalin.trafficsensors2.io.DetectionClusterFormatter;

import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.VehicleRec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class DetectionCluster implements Iterable<DetectionEvent>, TimedObject {

    /**
     * detectorID indexes this array directly, so only 0 and 1 are valid detector IDs.
     */
    private final DetectorEventList[] detectorEvents;
    /**
     * Every event passed to addEvent, in add order; insertEvent and echo removal do not touch it,
     * so splitAtTime works from this list rather than the current merged one.
     */
    private final List<DetectionEvent> originalDetections = new ArrayList<>();
    /**
     * addEvent appends here without sorting, so callers must add events in time order; insertEvent
     * and echo removal re-sort it.
     */
    public final List<DetectionEvent> AandB = new ArrayList<>();
    public final List<DetectionPairing> pairs = new ArrayList<>();


    public final int ID;
    protected final DetectionToVehicleAlgorithmOptions.DetectorSignalDelay delayOptions;
    public CoersionAlgorithmEnum.CoersionAlgorithm coercedBy;

    public DetectionCluster(int id, DetectionToVehicleAlgorithmOptions.DetectorSignalDelay delayOptions) {
        this.ID = id;
        this.delayOptions = delayOptions;
        this.detectorEvents = new DetectorEventList[]{new DetectorEventList(this, 0), new DetectorEventList(this, 1)};
    }

    //TimedObject
    @Override
    public long getTime() {
        return firstTime();
    }


    /**
     * Events at or before atTime go to front and later ones to rear, e.g. events at 100, 200, 300
     * split at 200 give front {100, 200} and rear {300}. Each event is reset, which clears its
     * pairing and previous link, and rebound, so pairs must be rebuilt in the new clusters. The
     * unpaired check runs before reset, so it sees the pairing made in this cluster.
     */
    public DetectionCluster[] splitAtTime(long atTime,
                                          Supplier<DetectionCluster> builder,
                                          boolean usePairsExclusively) {

        final DetectionCluster front = builder.get();
        front.wasSplit = true;
        final DetectionCluster rear = builder.get();
        rear.wasSplit = true;
        for (DetectionEvent de : this.originalDetections) {
            if (usePairsExclusively && de.pairing == null) continue; //unpaired detections are dropped
            de.reset();
            if (de.getTime() > atTime) {
                de.cluster = rear;
                rear.addEvent(de);
            } else {
                de.cluster = front;
                front.addEvent(de);
            }
        }
        return new DetectionCluster[]{front, rear};
    }

    public int numberOfOriginalDetections() {
        return this.originalDetections.size();
    }

    /**
     * The first splitAtDetectionIndex merged events go to front and the rest to rear, each reset
     * and rebound as in splitAtTime; an index of 0 leaves front empty and an index above
     * AandB.size() throws from AandB.get.
     */
    public DetectionCluster[] splitAtIndex_AandB(int splitAtDetectionIndex, Supplier<DetectionCluster> builder) {
        final DetectionCluster front = builder.get();
        front.wasSplit = true;
        final DetectionCluster rear = builder.get();
        rear.wasSplit = true;
        for (int i = 0; i < splitAtDetectionIndex; i++) {
            DetectionEvent de = AandB.get(i);
            de.reset();
            de.cluster = front;
            front.addEvent(de);
        }
        for (int i = splitAtDetectionIndex; i < AandB.size(); i++) {
            DetectionEvent de = AandB.get(i);
            de.reset();
            de.cluster = rear;
            rear.addEvent(de);
        }
        return new DetectionCluster[]{front, rear};
    }



    /**
     * True only when the detector IDs in merged time order equal the arguments one for one, e.g.
     * A,B,A,B matches (0,1,0,1) but not (0,1,1,0).
     */
    public boolean matchesSequence(int ... detectorIDs) {
        if (detectorIDs.length != AandB.size()) return false;
        for (int i = 0; i < detectorIDs.length; i++)
            if (detectorIDs[i] != AandB.get(i).detectorID) return false;
        return true;
    }

    /**
     * true stands for detector 0 and false for detector 1, in merged time order.
     */
    public boolean[] getSequence() {
        boolean[] result = new boolean[AandB.size()];
        for (int i = 0; i < AandB.size(); i++)
            result[i] = AandB.get(i).detectorID == 0;
        return result;
    }

    public DetectorEventList A() {
        return detectorEvents[0];
    }

    public DetectorEventList B() {
        return detectorEvents[1];
    }

    /**
     * Requires more than one A event, as many B events as A, every event used in a pair, no
     * inserted events and no coercion applied.
     */
    public boolean isPerfect() {
        return (A().size() > 1
                && A().size() == B().size()
                && countUnusedDetections() == 0
                && countAdded() == 0
                && coercedBy == null);
    }

    /**
     * A is returned only when it has strictly more unpaired events than B; on a tie with unpaired
     * events B is returned, and null when B has none and A has no more than B.
     */
    public DetectorEventList getSetWithMostUnpairedDetections() {
        if (A().countUnpaired() > B().countUnpaired()) return A();
        if (B().countUnpaired() > 0) return B();
        return null;
    }

    /**
     * Needs at least one event on each detector; otherwise returns 0.
     */
    public long getFirstDetectionsCrossingTime() {
        if ((detectorEvents[0].size() > 0) && (detectorEvents[1].size() > 0)) {
            return delayOptions.getCrossingTime(detectorEvents[0].firstTime(), detectorEvents[1].firstTime());
        } else {
            return 0L;
        }
    }

    public DetectionEvent getLastDetection() {
        return AandB.size() > 0 ? AandB.get(AandB.size() - 1) : null;
    }


    public int numberOfDetections() {
        return AandB.size();
    }



    /**
     * Each pair consumes two events, so e.g. 5 events with 2 pairs leaves 1 unused.
     */
    public int countUnusedDetections() {
        return numberOfDetections() - pairs.size() * 2;
    }

    public int countAdded() {
        return detectorEvents[0].countAdded() + detectorEvents[1].countAdded();
    }

//AXLE COUNTING ---------------------------------------------------------------------------------------------------------------------------------//

    public int naxles() {
        return pairs.size();
    }

    /**
     * Relies on AandB being time-sorted; the result is milliseconds from first to last event.
     */
    public long totalTime() {
        if (this.numberOfDetections() == 0) return 0L;
        return this.AandB.get(AandB.size() - 1).getTime() - this.AandB.get(0).getTime();
    }


    /**
     * The first pair has no previous pair, so its axle spacing is 0.
     */
    public void toVehicle(VehicleRec result) {
        result.id = this.ID;
        result.naxles = naxles();
        result.speedKph = this.speedKph();
        result.wheelbaseMeters = this.wbaseMM() / 1000.0;
        for (int i = 0; i < this.pairs.size(); i++) {
            result.addAxle().aspaceMeters = pairs.get(i).spacingM();
        }
    }

    /**
     * Counts every pair dropped by removePairings; nothing here resets it.
     */
    public int pairsRemoved =0;



    public boolean wasSplit = false;
    public boolean wasSpeedReset = false;


    //Temporary variables for direction coersion.
    public long[][] AxB_times;
    protected List<Long> AxB_timesAsList;


    public boolean isUsable() {
        return pairs.size() > 1;
    }


    /**
     * Signed m/s; the sign gives direction in isDirectionPositive and getChannelID.
     */
    private double _speedMs;


    public void setSpeed(double spMS) {
        this._speedMs = spMS;
        wasSpeedReset = false;
    }

    /**
     * After this every pair speed is 0, so spacingToM returns 0 for every pair and the wheelbase
     * becomes 0.
     */
    protected void resetSpeeds() {
        this.wasSpeedReset = true;
        this._speedMs = 0;
        for (DetectionPairing p : this.pairs) {
            p.speedMs = 0;
        }
    }

    /**
     * Drops the sign, so direction is lost; 10 m/s gives 36 km/h.
     */
    public double speedKph() {
        return Math.abs(_speedMs) * 3.6;
    }


    public int speedKphAsInt() {
        return (int) Math.rint(speedKph());
    }

    public int speedMphAsInt() {
        return (int) Math.rint(speedKph() / 1.60934);
    }


    public double speedMs() {
        return _speedMs;
    }


    /**
     * Change in speed from first to last pair over the cluster duration in seconds, e.g. 10 to 12
     * m/s over 500 ms gives 4 m/s²; 0 with fewer than two pairs or zero duration.
     */
    public double acceleration() {
        if (pairs.size() < 2) return 0;
        double ms = (pairs.get(pairs.size() - 1).speedMs - pairs.get(0).speedMs);
        double secs = this.totalTime() / 1000.0;
        if (secs == 0) return 0;
        return ms / secs;
    }


    public boolean isDirectionPositive() {
        return this._speedMs > 0;
    }


    /**
     * Each spacing is measured from the previous pair, so the sum spans first to last axle.
     */
    public double wbaseM() {
        double resultM = 0.0;
        for (DetectionPairing p : pairs)
            resultM += p.spacingM();
        return resultM;
    }


    public int wbaseMM() {
        return (int) Math.rint(1000 * wbaseM());
    }


    /**
     * 39.3701 inches per metre.
     */
    public int wbaseIn() {
        return (int) Math.rint(39.3701 * wbaseM());
    }


    public double maxSpacingM() {
        double resultM = 0.0;
        for (DetectionPairing p : pairs)
            if (p.spacingM() > resultM) resultM = p.spacingM();
        return resultM;
    }


    public int maxSpacingMM() {
        return (int) Math.rint(1000 * maxSpacingM());
    }


    public int maxSpacingIn() {
        return (int) Math.rint(39.3701 * maxSpacingM());
    }


    protected DetectorEventList getDetectorEvents(int detID) {
        return this.detectorEvents[detID];
    }


    /**
     * A list is reduced only when its lockout exceeds 1 ms; otherwise its earlier removed count
     * stays and still adds to the total. When the total is above 0 the merged list is rebuilt from
     * both detector lists and re-sorted.
     */
    public int removeEchoes(long lockoutTimeA, long lockoutTimeB) {
        if (lockoutTimeA > 1) {
            this.detectorEvents[0].removed = this.detectorEvents[0].reduce(lockoutTimeA);
        }
        if (lockoutTimeB > 1) {
            this.detectorEvents[1].removed = this.detectorEvents[1].reduce(lockoutTimeB);
        }
        if (this.detectorEvents[0].removed + this.detectorEvents[1].removed > 0) {
            this.AandB.clear();
            this.AandB.addAll(this.detectorEvents[0].allDetections());
            this.AandB.addAll(this.detectorEvents[1].allDetections());
            Collections.sort(this.AandB);
        }
        return this.detectorEvents[0].removed + this.detectorEvents[1].removed;
    }

    /**
     * Counts accumulate into removed, so the merged list is rebuilt whenever any removal has
     * happened before, not only in this call.
     */
    protected int cleanupRemovedDetections() {
        this.detectorEvents[0].removed += this.detectorEvents[0].cleanupRemoved();
        this.detectorEvents[1].removed += this.detectorEvents[1].cleanupRemoved();
        if (this.detectorEvents[0].removed + this.detectorEvents[1].removed > 0) {
            this.AandB.clear();
            this.AandB.addAll(this.detectorEvents[0].allDetections());
            this.AandB.addAll(this.detectorEvents[1].allDetections());
            Collections.sort(this.AandB);
        }
        return this.detectorEvents[0].removed + this.detectorEvents[1].removed;
    }

    /**
     * Speed comes from the detector spacing and this pair's crossing time; the pairing constructor
     * links both events back to the new pair.
     */
    public DetectionPairing addPairing(DetectionEvent detA, DetectionEvent detB, DetectorSpacing spacing) {
        DetectionPairing result = new DetectionPairing(detA,detB);
        result.speedMs = spacing.getSpeedMS(result.crossingTime());
        this.pairs.add(result);
        return result;
    }

    /**
     * Reuses the cluster's current speed rather than measuring one.
     */
    public DetectionPairing addPairing(DetectionEvent detA, DetectionEvent detB) {
        DetectionPairing result = new DetectionPairing(detA,detB);
        result.speedMs = speedMs();
        this.pairs.add(result);
        return result;
    }



    /**
     * spacingM depends on these previous links, so call this after pairs are added or removed.
     */
    public void recomputePairSequence() {
        if (this.pairs.isEmpty()) return;
        this.pairs.get(0).previous = null;
        for (int i = 1; i < this.pairs.size(); i++) {
            this.pairs.get(i).previous = this.pairs.get(i - 1);
        }
    }

    /**
     * The check below uses the lifetime pairsRemoved count, so the sequence is recomputed if any
     * pair was ever removed, even if none was removed in this call.
     */
    public void removePairings(List<DetectionPairing> pRList) {
        boolean didRemove;
        for (DetectionPairing pR : pRList) {
            didRemove = this.pairs.remove(pR);
            if (didRemove) {
                this.pairsRemoved++;
                pR.A.pairing = null;
                pR.B.pairing = null;
            }
        }
        if (this.pairsRemoved == 0) return; //nothing to do, if no pairs are removed.
        recomputePairSequence();
    }


    public DetectionEvent addEvent(long time, int detectorID) {
        DetectionEvent de = new DetectionEvent(time, detectorID, this);
        addEvent(de);
        return de;

    }



    /**
     * Links the event to the last one on the same detector, then appends it to the detector list,
     * the merged list and the original list without sorting.
     */
    protected void addEvent(DetectionEvent de) {
        DetectorEventList l = this.getDetectorEvents(de.detectorID);
        if (l.size() > 0)
            de.previous = l.allDetections(l.size() - 1);
        l.allDetectionsAdd(de);
        this.AandB.add(de);
        this.originalDetections.add(de);
    }


    /**
     * Accepts any time: both lists are re-sorted and the detector's previous chain rebuilt from
     * scratch, but the event is not recorded in originalDetections.
     */
    public DetectionEvent insertEvent(long time, int detID) {
        final DetectorEventList l = this.getDetectorEvents(detID);
        final DetectionEvent de = new DetectionEvent(time, detID, this);
        l.allDetectionsAdd(de);
        this.AandB.add(de);
        l.sortAllDetections();
        Collections.sort(this.AandB);
        l.allDetections(0).previous = null;
        for (int i = 1; i < l.size(); i++)
            l.allDetections(i).previous = l.allDetections(i - 1);
        return de;
    }

    /**
     * Returns 0 for an empty cluster.
     */
    public long firstTime() {
        if (AandB.size() == 0) return 0; else
        return AandB.get(0).getTime();
    }

    @Override
    public Iterator<DetectionEvent> iterator() {
        return this.AandB.iterator();
    }


    /**
     * Zero speed counts as channel 2.
     */
    public int getChannelID() {
        return this.isDirectionPositive() ? 1 : 2;
    }


    @Override
    public String toString() {
        return DetectionClusterFormatter.clusterinfo.apply(this);
    }

    public String toEventString() {
        return DetectionClusterFormatter.eventstring.apply(this);
    }
}
