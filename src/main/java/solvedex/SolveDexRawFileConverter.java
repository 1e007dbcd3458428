package solvedex;

import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

/**
 * Converts the files of a counter or another system into count files.
 */
public interface SolveDexRawFileConverter {

	boolean canConvert(File file);

	SolveDexRawFileConverterOptions createOptions();

	/**
	 * Writes the count files of the input into the directory.
	 * 
	 * @param shouldContinue answers false to stop
	 * @return the name of the file written, or null
	 */
	String convert(File input, File outputDir, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) throws Exception;

	/** the station header of the input, or null when it has none */
	RawTrafficDataHeader convertHeader(File input) throws Exception;

	/** converts the lines of an input file */
	RawTrafficDataPlusFilename loadText(List<String> lines, SolveDexRawFileConverterOptions options, Predicate<Object> shouldContinue) throws Exception;
}
