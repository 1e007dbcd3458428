/*
 * Opens a PDF with PDFBox in init, then renders its pages as 300 DPI RGB images, pulls the image
 * XObjects from each page's resources, or strips its text. Images go to a PDFImageReceiver. The
 * default SaveImageToFile writes each one as a PNG and keeps the files in two lists. The
 * no-argument methods take their output paths from PDFScraperImpl_FileCache: an "images" or "text"
 * folder beside the PDF. init must run before any extraction or close, because document and cache
 * stay null until then.
 */
package solvedex.crm.pdfscraper;

import com.vaultagemedia.apputils.CopyUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.tools.imageio.ImageIOUtil;

/**
 * PDF Scraper
 *
 */
public class PDFScraperImpl extends PDFScraper {
	
	/**
	 * Loaded once by init, read by every extraction method and released by close.
	 */
	private PDDocument document;
	private PDFScraperImpl_FileCache cache;

	/**
	 * Leaves document and cache null, so init must be called before any other method.
	 */
	public PDFScraperImpl() {
	}
	
	public PDFScraperImpl(final File pdf) throws IOException {
		init(pdf);
	}

	@Override
	public void init(final File pdf) throws IOException {
		// The cache is only created after the load succeeds, so a file that fails to load leaves
		// cache null.
		document = Loader.loadPDF(pdf);
		
		cache = new PDFScraperImpl_FileCache(pdf);
	}
	
	@Override
	public PDFImageReceiver createPDFImageReceiver(File to_dir) {
		return new PDFScraperImpl.SaveImageToFile(to_dir);
	}
	
	/**
	 * Converts all pages to images and saves them to the cache image directory
	 * 
	 * @throws IOException
	 */
	public void convertPagesToImages() throws IOException {
		
		// For /data/report.pdf this is /data/images/report.pdf, a folder named after the PDF file;
		// the receiver creates it.
		final File to_dir = cache.getImgDir();
		
		PDFImageReceiver callback = createPDFImageReceiver(to_dir);
		
		convertPagesToImages(callback);
	}
		
	/**
	 * Converts all pages to images and returns the list of image files
	 * 
	 * @throws IOException
	 */
	@Override
	public Collection<File> convertPagesToImages(PDFImageReceiver callback) throws IOException {
		
		PDFRenderer pdfRenderer = new PDFRenderer(document);

		int page_counter = 0;

		for (PDPage page : document.getPages()) {
	
			// The renderer is indexed by page_counter, which advances with the loop, so pages are
			// rendered in order from index 0.
			BufferedImage bim = pdfRenderer.renderImageWithDPI(page_counter, 300, ImageType.RGB);
			
			callback.receivePageImage(bim, page_counter);
			
			page_counter++;
		}
		
		// For SaveImageToFile this list also holds files stored by earlier calls on the same
		// receiver.
		return callback.getPageImages();
	}

	/**
	 * Extracts images from the PDF and saves them to the cache image directory
	 * 
	 * @throws IOException
	 */
	public void extractImages() throws IOException {
		
		final File to_dir = cache.getImgDir();
		
		PDFImageReceiver callback = createPDFImageReceiver(to_dir);
		
		extractEmbeddedImages(callback);
	}


	/**
	 * Extracts images from the PDF and passes them to the provided receiver
	 * 
	 * @throws IOException
	 */
	@Override
	public Collection<File> extractEmbeddedImages(PDFImageReceiver callback) throws IOException {
		
		
		int page_counter = 0;
		
		for (PDPage page : document.getPages()) {
		    PDResources pdResources = page.getResources();
		
		    // Restarts on each page, so the third image on the second page is passed as page 1,
		    // image 2.
		    int image_counter = 0;
		    
		    // Only image XObjects take an index; other XObject kinds are passed over without using
		    // a number.
		    for (COSName xobject : pdResources.getXObjectNames()) {
		        if (pdResources.isImageXObject(xobject)) {
		            PDImageXObject pdxObjectImage = (PDImageXObject) pdResources.getXObject(xobject);
		            
		            BufferedImage bim = pdxObjectImage.getImage();
		            
		            callback.receiveEmbeddedImage(bim, page_counter, image_counter);
		            
		            image_counter++;
		        }
		    }
		    
		    page_counter++;
		}

		return callback.getEmbeddedImages();
	}
	
