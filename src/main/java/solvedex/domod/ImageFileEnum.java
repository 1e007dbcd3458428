/*
 * Recognises image files by extension and finds an image on disk by trying known extensions in
 * turn.
 */
package solvedex.domod;

import java.io.File;

public enum ImageFileEnum {
	/**
	 * jpeg accepts .jpg, .jpeg and .jfif; every other constant matches "." followed by its own
	 * name.
	 */
	jpeg {
		public boolean matches(String srcLowerCase) {
			return (srcLowerCase.endsWith(".jpg") || srcLowerCase.endsWith(".jpeg") || srcLowerCase.endsWith(".jfif"));
		}
			},
	png,
	gif,
	webp,
	svg;

	public static ImageFileEnum get(String src) {
		if(src==null) return null;
		// Lower-casing first lets "A.PNG" match png; the first match in declaration order wins.
		final String srcLowerCase = src.toLowerCase();
		for(ImageFileEnum i:ImageFileEnum.values()) {
			if(i.matches(srcLowerCase)) return i;
		}
		return null;
	}

	public boolean matches(String srcLowerCase) {
		return srcLowerCase.endsWith("." + this.name());
	}

	/**
	 * The extensions find tries, in this order; webp is not among them.
	 */
	public static String[] getExt() {
		return new String[] {"jpg","jpeg","jfif","png","gif","svg" };
	}

	/**
	 * A null dir returns null; with both x.jpg and x.png present, x.jpg is returned.
	 */
	public static File find(File dir,String imgFilenameNoExt) {
		final String[] EXT = getExt();
		if(dir==null) return null;
		for(String ext:EXT) {
			File result = new File(dir,imgFilenameNoExt+"."+ext);
			if(result.exists()) {
				return result;
			}
		}
		return null;
	}
}
