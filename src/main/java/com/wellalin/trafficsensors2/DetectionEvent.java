/*
 * Holds one detector hit: its absolute time in ms, detector ID, owning cluster, pairing, link to
 * the prior event on the same detector, and flags for inserted and removal-marked events. Events
 * order by time, and offset and gap times derive from the cluster's first event and the previous
 * link.
 */
package com.wellalin.trafficsensors2;

public class DetectionEvent implements Comparable<DetectionEvent> {

    protected DetectionCluster cluster;

    public DetectionPairing pairing;
    public final int detectorID;

    private final long _absoluteTime;
    protected boolean wasAdded;

    public long getTime() {
        return _absoluteTime;
    }

    /**
     * Time and detector ID are kept; only links and flags are cleared before the event moves to
     * another cluster.
     */
    protected void reset() {
        this.wasAdded = false;
        this.removeFlag = false;
        this.previous = null;
        this.pairing = null;
    }

    public boolean wasAdded() {
        return this.wasAdded;
    }

    /**
     * Time since the cluster's first event; 0 when there is no cluster.
     */
    public long offsetTime() {
        if (this.cluster == null) return 0; else
        return getTime() - this.cluster.firstTime();
    }

    public DetectionEvent(long time, int detectorID, DetectionCluster c) {
        cluster = c;
        _absoluteTime = time;
        this.detectorID = detectorID;
    }

    private boolean removeFlag =false; //for removing echoes
    public boolean isRemoved() {
        return removeFlag;
    }
    public void markForRemoval() {
        removeFlag = true;
    }

    public boolean wasRemoved() {
        return removeFlag;
    }

    public DetectionEvent previous;
    /**
     * Gap to the prior event on the same detector, 0 for the first one.
     */
    public long interTime() {
        return previous != null ? getTime() - previous.getTime() : 0;
    }


    @Override
    public int compareTo(DetectionEvent other) {
        return Long.compare(getTime(), other.getTime());
    }

    @Override
    public String toString() {
        return detectorID + " " + interTime();
    }
}
