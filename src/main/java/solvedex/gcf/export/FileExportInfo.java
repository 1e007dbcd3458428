package solvedex.gcf.export;

/** What an export offers: its id, file type, description, origin and the data it exports. */
public interface FileExportInfo {

	/** true for an export of one file, false for one over many files */
	boolean isSingleOrMulti();

	String getId();

	String getExt();

	String getDescription();

	/** The organisation or system the format comes from; null for general formats. */
	String getOrigin();

	FileExportMainDataEnum getMainData();
}
