/*
 * Maps export format keys to export factories; the only key registered is "whitehorse2024_csv",
 * which builds a Whitehorse2024Export. Only single exports are offered: asking for multi lists no
 * keys, and newExportMulti returns null.
 */
package com.wellalin.solvedex.fileconverters;

import solvedex.gcf.export.SolveDexExportFactory;
import solvedex.gcfreader.extensions.whitehorse.Whitehorse2024Export;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** The export formats GCFileExporter offers by format key (loaded by its class name). */
public class TrafficServerExportFactory implements SolveDexExportFactory {

	/**
	 * A LinkedHashMap so that getFormatKeys lists keys in registration order.
	 */
	private static final Map<String, Supplier<SolveDexExportSingle>> SINGLE = new LinkedHashMap<>();

	static {
		SINGLE.put("whitehorse2024_csv", Whitehorse2024Export::new);
	}

	@Override
	public Iterable<String> getFormatKeys(boolean singleOrMulti) {
		return singleOrMulti ? SINGLE.keySet() : List.of();
	}

	@Override
	public SolveDexExportSingle newExportSingle(String formatKey) {
		Supplier<SolveDexExportSingle> s = SINGLE.get(formatKey);
		// An unknown key gives null rather than an exception; each known key builds a new export
		// on every call.
		return s != null ? s.get() : null;
	}

	@Override
	public SolveDexExportMulti newExportMulti(String formatKey) {
		return null;
	}
}
