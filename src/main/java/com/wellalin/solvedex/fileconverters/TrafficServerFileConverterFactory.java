/*
 * Registers raw-file converters under format keys, each with a description and a constructor
 * reference, in a map filled once when the class loads. getFormatKeys lists the keys in
 * registration order, newConverter builds a new converter on every call, and getInfo describes
 * either the factory as a whole or a single key, always with the one shared VERSION.
 */
package com.wellalin.solvedex.fileconverters;

import solvedex.SolveDexRawFileConverter;
import solvedex.SolveDexRawFileConverterFactory;
import solvedex.SolveDexRawFileConverterInfo;
import solvedex.gcfreader.extensions.ms2.MS2DataDecoder;
import solvedex.gcfreader.extensions.wellalin.CSVTallies_SpeedClassImport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The raw-file converters by format key (loaded by its class name from FileImportHelper). */
public class TrafficServerFileConverterFactory implements SolveDexRawFileConverterFactory {

	public static final String DESCRIPTION = "Traffic Server File Converters";
	public static final String VERSION = "1.0";

	private record Entry(String description, Supplier<SolveDexRawFileConverter> create) {}

	private static final Map<String, Entry> CONVERTERS = new LinkedHashMap<>();

	static {
		CONVERTERS.put("csv_tallies_speedclass", new Entry("CSV Tallies by Speed and Class", CSVTallies_SpeedClassImport::new));
		CONVERTERS.put("xml_ms2", new Entry("MS2 XML", MS2DataDecoder::new));
		CONVERTERS.put("jpeg", new Entry("JPEG Image", JPEGConverter::new));
	}

	@Override
	public Iterable<String> getFormatKeys() {
		return CONVERTERS.keySet();
	}

	@Override
	public SolveDexRawFileConverter newConverter(String formatKey) throws Exception {
		Entry e = CONVERTERS.get(formatKey);
		// Unlike getInfo, which returns null for an unknown key, this fails with a
		// ConverterException naming this class and the key.
		if (e == null)
			throw new ConverterException(getClass().getSimpleName(), formatKey, "Unknown format key", null);
		return e.create().get();
	}

	@Override
	public SolveDexRawFileConverterInfo getInfo(String formatKey) {
		// A null key asks for the factory's own description rather than a converter's.
		if (formatKey == null)
			return new SolveDexRawFileConverterInfo(DESCRIPTION, VERSION);
		Entry e = CONVERTERS.get(formatKey);
		return e != null ? new SolveDexRawFileConverterInfo(e.description(), VERSION) : null;
	}
}
