/*
 * Writes an image stream as an RTF picture group to a string consumer. The group is a "{\pict"
 * header naming the format control word and the goal width and height in twips, then every byte as
 * two lowercase hex digits, then a closing brace. When addFileStartAndEnd is set, the group is
 * wrapped in "{\rtf" and "}" to form a standalone document. The StringBuffer constructor routes
 * output into a buffer through StringBufferConsumer.
 */
package solvedex.filemanager.countbooks.export.rtf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

public class RTFImageFormat {

	final Consumer<String> output;
	final boolean addFileStartAndEnd;
	
	RTFImageFormat(StringBuffer sb,boolean addFileStartAndEnd) {
		this(new StringBufferConsumer(sb),addFileStartAndEnd);
	}
	
	RTFImageFormat(Consumer<String> c,boolean addFileStartAndEnd) {
		this.output = c; 
		this.addFileStartAndEnd = addFileStartAndEnd;
	}
	
	public void append(String srcPath,String format,int widthPx,int heightPx) throws IOException {
		append(new File(srcPath),format,widthPx,heightPx);
	}
	
	/**
	 * The stream is closed even if writing fails; output already sent to the consumer stays there.
	 */
	public void append(File src,String format,int widthPx,int heightPx) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
			append(in,format,widthPx,heightPx);
		}
		finally {
			in.close();
		}
	}
	
	/**
	 * Twip conversions: 1440 per inch, 20 per pixel (so 72 pixels per inch) and 1440/25.4 per
	 * millimetre, rounded to the nearest integer.
	 */
	public static class TWIP {
		public final int value;
		private TWIP(int v) {
			this.value = v;
		}
		public static TWIP fromPixels(int pixels) {
			return new TWIP(pixels * 20);
		}
		public static TWIP fromInches(double inches) {
			return new TWIP((int)Math.rint((inches*1440)));
		}
		public static TWIP fromMM(double mm) {
			return new TWIP((int)Math.rint((mm*56.692913386)));
		}
		public int getValue() {
			return this.value;
		}
		/**
		 * Width then height: A4 gives 11906 by 16838 twips.
		 */
		public static TWIP[] getA4() {
			return new TWIP[] {TWIP.fromMM(210.0),TWIP.fromMM(297.0)};
		}
		/**
		 * Width then height: 8.5 by 11 inches gives 12240 by 15840 twips.
		 */
		public static TWIP[] getUSLetter() {
			return new TWIP[] {TWIP.fromInches(8.5),TWIP.fromInches(11.0)};
		}
	}

	public void append(InputStream src,String format,int widthPx,int heightPx) throws IOException {

		int ansicpg = 1252;
		int picw = 26458;
		int pich = 19500;

		// A 460-pixel width becomes a picwgoal of 9200.
		TWIP picwgoal = TWIP.fromPixels(widthPx);
		TWIP pichgoal = TWIP.fromPixels(heightPx);
		
		if(addFileStartAndEnd) {
			output.accept("{\\rtf\r\n");
		}
		output.accept("{\\pict\\"+format+"\\picwgoal"+picwgoal.getValue()+"\\pichgoal"+pichgoal.getValue()+"\r\n");
		
		// Image bytes are written as two-digit hex values
		int i;
		while((i=src.read())!=-1) {
			// Bytes read as 0 to 255 give one or two lowercase hex digits; a single digit is
			// padded, so byte 10 is written as "0a".
			String hexStr = Integer.toHexString(i);
			if(hexStr.length()==1) {
				output.accept("0");
			}
			output.accept(hexStr);
		}
		
		// The hex runs on one line with no breaks, and the line ends before the closing brace.
		output.accept("\r\n");
		output.accept("}");
		if(addFileStartAndEnd) {
			output.accept("}");
			output.accept("\r\n");
		}
		
	}

	static class StringBufferConsumer implements Consumer<String> {
		private StringBuffer output;
		StringBufferConsumer(StringBuffer sb) {
			this.output = sb;
		}
		@Override
		public void accept(String s) {
			output.append(s);
		}
	}
}
