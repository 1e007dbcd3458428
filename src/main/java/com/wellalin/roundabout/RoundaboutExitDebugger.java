/*
 * Loads a raw traffic file, runs RoundaboutExitComputer on it, optionally writes two
 * comma-separated reports, and returns the computer's score. One report lists the chosen turning
 * movements. The other is a per-frame timeline, with one column per entry leg and one per exit
 * leg, showing each event's chosen partner. toString builds every row, and each field ends with a
 * comma.
 */
package com.wellalin.roundabout;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.io.File;
import java.io.PrintStream;
import java.text.DecimalFormat;

public class RoundaboutExitDebugger {
    public TurningMovementAnalysisScore export(File rawFile, File factorFile, File toTMFile, File toEEFile) throws Exception {
        final RawTrafficData data=RawTrafficDataFileTXTDecoder.loadFromFile(rawFile,true);
        final RoundaboutExitComputer computer = RoundaboutExitComputer.loadAndCompute(factorFile, data);

        // Each report is optional, and a null file skips it; finally closes the stream even if
        // printing throws.
        if (toTMFile != null) {
            final PrintStream out = new PrintStream(toTMFile);
            try {
                printTM(computer, out);
            }
            finally {
                out.close();
            }
        }

        if (toEEFile != null) {
            final PrintStream out = new PrintStream(toEEFile);
            try {
                printEntriesAndExitTimeline(computer, data.header.S, out);
            } finally {
                out.close();
            }
        }

        return computer.score();


    }

    public void printTM(RoundaboutExitComputer computer, PrintStream out) {


        out.println(toString(new String[]{"Time","Approach","Depart", "Approach Frame", "Depart Frame" , "Duration","Probability"}));

        for(RoundaboutExitComputer.RoundaboutTurningMovement tm: computer.getTurningMovements()) {
            // Duration adds one frame so that a pair in the same frame spans one frame: a span of
            // 3 at 500 ms gives 2000 ms.
            out.println(toString(new Object[]{computer.getTimeFromStart(tm.entry.frameID),tm.entry.getLegID(), tm.exit.getLegID(),tm.entry.frameID,tm.exit.frameID,(tm.getFrameSpan()+1)*computer.msecsPerFrame, tm.probability}));


        }

    }

    public void printEntriesAndExitTimeline(RoundaboutExitComputer computer, RawTrafficDataStation S, PrintStream out) {
        // Thirty-four columns: time, frame, then entry leg n in column n+1 and exit leg n in
        // column n+11, so leg 3 uses columns 4 and 14.
        final Object[] fields = new Object[2+4*4+8*2];

        fields[0] = "time";
        fields[1] = "frame";
        // Headers go at channel ID plus 1, which fits the channel mapping: exit channel 13 for leg
        // 3 lands in column 14.
        for (ChannelData cd : S.getAllChannels())
            fields[cd.getChannelID() + 1] = cd.getChannelID();


        out.println(toString(fields));

        DecimalFormat df1 = new DecimalFormat("0.0");

        for(int frameID=0;frameID<computer.numberOfFrames();frameID++) {
            final Object[] values = new Object[fields.length];
            values[0] = computer.getTimeFromStart(frameID);
            values[1] = frameID;

            for(int channelID=1;channelID<9;channelID+=2) {
                RoundaboutExitComputer.RoundaboutEntry entry=computer.getEntry(frameID,channelID);
                RoundaboutExitComputer.RoundaboutExit exit=computer.getExit(frameID,channelID);
                if (entry!=null) {
                    if (entry.movement!=null) {
                    // A cell shows the partner's frame, the partner's leg and the probability as a
                    // percentage to one decimal; X marks an event with no chosen movement, and an
                    // empty cell means no event.
                    values[channelID+1]=(entry.movement.exit.frameID)+"["+entry.movement.exit.getLegID()+"] "+df1.format(entry.movement.probability*100);

                    }
                    else
                        values[channelID + 1]="X";
                }

                if (exit!=null) {
                    if (exit.movement!=null) {
                    values[channelID+1+10]=(exit.movement.entry.frameID)+"["+exit.movement.entry.getLegID()+"] "+df1.format(exit.movement.probability*100);
                    }
                    else
                        values[channelID + 1 + 10]="X";
                }

            }
            out.println(toString(values));

        }
    }

    /**
     * A null field becomes empty, and the last field also gets a trailing comma.
     */
    String toString(final Object[] fields) {
        final StringBuilder result = new StringBuilder();
        for (final Object o : fields) {
            if (o != null)
                result.append(o);
            result.append(',');
        }
        return result.toString();
    }

}
