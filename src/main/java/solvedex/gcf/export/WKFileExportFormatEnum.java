package solvedex.gcf.export;

/** Well-known output file types; the constant name is the file extension. */
public enum WKFileExportFormatEnum {
	html,
	pdf,
	xlsx,
	csv,
	txt,
	json,
	xml,
	zip
}