	/**
	 * Extracts text from a PDF and saves the output to a file
	 * 
	 * @return  Output file
	 * @throws IOException
	 */
	public File extractText() throws IOException {
		
		// For /data/report.pdf this is /data/text/report.pdf.txt; getTxtFile creates the text
		// folder first.
		File result = cache.getTxtFile();
		
		String text = extractAllText();
		
		CopyUtils.copyStringToFile(text, result);
		
		return result;
	}

	/**
	 * @return All text read from PDF
	 * @throws IOException
	 */
	@Override
	public String extractAllText() throws IOException {
		
		// A new stripper with default settings reads every page of the loaded document.
		PDFTextStripper stripper = new PDFTextStripper();
		
		String result = stripper.getText(document);

		return result;
	}

	@Override
	public void close() throws IOException {
		document.close();
	}
	
	static class SaveImageToFile implements PDFImageReceiver {

		final File to_dir;
		private final List<File> page_images;
		private final List<File> embedded_images;
		
		SaveImageToFile(File to_d) {
			to_dir = to_d;
			// mkdirs also creates missing parents, including the per-PDF subfolder that getImgDir
			// returns but does not create.
			to_dir.mkdirs();
			
			page_images = new ArrayList<File>();
			embedded_images = new ArrayList<File>();
		}
		
		/**
		 * Page images pass image_id -1, so (3, -1) gives 3.png and (3, 2) gives 3_2.png; a second
		 * call with the same ids writes to the same file.
		 */
		private File store(BufferedImage bim, int page_id, int image_id) throws IOException {
			StringBuilder name = new StringBuilder();
			
			name.append(page_id);
			
			if (image_id > -1) {
				name.append('_').append(image_id);
			}
			
			name.append(".png");
			
			File result = new File(to_dir, name.toString());
			
			// The PNG format comes from the file suffix, and 300 DPI is stored in the image
			// metadata to match the render resolution.
			ImageIOUtil.writeImage(bim, result.getAbsolutePath(), 300);
			
			return result;
		}
		
		@Override
		public boolean receivePageImage(BufferedImage bim, int page_id) throws IOException {
			page_images.add(store(bim, page_id, -1));
			
			return true;
		}

		@Override
		public boolean receiveEmbeddedImage(BufferedImage bim, int page_id, int image_id) throws IOException{
			embedded_images.add(store(bim, page_id, image_id));
			
			return true;
		}

		@Override
		public Collection<File> getPageImages() {
			// Returns the internal list itself, so callers see images added later.
			return page_images;
		}

		@Override
		public Collection<File> getEmbeddedImages() {
			return embedded_images;
		}
	}
	
	/**
	 * File Cache methods for scraped PDFs
	 *
	 */
	static class PDFScraperImpl_FileCache {
		private final File pdf_file;
		
		PDFScraperImpl_FileCache(final File pdf) {
			pdf_file = pdf;
		}
		
		public File getImgDir() {
			// mkdir makes only this one level, and only if the PDF's parent folder exists; for a
			// bare file name getParentFile is null and the folder is relative to the working
			// directory.
			final File to_dir = new File(pdf_file.getParentFile(), "images");
			to_dir.mkdir();
			
			return new File(to_dir, pdf_file.getName());
		}

		public File getTxtFile() {
			final File to_dir = new File(pdf_file.getParentFile(), "text");
			to_dir.mkdir();
			
			return new File(to_dir, pdf_file.getName() + ".txt");
		}
	}
}
