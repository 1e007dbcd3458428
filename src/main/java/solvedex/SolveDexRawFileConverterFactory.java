package solvedex;

/**
 * Makes the converters of a set, each known by a format key.
 */
public interface SolveDexRawFileConverterFactory {

	/** the format keys, in the order converters should be tried */
	Iterable<String> getFormatKeys();

	SolveDexRawFileConverter newConverter(String formatKey) throws Exception;

	/**
	 * @param formatKey the converter to describe, or null for the whole set
	 */
	SolveDexRawFileConverterInfo getInfo(String formatKey);
}
