package solvedex;

import solvedex.filemanager.importdata.FileImportHelper;

import java.io.File;
import java.util.function.Predicate;

/**
 * Converts one input file with the converter of a format key (or the first converter that
 * accepts it) into a new directory of count files in the output directory.
 */
public class GCFileConverter {
	private final File input, outputDir;
	private final String formatKey;
	private final SolveDexRawFileConverterOptions presetOptions;
	private final SolveDexRawFileConverterOptions nativeOptions = new SolveDexRawFileConverterOptions();

	/**
	 * @param formatKey null to pick the converter by the input
	 * @param options options to start from, may be null
	 */
	public GCFileConverter(File input, String formatKey, File outputDir, SolveDexRawFileConverterOptions options) {
		this.input = input;
		this.formatKey = formatKey;
		this.outputDir = outputDir;
		this.presetOptions = options;
	}

	public void setNativeOption(String name, String value) {
		nativeOptions.setNative(name, value);
	}

	public static SolveDexRawFileConverterInfo getVersion(String formatKey) throws Exception {
		return FileImportHelper.newConverterFactory().getInfo(formatKey);
	}

	private SolveDexRawFileConverter getConverter(SolveDexRawFileConverterFactory factory) throws Exception {
		if (formatKey != null) return factory.newConverter(formatKey);
		for (String key : factory.getFormatKeys()) {
			SolveDexRawFileConverter c = factory.newConverter(key);
			if (c.canConvert(input)) return c;
		}
		throw new Exception("No converter can read " + input.getName());
	}

	/**
	 * @return the directory holding the converted files
	 */
	public File exec(Predicate<Object> shouldContinue) throws Exception {
		SolveDexRawFileConverter converter = getConverter(FileImportHelper.newConverterFactory());
		SolveDexRawFileConverterOptions options = converter.createOptions();
		if (options == null) options = new SolveDexRawFileConverterOptions();
		if (presetOptions != null) presetOptions.getNativeOptions().forEach(options::setNative);
		nativeOptions.getNativeOptions().forEach(options::setNative);
		File result = new File(outputDir, "converted_" + System.currentTimeMillis());
		result.mkdirs();
		converter.convert(input, result, options, shouldContinue != null ? shouldContinue : o -> true);
		return result;
	}
}
