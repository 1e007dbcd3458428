/*
 * Collects pixels into an in-memory RGB image of the given size and writes it as a JPEG to the
 * output file only when close is called; start does nothing.
 */
package solvedex.tupiai.opencv.flows;

import solvedex.traffic.formats.XYPoint;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class RasterImageBuilderJPEG implements RasterImageBuilder {
	final BufferedImage image;
	final File output;

	public RasterImageBuilderJPEG(XYPoint dimensions, File output) {
		this.image = new BufferedImage(dimensions.getXAsInt(), dimensions.getYAsInt(), BufferedImage.TYPE_INT_RGB);
		this.output = output;
	}

	@Override
	public void close() throws Exception {
		ImageIO.write(image, "jpg", output);
	}

	@Override
	public void setRGB(int x, int y, int rbg) {
		image.setRGB(x, y, rbg);
	}

	@Override
	public void start() {

	}
}
