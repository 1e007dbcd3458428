package solvedex.crm.pdfscraper;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

public abstract class PDFScraper implements Closeable {

	/**
	 * Must be called before any other method, since the other methods read the loaded document.
	 */
	public abstract void init(File pdf) throws IOException;
	
	/**
	 * Converts all pages to images and returns a list of image files
	 * @param callback  Receiver of the page images
	 * 
	 * @throws IOException
	 */
	public abstract Collection<File> convertPagesToImages(PDFImageReceiver callback) throws IOException;

	/**
	 * Extracts all embedded images and returns a list of image files
	 * @param callback  Receiver of the embedded images
	 * 
	 * @throws IOException
	 */
	public abstract Collection<File> extractEmbeddedImages(PDFImageReceiver callback) throws IOException;
	
	/**
	 * Callback that decides where extracted images go. Page indices passed to it are zero-based,
	 * in document page order.
	 */
	public static interface PDFImageReceiver {
		
		/**
		 * Called by the scraper, when a full page image has been extracted
		 * from the PDF
		 * 
		 * @param bim  Page image
		 * @param pageID  Page ID
		 * @return true, if the image is received successfully
		 * @throws IOException
		 */
		public boolean receivePageImage(BufferedImage bim, int pageID) throws IOException;
		
		/**
		 * Called by the scraper, when an embedded image has been extracted
		 * from the PDF
		 * 
		 * @param bim  Embedded image
		 * @param pageID  Page ID
		 * @param imageID  Image ID on the page
		 * @return  true, if the image is received successfully
		 * @throws IOException
		 */
		public boolean receiveEmbeddedImage(BufferedImage bim, int pageID, int imageID) throws IOException;
		
		/**
		 * @return List of all page images received
		 */
		public Collection<File> getPageImages();
		
		/**
		 * @return List of all embedded images that have been received
		 */
		public Collection<File> getEmbeddedImages();
	}

	/**
	 * Returns a fresh receiver whose collected file lists start empty, so each extraction run
	 * should use its own receiver.
	 */
	public abstract PDFImageReceiver createPDFImageReceiver(File img_dir);
	
	/**
	 * Returns the text of every page as one string.
	 */
	public abstract String extractAllText() throws IOException;
	
}
