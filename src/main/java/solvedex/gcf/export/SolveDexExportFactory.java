package solvedex.gcf.export;

import solvedex.gcfreader.exports.multi.MultiFileExport;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;

import java.io.File;
import java.util.function.Predicate;

/** Makes exports by format key, for formats that live outside the program's own export list. */
public interface SolveDexExportFactory {

	interface SolveDexExportSingle {
		SolveDexExportInfo getInfo();

		void init(String param) throws Exception;

		/** null filters keep every record */
		void setFilters(Predicate<VehicleRec> vehicleFilter, Predicate<VehicleTallyRec> tallyFilter);

		/** @return the name of the written file, relative to outputDir */
		String export(RawTrafficDataFilename fileName, RawTrafficData input, File outputDir, boolean metricOrUSCustomary) throws Exception;
	}

	interface SolveDexExportMulti {
		SolveDexExportInfo getInfo();

		/** @return the name of the written file, relative to outputDir, or null when nothing was written */
		String export(Iterable<MultiFileExport.MultiFileExportData> data, File outputDir, boolean metricOrUSCustomary) throws Exception;
	}

	/** @param singleOrMulti true for the single-file formats, false for the multi-file ones */
	Iterable<String> getFormatKeys(boolean singleOrMulti);

	/** null when the key is not a single-file format */
	SolveDexExportSingle newExportSingle(String formatKey) throws Exception;

	/** null when the key is not a multi-file format */
	SolveDexExportMulti newExportMulti(String formatKey) throws Exception;
}
