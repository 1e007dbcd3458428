/*
 * File types recognised by the end of the file name. jpeg accepts two extensions.
 */
package solvedex.domod;

/**
 * File types kept with projects, known by their extensions.
 */
public enum SolveDexProjectFileTypeEnum {
	jpeg(".jpg", ".jpeg"), png(".png"), mp4(".mp4"), avi(".avi"), pdf(".pdf");

	private final String[] extensions;

	SolveDexProjectFileTypeEnum(String... ext) {
		extensions = ext;
	}

	public boolean matchName(String fileName) {
		if (fileName == null) return false;
		// The name is lower-cased, so "PHOTO.JPG" matches jpeg.
		String lower = fileName.toLowerCase();
		for (String e : extensions) {
			// Each extension includes its dot, so "photojpg" does not match.
			if (lower.endsWith(e)) return true;
		}
		return false;
	}
}
