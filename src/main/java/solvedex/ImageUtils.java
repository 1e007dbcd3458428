/*
 * Decodes images from files, streams or base64 data: URLs, writes width-scaled JPEG copies, saves
 * images to files and base64-encodes a file's raw bytes. The data-URL parser checks the header and
 * hands the payload to the three-argument overload, and the file-based scaling overload opens a
 * stream for the stream overload.
 */
package solvedex;

import com.vaultagemedia.apputils.Base64EncoderDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageUtils {

	/**
	 * Closes the stream it opens even when scaling throws.
	 */
	public boolean makeScaledImage(File input, int widthPx, File outputFile) throws IOException {
		FileInputStream fis = new FileInputStream(input);
		try {
			return makeScaledImage(fis, widthPx, outputFile);
		} finally {
			fis.close();
		}
	}

	/**
	 * Returns false without writing when ImageIO finds no reader for the data; the caller's stream
	 * is left open.
	 */
	public boolean makeScaledImage(InputStream inputStream, int widthPx, File outputFile) throws IOException {
		BufferedImage sourceImage = ImageIO.read(inputStream);
		if (sourceImage == null) {
			return false;
		}
		// A height of -1 keeps the aspect ratio, so 800x600 at width 200 becomes 200x150; the RGB
		// copy drops any alpha before the JPEG write.
		Image thumbnail = sourceImage.getScaledInstance(widthPx, -1, Image.SCALE_SMOOTH);
		BufferedImage bufferedThumbnail = new BufferedImage(thumbnail.getWidth(null), thumbnail.getHeight(null), BufferedImage.TYPE_INT_RGB);
		bufferedThumbnail.getGraphics().drawImage(thumbnail, 0, 0, null);
		saveTo(bufferedThumbnail, "jpeg", outputFile);
		return true;
	}

	/**
	 * Only the encoding "base64" is decoded; any other gives null, as does data ImageIO cannot
	 * read.
	 */
	public BufferedImage fromHtmlImageData(String mime, String encoding, String inputData) throws IOException {
		if (encoding.equals("base64")) {
			Base64EncoderDecoder decoder = new Base64EncoderDecoder();
			byte[] bytes = decoder.decode(inputData);
			return ImageIO.read(new ByteArrayInputStream(bytes));
		}
		return null;
	}

	//data:image/jpeg;base64,... | data:image/png;base64,...
	public BufferedImage fromHtmlImageData(String data) throws IOException {
		String err = "Data file is not base64 encoded image";
		int posComma = data.indexOf(',');
		// The comma must sit at index 16 to 23: "data:image/png;base64," puts it at 21 and
		// "data:image/jpeg;base64," at 22.
		if (posComma < 16 || posComma > 23) {
			throw new IOException(err + " [1]");
		}
		String encodingLine = data.substring(0, posComma);
		if (!data.startsWith("data:")) {
			throw new IOException(err + " [2]");
		}
		int posSemiColon = encodingLine.indexOf(';');
		if (posSemiColon < 0) {
			throw new IOException(err + " [4]");
		}
		// Index 5 skips "data:", giving for example "image/png" as mime and "base64" as encoding.
		String mime = encodingLine.substring(5, posSemiColon);
		String encoding = encodingLine.substring(posSemiColon + 1);
		BufferedImage result = fromHtmlImageData(mime, encoding, data.substring(posComma + 1));
		if (result == null) {
			throw new IOException(err + " [5]");

		}
		return result;
	}

	public void saveTo(BufferedImage img, String format, File outputFile) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			ImageIO.write(img, format, outputStream);
		} finally {
			outputStream.close();
		}
	}

	public String toBase64(File png) throws Exception {
		Base64EncoderDecoder enc = new Base64EncoderDecoder();
		// The buffer is sized from the file length and filled one byte per read while bytes are
		// reported available.
		byte[] result = new byte[(int) png.length()];
		FileInputStream fis = new FileInputStream(png);
		try {
			int i = 0;
			while (fis.available() > 0) {
				result[i] = (byte) fis.read();
				i++;
			}
		} finally {
			fis.close();
		}
		return enc.encode(result);
	}

}
