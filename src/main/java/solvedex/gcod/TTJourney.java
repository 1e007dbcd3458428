/*
 * Travel-time journey over an ordered list of sensors, where each waypoint stores the seconds
 * taken from the previous one and the total is their sum.
 */
package solvedex.gcod;

public class TTJourney {
    public static class TTJourneyWayPoint {
        public final long sensorID;
        public int durationFromPreviousPoint;
        private TTJourneyWayPoint(long sID) {
            this.sensorID = sID;
        }
        public boolean hasError() {
            // A duration below one second, including the default of zero, counts as an error.
            return durationFromPreviousPoint < 1;
        }
    }

    private final long startTime;
    public final TTJourneyWayPoint[] points;

    public TTJourney(long startTime, long[] sensorIDs) {
        this.points = new TTJourneyWayPoint[sensorIDs.length];
        this.startTime = startTime;
        int i = 0;
        for (long sID : sensorIDs)
            points[i++] = new TTJourneyWayPoint(sID);
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTotalTimeSec() {
        int result = 0;
        for (TTJourneyWayPoint wp : points)
            result += wp.durationFromPreviousPoint;
        return result;
    }

    public void setDuration(int segmentID, int seconds) {
        // Segment i, between sensors i and i+1, is stored on point i+1, so segmentID must be below
        // points.length minus one and the first point is never set.
        points[segmentID + 1].durationFromPreviousPoint = seconds;
    }
}
