/*
 * Lists ffmpeg capture input formats, each able to set up a shared FFMPEG object to grab one frame
 * from a camera into a JPEG file. Every constant sets the output file, the format to its own name
 * and vframes to 1; they differ in how the camera is given as input, and the two mac variants also
 * fix the input frame rate at 30.
 */
package nortetec.ffmpeg;

import java.io.File;

public enum OSVariant {

    /**
     * windows
     */
    dshow{
        @Override
        public void initGrabCamImage(FFMPEG ffmpeg, String cameraName, File outputJPG){
            ffmpeg.input.setVideo(cameraName);
            ffmpeg.output.setFile(outputJPG);
            ffmpeg.f.set(name());
            ffmpeg.vframes=1;
        }
                
    },
    
    /**
     * linux
     */
    v4l2{
        @Override
        public void initGrabCamImage(FFMPEG ffmpeg, String cameraName, File outputJPG){
            // Here the camera name is treated as a file path.
            ffmpeg.input.setFile(new File(cameraName));
            ffmpeg.output.setFile(outputJPG);
            ffmpeg.f.set(name());
            ffmpeg.vframes=1;
        }
    },
            
    /**
     * mac
     */
    avfoundation{
        @Override
        public void initGrabCamImage(FFMPEG ffmpeg, String cameraName, File outputJPG){
            // The name goes into input.line as is, not set as a video or a file.
            ffmpeg.input.line=cameraName;
            ffmpeg.output.setFile(outputJPG);
            ffmpeg.input_framerate.set(30.0);
            ffmpeg.f.set(name());
            ffmpeg.vframes=1;
        }
    },
    
    /**
     * mac
     */
    qtkit{
        @Override
        public void initGrabCamImage(FFMPEG ffmpeg, String cameraName, File outputJPG){
            ffmpeg.input.line=cameraName;
            ffmpeg.output.setFile(outputJPG);
            ffmpeg.input_framerate.set(30.0);
            ffmpeg.f.set(name());
            ffmpeg.vframes=1;
        }
    };
    
    /**
     * re-init same instance
     * @param ffmpeg
     * @param cameraName
     * @param outputJPG 
     */
    public abstract void initGrabCamImage(FFMPEG ffmpeg, String cameraName, File outputJPG);
    
}
