package solvedex.imageutils;

import java.io.File;
import java.util.List;

public interface VideoFrameUtils {

    /**
     * Must be called before any frame pulling or video conversion.
     */
    public void init(Object config) throws Exception;

    /**
     * pull out an individual frame
     * @param video a video file
     * @param frame e.g. <digits>.png
     * @throws Exception 
     */
    public long pullFrame(final File video, File frame) throws Exception;

    /**
     * 
     * @param video a video File
     * @param framesPerSec e.g. 1
     * @param outDir base dir for the output
     * @return the frame files.
     * @throws Exception 
     */
    public List<File> pullFrames(final File video, int framesPerSec, File outDir) throws Exception;
    
  /**
   * Builds a video from the images in imageDir at the given frame rate.
   */
  public void convertImagesToVideo(final File imageDir, int framesPerSecond, File video) throws Exception;

}
