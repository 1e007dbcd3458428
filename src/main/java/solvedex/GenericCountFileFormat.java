package solvedex;

/**
 * The general kind of a count file a converter reads.
 */
public enum GenericCountFileFormat {
	delimited, fixedwidth, xml, json, binary
}
