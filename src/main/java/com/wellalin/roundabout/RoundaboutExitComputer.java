/*
 * Places timestamped entry and exit detections on a roundabout's four legs into fixed-length
 * frames and pairs each entry with later exits, using the per-offset probabilities in
 * LegExitTimeFactors. The expected order is: build, fill factors, add events, call compute, then
 * read getTurningMovements or score; loadAndCompute runs that sequence from raw traffic data. Odd
 * leg IDs 1, 3, 5 and 7 map to array columns 0 to 3. Candidate pairings are held in lists on both
 * events, and compute writes the chosen movement into each event's movement field.
 */
package com.wellalin.roundabout;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoundaboutExitComputer {


    public RoundaboutExitComputer(long startTime, int timeInSeconds, int framesPerSecond) {
        this.startTime = startTime;
        // Integer division: 2 frames per second gives 500 ms, and 3 gives 333.
        msecsPerFrame = 1000 / framesPerSecond;
        // One row per frame and one column per leg, so each leg holds at most one entry and one
        // exit per frame.
        entries = new RoundaboutEntry[timeInSeconds * framesPerSecond][4];
        exits = new RoundaboutExit[timeInSeconds * framesPerSecond][4];
        // The factor window is fixed at 20 seconds whatever timeInSeconds is; at 2 frames per
        // second that is 40 offsets.
        factors=new LegExitTimeFactors(20,framesPerSecond);

    }


    public final long startTime;
    public final RoundaboutEntry[][] entries;
    public final RoundaboutExit[][] exits;
    public final int msecsPerFrame;
    /**
     * Maps raw channel IDs to leg events; loadAndCompute reads it.
     */
    private EvaluateLegEventEnum extryOrExit = EvaluateLegEventEnum.bychannelid10;
    public final LegExitTimeFactors factors;

    public int numberOfFrames() {
        return entries.length;
    }



    /**
     * Counts every stored entry and exit, converting the column back to a leg ID so that score
     * arrays are indexed 1, 3, 5 and 7. Events without a chosen movement count as unmatched, so
     * this belongs after compute.
     */
    public TurningMovementAnalysisScore score() {
        TurningMovementAnalysisScore result=new TurningMovementAnalysisScore();
        for(int frameID=0;frameID<entries.length;frameID++) {
            for(int entryLegID=0;entryLegID<entries[0].length;entryLegID++) {
                if (entries[frameID][entryLegID]!=null)
                    result.entries.addToScore(convertArrayIndexToLegDirID(entryLegID), entries[frameID][entryLegID].movement);

            }
        }


        for(int frameID=0;frameID<exits.length;frameID++) {
            for(int exitLegID=0;exitLegID<exits[0].length;exitLegID++) {
                if (exits[frameID][exitLegID]!=null)
                    result.exits.addToScore(convertArrayIndexToLegDirID(exitLegID), exits[frameID][exitLegID].movement);

            }
        }

        return result;
    }


    /**
     * Reads only the entries, so a movement set on both its entry and its exit is listed once, in
     * frame order and then leg order.
     */
    public List<RoundaboutTurningMovement> getTurningMovements() {
        ArrayList<RoundaboutTurningMovement> result = new ArrayList<RoundaboutTurningMovement>();
        for(int frameID=0;frameID<entries.length;frameID++)
            for(int entryLegID=1;entryLegID<9;entryLegID+=2) {
                int i = convertLegDirIDToArrayIndex(entryLegID);
                if (entries[frameID][i]!=null)
                    if (entries[frameID][i].movement!=null)
                        result.add(entries[frameID][i].movement);
            }
        return result;
    }

    public boolean hasEntry(int frameID, int legID) {
        return getEntry(frameID, legID) != null;
    }

    /**
     * legID is a leg ID, not a column; frameID must lie within the frame range.
     */
    public RoundaboutEntry getEntry(int frameID, int legID) {
        int i=convertLegDirIDToArrayIndex(legID);
        return entries[frameID]  [i];
    }

    public boolean hasExit(int frameID, int legID) {
        return getExit(frameID, legID)!=null;
    }
    public RoundaboutExit getExit(int frameID, int legID) {
        int i=convertLegDirIDToArrayIndex(legID);
        return exits[frameID][i];
    }

    /**
     * For example, frame 7 at 500 ms per frame gives 3500.
     */
    public long getTimeFromStart(int frameID) {
        return frameID*msecsPerFrame;
    }
    public long getTime(int frameID) {
        return startTime+getTimeFromStart(frameID);
    }


    public void add(int legID, boolean entryOrExit, long time) {
        LegEvent legEvent = new LegEvent();
        legEvent.entryOrExit=entryOrExit;
        legEvent.legID=legID;
        legEvent.time=time;
        add(legEvent);
    }

     public RoundaboutEvent add(LegEvent legEvent) {

        int i=convertLegDirIDToArrayIndex(legEvent.legID);
        // floorDiv rounds down for times before startTime as well; start 0 and time 1250 at 500 ms
        // gives frame 2. A frame outside the arrays makes the store below throw.
        long frameID = Math.floorDiv(legEvent.time - startTime, msecsPerFrame);
        if (legEvent.entryOrExit) {

            // Replaces any earlier entry on this leg in the same frame.
            entries[(int)frameID][i] = new RoundaboutEntry(legEvent,(int)frameID);

            return entries[(int)frameID][i];
        }
        else {
            exits[(int)frameID][i] = new RoundaboutExit(legEvent,(int)frameID);
            return exits[(int)frameID][i];
        }

    }

    /**
     * Mutable holder: entryOrExit is true for an entry; time is in the same milliseconds as
     * startTime.
     */
    public static class LegEvent {
        public long time;
        public boolean entryOrExit;
        public int legID;
    }

    enum EvaluateLegEventEnum {
        /**
         * Channels below 10 are entries on that leg, and the rest are exits on channel minus 10;
         * channel 13 becomes an exit on leg 3. Time is not set here.
         */
        bychannelid10() {
            public LegEvent getLegEvent(int channelID, RawTrafficDataStation S) {
                LegEvent result = new LegEvent();
                result.entryOrExit = channelID < 10;
                result.legID = result.entryOrExit ? channelID : channelID - 10;
                return result;

            }
        };

        public abstract LegEvent getLegEvent(int channelID, RawTrafficDataStation S);
    }



     /**
      * Runs two phases: build candidate pairings, then choose one per exit.
      */
     public void compute() {

         // For each entry, every exit within the factor window whose factor for this entry leg,
         // exit leg and offset is positive becomes a candidate. For example, an entry on leg 1 at
         // frame 10 with factor 0.3 at offset 6 for exit leg 5 links to an exit at exits[16][2].
         // Offset 0 lets exits in the same frame count, and offsets past the last frame are
         // skipped.
         for(int entryLegID=1;entryLegID<9;entryLegID+=2) {
             int ENTRY_DIR_INDEX = convertLegDirIDToArrayIndex(entryLegID);

             // The tables come from the factor file and are read only for odd entry legs.
             LegExitTimeFactors.SingleExitTimeFactors exitFactorsForDir = factors.getExitFactors(entryLegID);
             for (int entryFrameID = 0; entryFrameID < entries.length; entryFrameID++) {
                 if (entries[entryFrameID][ENTRY_DIR_INDEX] != null) {
                     for (int exitFrameOffset = 0;
                          exitFrameOffset < exitFactorsForDir.numberOfFrames(); exitFrameOffset++) {
                         if (entryFrameID + exitFrameOffset < numberOfFrames())
                             for (int exitLegID = 1; exitLegID < 9; exitLegID+=2) {
                                 double[] exitTimeProbabilityFactors=exitFactorsForDir.getFromLegDirID(exitLegID);
                                 double probability=exitTimeProbabilityFactors[exitFrameOffset];
                                 if (probability>0) {
                                     int EXIT_DIR_INDEX=convertLegDirIDToArrayIndex(exitLegID);
                                     if (exits[entryFrameID+exitFrameOffset][EXIT_DIR_INDEX]!=null) {
                                         entries[entryFrameID][ENTRY_DIR_INDEX].addExit(exits[entryFrameID + exitFrameOffset][EXIT_DIR_INDEX], probability);
                                     }
                                 }
                             }
                     }
                 }
             }
         }


         // Exits are visited in frame order. Each takes its highest-probability candidate whose
         // isUsed flag is clear and sets it on both ends; if a later exit picks another candidate
         // of the same entry, that entry's movement is replaced.
         for(int frameID=0;frameID<exits.length;frameID++)
             for(int legID=0;legID<exits[0].length;legID++)
                 if (exits[frameID][legID]!=null) {

                     RoundaboutTurningMovement mostLikely =exits[frameID][legID].computeMostLikelyMovement();
                     if (mostLikely != null) {
                         mostLikely.entry.setMovement(mostLikely);
                         mostLikely.exit.setMovement(mostLikely);
                     }
                 }

     }



    /**
     * 1, 3, 5 and 7 become 0 to 3; an even ID lands in the same column as the odd ID below it.
     */
    private int convertLegDirIDToArrayIndex(int legID) {
        return (legID-1)/2;
    }

    /**
     * Inverse for columns 0 to 3: 2 becomes 5.
     */
    private int convertArrayIndexToLegDirID(int indexID) {
        return (indexID*2)+1;
    }


    /**
     * movements collects every candidate pairing that touches this event, and movement holds the
     * one chosen by compute, or null.
     */
    public abstract class RoundaboutEvent {
        public final LegEvent legEvent;
        public final int frameID;

        public int getLegID() {
            return legEvent.legID;
        }
        public final List<RoundaboutTurningMovement> movements = new ArrayList<>();
        public RoundaboutTurningMovement movement;

        private RoundaboutEvent(LegEvent l, int frameID) {
            legEvent = l;
            this.frameID=frameID;
        }

        /**
         * Ties keep the earlier candidate because the comparison is strict. Returns null when the
         * list is empty or every candidate is already used.
         */
        public RoundaboutTurningMovement computeMostLikelyMovement() {
            if (movements.size()==0) return null;
            RoundaboutTurningMovement result=null;
            for(int i = 0; i< movements.size(); i++) {
                RoundaboutTurningMovement next=movements.get(i);
                if (!next.isUsed)
                if (result==null)
                    result=next;
                else {
                    if (next.probability>result.probability) result=next;
                }
            }
            return result;
        }

        /**
         * The flag is stored on the movement, which compute passes to both its entry and its exit.
         */
        public void setMovement(RoundaboutTurningMovement p) {
            p.isUsed=true;
            movement=p;
        }
        @Override
        public String toString() {
            return legEvent.legID+" @ "+frameID+" ["+movements.size()+"]";
        }
    }
    public class RoundaboutEntry extends RoundaboutEvent {

        private RoundaboutEntry(LegEvent legEvent,int frameID) {
            super(legEvent,frameID);
        }

        /**
         * The candidate goes into both lists so that the exit side can choose among everything
         * that reached it.
         */
        public RoundaboutTurningMovement addExit(RoundaboutExit exit, double probability) {
            RoundaboutTurningMovement result = new RoundaboutTurningMovement(this, exit);
            result.probability=probability;
            movements.add(result);
            exit.movements.add(result);
            return result;
        }
    }

    public class RoundaboutExit extends RoundaboutEvent {
        private RoundaboutExit(LegEvent legEvent,int frameID) {
            super(legEvent,frameID);
        }
    }


    public class RoundaboutTurningMovement {
        private RoundaboutTurningMovement(RoundaboutEntry ent, RoundaboutExit ex) {
            entry = ent;
            exit = ex;
        }

        public boolean isUsed = false;
        public final RoundaboutEntry entry;
        public final RoundaboutExit exit;
        public double probability;

        /**
         * Never negative, since compute only links exits at offsets of 0 or more.
         */
        public long getFrameSpan() {
            return exit.frameID-entry.frameID;
        }


        @Override
        public String toString() {
            return entry.legEvent.legID+" -> "+exit.legEvent.legID+" @ "+entry.frameID+" ["+getFrameSpan()+" = "+(probability*100)+"%]";
        }

        /**
         * Returns the entry frame, not milliseconds.
         */
        public long getTime() {
            return entry.frameID;
        }
    }



    /**
     * One hour at 2 frames per second gives 7200 frames of 500 ms. Factors are decoded before
     * events are added, and the time is set after the channel mapping because the mapping leaves
     * it unset.
     */
    public static RoundaboutExitComputer loadAndCompute(File factorFile, RawTrafficData data) throws Exception {
        RoundaboutExitComputer computer = new RoundaboutExitComputer(data.header.S.SR.getStartTime(), 1 * 3600, 2);
        final RoundaboutFactorFileIO fileIO = new RoundaboutFactorFileIO();
        fileIO.decode(factorFile, computer.factors);
        for (VehicleRec veh : data.observations()) {
            LegEvent legEvent = computer.extryOrExit.getLegEvent(veh.channelID, data.header.S);
            legEvent.time = veh.getTime();
            computer.add(legEvent);
        }
        computer.compute();
        return computer;
    }



}
