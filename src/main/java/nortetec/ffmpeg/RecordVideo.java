/*
 * Records camera video to a file by filling the shared FFMPEG settings from a RecordVideoInput and
 * then running them; setup returns the built command string so it can be checked without starting
 * ffmpeg.
 */
package nortetec.ffmpeg;

import java.io.File;

public class RecordVideo extends FFMPEGOperation{

    public void exec( RecordVideoInput input, File output) throws Exception {
        setup(input, output);
        doExec(input.blocking);
    }
    
    /**
     * 
     * @param input
     * @param output
     * @return for testing
     */
    public String setup(RecordVideoInput input,File output){
        output.delete();
        
        // Reset first so settings left by an earlier operation on the same FFMPEG object do not
        // leak into this command.
        ffmpeg().reset();
        
        ffmpeg().s.set(input.width, input.height);
        ffmpeg().f.set(input.osV.name());
        ffmpeg().t.setSeconds(input.durationSecs);
        ffmpeg().vf_chain.setFlipVideo(input.flipHorizontal, input.flipVertical);
                
        // An fps of zero or less leaves the output frame rate as reset left it.
        if (input.fps>0){
            ffmpeg().output_framerate.value=input.fps;
        }
        
        // dshow addresses the camera as a named video input; every other variant passes it as a
        // device.
        if (input.osV==OSVariant.dshow){
            ffmpeg().input.setVideo(input.cameraName);
        }else{
            ffmpeg().input.setDevice(input.cameraName);
        }
        ffmpeg().output.setFile(output);
        ffmpeg().output.overwrite(true);
        return ffmpeg().toString();
    }
    
    public static class RecordVideoInput{
        
        public String cameraName;
        public int width;
        public int height;
        public int fps;
        public int durationSecs;
        public void setDurationMinutes(int m){durationSecs=m*60;}
        public OSVariant osV=OSVariant.v4l2;
        public boolean blocking=false;        //for test code, default is blocking=FALSE
        public boolean flipHorizontal=false;
        public boolean flipVertical=false;
        
    }
    
}
