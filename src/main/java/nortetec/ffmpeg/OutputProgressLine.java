/*
 * Holds the fields of one ffmpeg progress line and turns its time text into numbers.
 */
package nortetec.ffmpeg;

import solvedex.traffic.formats.RawFmtUtils;

public class OutputProgressLine {

    public int frame;
    public int fps;
    public double q;
    public long size;
    public String time;
    public double bitrate_kbits_s;
    public double speed;
    
    
    /**
     * hours, minutes, seconds, hundredths of a second
     * from time as String "00:00:00.00" format
     * @return 
     */
    public int[] asHHMMSSsss(){
        int[] result=new int[4];
        if (time==null)return result;
        // For "00:01:02.50" the fields give [0, 1, 2, 50]; a null time or fewer than three fields
        // leaves all zeros.
        String[] fields=RawFmtUtils.split(time,':');
        if (fields.length<3)return result;
        
        result[0]=Integer.parseInt(fields[0]);
        result[1]=Integer.parseInt(fields[1]);
        int pos=fields[2].indexOf('.');
        result[2]=Integer.parseInt(fields[2].substring(0, pos));
        result[3]=Integer.parseInt(fields[2].substring(pos+1));
        
        return result;
    }
    
    public long asLong() {
        int[] hms=asHHMMSSsss();
        
        // Hundredths are scaled by 10, so [0, 1, 2, 50] becomes 60000 + 2000 + 500 = 62500
        // milliseconds.
        return (hms[0]*3600000)+
               (hms[1]*60000)+
               (hms[2]*1000)+
               (hms[3]*10);
    }
    
    public boolean isValid(){
        // A line counts as progress once any of frame, fps, time or speed is set.
        return frame>0||fps>0||time!=null||speed>0;
        
    }
    
}
