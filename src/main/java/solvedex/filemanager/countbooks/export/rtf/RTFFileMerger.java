/*
 * Merges RTF documents and images into one RTF file. The constructor opens a single "{\rtf" group,
 * each append writes content inside it, and close writes the matching "}" before closing the
 * underlying concatenator. Calls must therefore go: construct, append as needed, then close once.
 * RTF inputs lose their version control word so they become nested groups, while PNG and JPEG
 * inputs become hex-encoded picture groups.
 */
package solvedex.filemanager.countbooks.export.rtf;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.ImageFileEnum;
import solvedex.filemanager.countbooks.BinaryFileConcatenator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class RTFFileMerger implements Closeable {

	private final BinaryFileConcatenator c;

	public RTFFileMerger(File o) throws IOException {
		c = new BinaryFileConcatenator(o);
		c.getWindowsLineConsumer().accept("{\\rtf");
	}

	public static RTFFileMerger create(File output) throws IOException {
		return new RTFFileMerger(output);
	}

	/**
	 * Appends in array order; with addPageBreaks, each recognised file is followed by a page
	 * break.
	 */
	public RTFFileMerger appendAll(boolean addPageBreaks,File...files) throws IOException {
		for(File f : files) {
			append(f,addPageBreaks);
		}
		return this;
	}
	
	/**
	 * Starts a new section in landscape orientation with a page 16840 twips wide and 11901 high,
	 * about 297 by 210 mm.
	 */
	public void switchLandscape() {
		c.getWindowsLineConsumer().accept("");
		c.getWindowsLineConsumer().accept("\\sect \\lndscpsxn\\pgwsxn16840\\pghsxn11901");
	}
	
	/**
	 * Starts a new section with \sectd, which resets section formatting to its defaults.
	 */
	public void switchPortrait() {
		c.getWindowsLineConsumer().accept("");
		c.getWindowsLineConsumer().accept("\\sectd ");
	}
	
	public RTFFileMerger append(File f,boolean addPageBreak) throws IOException {

		boolean added = false;
		// The type comes from the lower-cased name: any name ending in "rtf" is merged as RTF,
		// otherwise the PNG and then the JPEG check applies; any other file is skipped and gets no
		// page break.
		String nameLwrCase = f.getName().toLowerCase();
		if(nameLwrCase.endsWith("rtf")) {
			appendRTF(f);
			added = true;
		}
		else if(ImageFileEnum.png.matches(nameLwrCase)) {
			// Images appended this way always use 460 by 360 pixels; appendImage takes the size
			// from the caller.
			appendPNG(f,460,360);
			added = true;
		}
		else if(ImageFileEnum.jpeg.matches(nameLwrCase)) {
			appendJPEG(f,460,360);
			added = true;
		}
		
		if(added && addPageBreak) {
			c.getStringConsumer().accept("\\page ");
		}
		
		return this;
	}

	public RTFFileMerger appendImage(File f,int widthPx,int heightPx,boolean addPageBreak) throws IOException {

		boolean added = false;
		String nameLwrCase = f.getName().toLowerCase();
		if(ImageFileEnum.png.matches(nameLwrCase)) {
			appendPNG(f,widthPx,heightPx);
			added = true;
		}
		else if(ImageFileEnum.jpeg.matches(nameLwrCase)) {
			appendJPEG(f,widthPx,heightPx);
			added = true;
		}
		
		if(added && addPageBreak) {
			c.getStringConsumer().accept("\\page ");
		}
		
		return this;
	}
	
	/**
	 * Only the first line is rewritten: "{\rtf1\ansi" becomes "{\ansi", keeping the opening brace
	 * so the inserted group stays balanced; "{\rtf" with no digit loses five characters instead of
	 * six.
	 */
	public RTFFileMerger appendRTF(File rtf) throws IOException {
		List<String> lines = CopyUtils.loadStrings(rtf);
		String firstLine = lines.get(0);
		if(firstLine.startsWith("{\\rtf1")) {
			firstLine = "{"+firstLine.substring(6);
		}
		else if(firstLine.startsWith("{\\rtf0")) {
			firstLine = "{"+firstLine.substring(6);
		}
		else if(firstLine.startsWith("{\\rtf")) {
			firstLine = "{"+firstLine.substring(5);
		}
		c.getWindowsLineConsumer().accept(firstLine);
		for(int i=1;i<lines.size();i++) {
			c.getWindowsLineConsumer().accept(lines.get(i));
		}
		return this;
	}
	
	public RTFFileMerger appendJPEG(File jpeg,int widthPx,int heightPx) throws IOException {
		// false means no "{\rtf" wrapper, since the merger's own outer group already encloses the
		// picture.
		RTFImageFormat im = new RTFImageFormat(c.getStringConsumer(),false);
		im.append(jpeg,"jpegblip",widthPx,heightPx);
		return this;
	}

	public RTFFileMerger appendPNG(File png,int widthPx,int heightPx) throws IOException {
		RTFImageFormat im = new RTFImageFormat(c.getStringConsumer(),false);
		im.append(png,"pngblip",widthPx,heightPx);
		return this;
	}
	
	@Override
	public void close() throws IOException {
		if(c==null) {
			return;
		}
		
		// Closes the group opened in the constructor.
		c.getStringConsumer().accept("}");
		c.close();
	}

}
