/*
 * Holds, for each entry leg direction, one table per exit leg of probability factors indexed by
 * the frame offset after entry. Only the odd leg IDs 1, 3, 5 and 7 get tables, stored at the index
 * equal to the leg ID. Each table is pre-sized to seconds times framesPerSecond and is filled
 * later through setFactors.
 */
package com.wellalin.roundabout;

public class LegExitTimeFactors {

    public LegExitTimeFactors(int seconds, int framesPerSecond) {
        // Slots 0, 2, 4, 6 and 8 stay null, so getExitFactors returns null for those IDs.
        entrydirs[1] = new SingleExitTimeFactors(1, seconds, framesPerSecond);
        entrydirs[3] = new SingleExitTimeFactors(3, seconds, framesPerSecond);
        entrydirs[5] = new SingleExitTimeFactors(5, seconds, framesPerSecond);
        entrydirs[7] = new SingleExitTimeFactors(7, seconds, framesPerSecond);
    }

    /**
     * Nine slots let leg IDs up to 8 index the array directly.
     */
    private final SingleExitTimeFactors[] entrydirs = new SingleExitTimeFactors[9];

    public SingleExitTimeFactors getExitFactors(int entryLegID) {
        return entrydirs[entryLegID];
    }

    public class SingleExitTimeFactors {
        public final int entryDirID;

        /**
         * The result is indexed by frame offset from the entry frame; it is null for exit IDs
         * other than 1, 3, 5 and 7.
         */
        public double[] getFromLegDirID(int exitDirID) {
            return exitFactors[exitDirID];
        }

        SingleExitTimeFactors(int entryDir, int seconds, int framesPerSecond) {
            entryDirID = entryDir;
            exitFactors = new double[9][];
              // For example, 20 seconds at 2 frames per second gives 40 frame offsets.
              exitFactors[1] = new double[seconds * framesPerSecond];
              exitFactors[3] = new double[seconds * framesPerSecond];
              exitFactors[5] = new double[seconds * framesPerSecond];
              exitFactors[7] = new double[seconds * framesPerSecond];

        }

        /**
         * All four tables share one length, so slot 1 gives the count.
         */
        public int numberOfFrames() {
            return exitFactors[1].length;
        }

        /**
         * Values are copied one by one into the existing table, so offsets beyond the given values
         * stay 0; exit IDs without a table are ignored.
         */
        public void setFactors(int exitLegID, double[] probability) {
            final double[] factors = exitFactors[exitLegID];
            if (factors==null) return;
            for(int i=0;i<probability.length;i++)
                factors[i]=probability[i];
        }


        private final double[][] exitFactors;

    }



}
