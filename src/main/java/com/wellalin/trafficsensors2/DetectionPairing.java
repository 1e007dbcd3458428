/*
 * Joins one event from each detector as one axle crossing, with a speed and a link to the prior
 * pair. The constructor points both events back at the new pair. Spacing to the prior pair is the
 * time between their A events multiplied by the prior pair's speed, and pairs order by their A
 * event times.
 */
package com.wellalin.trafficsensors2;

import java.text.DecimalFormat;

public class DetectionPairing implements Comparable<DetectionPairing> {
    public DetectionPairing previous;
    public final DetectionEvent A;
    public final DetectionEvent B;
    public double speedMs;


    protected DetectionPairing(DetectionEvent a, DetectionEvent b) {
        this.A = a;
        this.B = b;
        A.pairing = this;
        B.pairing = this;
    }

    public boolean containsAddedDetections() {
        return A.wasAdded() || B.wasAdded();
    }


    public double speedKph() {
        return Math.abs(this.speedMs * 3.6);
    }

    public double speedMph() {
        return this.speedKph() / 1.60934;
    }

    /**
     * Follows the chain back and returns the first pair's speed.
     */
    public double getChainedSpeedMs() {
        return previous != null ? previous.getChainedSpeedMs() : this.speedMs;
    }


    /**
     * Uses the delay options of A's cluster, so A must belong to a cluster.
     */
    public long crossingTime() {
        return A.cluster.delayOptions.getCrossingTime(A.getTime(), B.getTime());
    }

    public double spacingM() {
        return spacingToM(this.previous);
    }

    /**
     * e.g. A events 250 ms apart with the prior pair at 16 m/s give 4.0 m; 0 with no prior pair or
     * when this pair's speed is 0, even though the distance uses the prior pair's speed.
     */
    public double spacingToM(DetectionPairing prev) {
        if (prev != null && this.speedMs != 0) {
            final long timeMilliseconds = this.A.getTime() - prev.A.getTime();
            return Math.abs((timeMilliseconds / 1000.0 * prev.speedMs));
        } else {
            return 0.0;
        }
    }

    @Override
    public String toString() {
        DecimalFormat df3 = new DecimalFormat("0.000");
        return df3.format(this.spacingM()) + " " + this.A.offsetTime();
    }

    /**
     * When A and B share a time, both this and lastDetection return B.
     */
    public DetectionEvent firstDetection() {
        return A.getTime() < B.getTime() ? A : B;
    }

    public DetectionEvent lastDetection() {
        return A.getTime() > B.getTime() ? A : B;
    }

    @Override
    public int compareTo(DetectionPairing o) {
        return Long.compare(this.A.getTime(), o.A.getTime());
    }
}
