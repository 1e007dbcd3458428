package nortetec.yolo;

public class TrackProgressMessage {
    public int frame;
    public int frameTotal;

    /**
     * Fraction from 0 to 1, e.g. frame 12 of 789 gives about 0.015; an unknown or zero total
     * yields 0.
     */
    public double progress() {
        return frameTotal > 0 ? (double) frame / frameTotal : 0d;
    }

    public String info;

    //video 1/1 (frame 1/789) A:\Programms\TouchCounter3D\results\Reaching_OverSweep_SweepBy_TimeToContact\a2_trial2.mp4: 352x640 11 stockings, 13.0ms
    /**
     * Parse the message
     * @param line the output line. Might be a track progress message or not. (Only parsable messages are returned)
     * @return The parsed TrackProgressMessage or null if the line is not a message, that can be parsed.
     */
    public static TrackProgressMessage parse(String line) {
        // Expects lines like "video 1/1 (frame 1/789) path: info"; anything else returns null.
        if(!line.startsWith("video"))
            return null;
        int pos1 = line.indexOf(" (frame ");
        if(pos1 == -1) {
            return null;
        }
        int pos2 = line.indexOf('/', pos1+1);
        if(pos2 == -1) {
            return null;
        }
        int pos3 = line.indexOf(')', pos2+1);
        if(pos3 == -1) {
            return null;
        }
        int pos4 = line.indexOf(": ", pos3+1);
        if(pos4 == -1) {
            return null;
        }
        // Offset 8 skips the length of " (frame ", so for "(frame 12/789)" frame is "12" and
        // frameTotal is "789".
        var frame = line.substring(pos1+8, pos2);
        var frameTotal = line.substring(pos2+1, pos3);

        var result = new TrackProgressMessage();
        // Throws NumberFormatException if the text between the markers is not an integer.
        result.frame = Integer.parseInt(frame);
        result.frameTotal = Integer.parseInt(frameTotal);
        result.info = line.substring(pos4+2);
        return result;
    }
}
