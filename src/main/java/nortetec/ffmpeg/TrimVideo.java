package nortetec.ffmpeg;

import java.io.File;

//ffmpeg -i input.mkv -vcodec mpeg1video -acodec mp2 -ss 00:01:00 -t 00:00:10 -s 320*240 output.mpg
public class TrimVideo extends FFMPEGOperation{
	
        /**
         * 
         * @param input
         * @param secondsFromStart
         * @param secondsDuration
         * @param outputMP4 this method removes the file if it already exists
         * @throws Exception 
         */
	public void execFromStart( File input, int secondsFromStart, Long secondsDuration, File outputMP4) throws Exception {
            // The reset happens before the negative check, so an early return still leaves the
            // instance reset.
            ffmpeg().reset();
            
            // A negative start returns without running ffmpeg and without deleting the output.
            if (secondsFromStart<0){
                //exit quietly
                return;
            }
            outputMP4.delete();
            
            ffmpeg().input.seek.fromStartOrEnd=true;
            // Zero means no seek is added, so trimming starts at the beginning.
            if (secondsFromStart>0){ //ommit if zero seconds
                ffmpeg().input.seek.setSeconds(secondsFromStart);
            }
            if (secondsDuration!=null){
                // A non-positive duration exits after the output file was already deleted, and
                // nothing is produced. Null means run to the end.
                if (secondsDuration<=0){
                    //exit quietly
                    return;
                }
                ffmpeg().t.setSeconds(secondsDuration.intValue());
            }
            // Stream copy avoids re-encoding. Cuts may then fall on keyframes instead of exact
            // seconds.
            ffmpeg().codec.setCopy();           
            ffmpeg().input.setFile(input);
            ffmpeg().output.setFile(outputMP4);
            ffmpeg().output.overwrite(true);
            
            super.doExecAndWait();
	}
        
        /**
         * 
         * @param input
         * @param secondsFromEnd seek position, counted back from the end of the input
         * @param secondsDuration
         * @param outputMP4 this method removes the file if it already exists
         * @throws Exception 
         */
	public void execFromEnd( File input, int secondsFromEnd, Long secondsDuration, File outputMP4) throws Exception {
            
            // Zero or negative returns before reset and delete, so the earlier settings and the
            // old output remain.
            if (secondsFromEnd<=0){
                //exit quietly
                return;
            }

            ffmpeg().reset();
            
            outputMP4.delete();

            // false makes the seek count back from the end of the input.
            ffmpeg().input.seek.fromStartOrEnd=false;
            ffmpeg().input.seek.setSeconds(secondsFromEnd);
            if (secondsDuration!=null){
                // No positive check is done here, unlike execFromStart.
                ffmpeg().t.setSeconds(secondsDuration.intValue());
            }
            ffmpeg().codec.setCopy();           
            ffmpeg().input.setFile(input);
            ffmpeg().output.setFile(outputMP4);
            ffmpeg().output.overwrite(true);
            
            super.doExecAndWait();
	}
	
}
