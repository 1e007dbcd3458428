/*
 * Pulls one frame from a video at a given second, and builds a video from PNG files with text
 * drawn through AddText.
 */
package solvedex.imageutils.awt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

public interface TrafficVideoFrameGrabber {

    public BufferedImage pullFrame(final File video, double timeSecs, final int[] size, File outputFrame) throws Exception;

    public void convertImagesToVideo(final List<File> pngFiles, int framesPerSecond, final File outVideo, AddText couts) throws Exception;

}
