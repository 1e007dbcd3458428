/*
 * Lets callers fill an image pixel by pixel, then finish it by closing.
 */
package solvedex.tupiai.opencv.flows;

public interface RasterImageBuilder extends AutoCloseable {
	void start();
	void setRGB(int x, int y, int rbg);
}
