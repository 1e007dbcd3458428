/*
 * Turns tab-separated rows pasted by the user into survey records, then prompts for a date, a
 * supplier ID and an output directory, and fills a SurveyFileCommandsInputs that executeNoUI later
 * consumes. A cancelled prompt, or a refusal to continue past parse errors, makes getUserInputs
 * return null. executeNoUI depends on the surveys, dateUTC, supplierID, resultFile and
 * photoChainID that getUserInputs sets. It first runs the chosen output's exec to write the CSV,
 * then feeds the same records to a KMLSequenceBuilderWriter to write a KML file next to it.
 */
package solvedex.filemanager.newproject.sequencelabels;

import com.vaultagemedia.apputils.Nullifier;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.sequencebuilder.KMLSequenceBuilderWriter;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

/** 
 * Reads pasted survey rows (SurveyID, Station ID, DirectionID, CounterID),
 * prompts for date, supplier ID and output directory,
 * then writes the sequence labels file and a KML file.
 */
public class Main extends ProjectMacro<SurveyFileCommandsInputs> {

	@Override
	public SurveyFileCommandsInputs getUserInputs(Map<String, Object> context) throws Exception {

		List<String> lines = prompt.showTextEditor(
				"Copy and paste the columns: SurveyID, Station ID, DirectionID, CounterID", 14);
		// An empty paste stops here before any parsing or prompting.
		if (lines.size() == 0)
			return null;
		// A new parser per call starts its line counter and error lists fresh. The line numbers it
		// reports are 1-based positions in the pasted text, and blank rows are counted too.
		SurveyCounterFieldLinesParser linesParser = new SurveyCounterFieldLinesParser();
		SurveyFileCommandsInputs inputs = new SurveyFileCommandsInputs();
		for (String row : lines) {
			// Short rows and invalid records both come back as null and are kept in the parser's
			// lists, so they never reach inputs.surveys.
			SurveyCounterFieldsRec rec = linesParser.parseLine(row);
			if (rec != null)
				inputs.surveys.add(rec);
		}
		if (linesParser.errorLines.size() > 0) {
			String errorMessage = "This file has " + linesParser.errorLines.size()
					+ " lines with less than 4 fields\nFirst one is at line "
					+ linesParser.errorLines.get(0);
			if (prompt.confirmContinue(errorMessage) == false)
				return null;
		}
		// Declining either prompt discards every parsed row.
		if (linesParser.errorRecords.size() > 0) {
			String errorMessage = "This file has " + linesParser.errorRecords.size() //
					+ " lines with errors\nFirst one is at line "
					+ linesParser.errorRecords.get(0).fileLineNumber;
			if (prompt.confirmContinue(errorMessage) == false)
				return null;
		}

		// This runs before the supplier prompt, whose message uses getServiceID() from the
		// addressing fields filled here.
		inputs.setFrom(gcfm.engine.config.getGCTraffic().newTrafficServerAddressingHelper());
		inputs.dateUTC = prompt.promptDate("Enter Date", "yyyy-MM-dd",
				RawFmtUtils.newGregorianCalendarTomorrowStart().getTimeInMillis());
		if (inputs.dateUTC == null)
			return null;
		inputs.supplierID = prompt.recentSettings.promptLong("supplierid", "Enter Supplier ID for '"
				+ inputs.getServiceID() + "'", null);
		if (inputs.supplierID == null)
			return null;

		// The output kind is fixed here, so executeNoUI always writes the sequence labels CSV from
		// this macro.
		inputs.output = SurveyFileCommandOutputEnum.sequence_labels;
		File selectedDir = prompt.recentSettings.promptDir("dir",
				"Directory with " + inputs.output.fileName, getTempDir());
		if (selectedDir == null)
			return null;

		// Deleting an existing file first means a run that is cancelled before the CSV is stored
		// leaves no old file at this path.
		inputs.resultFile = new File(selectedDir, inputs.output.fileName);
		if (inputs.resultFile.exists())
			inputs.resultFile.delete();

		// This is passed to the KML writer in executeNoUI.
		inputs.photoChainID = getEngine().config.getRelayService().photoSupplyChain_KLUDGE;

		return inputs;
	}

	/**
	 * Splits each row on tabs. A non-numeric first field makes Long.parseLong throw
	 * NumberFormatException, and that exception propagates out of getUserInputs.
	 */
	static class SurveyCounterFieldLinesParser {

		final List<Integer> errorLines = new ArrayList<>();
		final List<SurveyCounterFieldsRec> errorRecords = new ArrayList<>();

		/**
		 * Incremented on every call, whether or not the row is accepted.
		 */
		private int lineID = 0;

		public SurveyCounterFieldsRec parseLine(String row) {
			lineID++;
			// Trimming strips leading and trailing tabs, so a row whose outer columns are empty
			// can end up with fewer than four fields.
			String[] fields = RawFmtUtils.split(row.trim(), '\t');
			if (fields.length >= 4) {
				SurveyCounterFieldsRec r = new SurveyCounterFieldsRec();
				r.fileLineNumber = lineID;
				r.setSurveyID(Long.parseLong(fields[0]));
				r.setStationID(fields[1]);
				r.dirID = Nullifier.nullify(fields[2]);
				r.counterID = Nullifier.nullify(fields[3]);
				// Rejected records still carry their fileLineNumber, which the error prompt
				// reports.
				if (r.isValid())
					return r;
				errorRecords.add(r);
			} else {
				errorLines.add(lineID);
			}
			return null;
		}
	}

	/**
	 * Writes one comma-separated line per record. The counter ID column is appended only when it
	 * is non-null, so a line can have three or four fields.
	 */
	public static class SurveyCounterFieldLinesPrinter implements Closeable {

		private PrintWriter pw;
		int surveySequenceID = 0;
		char DELIM = ',';

		public SurveyCounterFieldLinesPrinter(File outputFile) throws IOException {
			// The file is created or truncated at once, and close() must be called to flush the
			// lines.
			pw = new PrintWriter(outputFile);
		}

		public void print(SurveyCounterFieldsRec rec) {
			String line = toLine(rec);
			pw.println(line.toString());
		}

		public String toLine(SurveyCounterFieldsRec rec) {
			String cID = Nullifier.nullify(rec.counterID);
			StringBuilder line = new StringBuilder();
			line.append(rec.getSurveyID());
			line.append(DELIM);
			line.append(Nullifier.notNull(rec.getStationID()));
			line.append(DELIM);
			line.append(Nullifier.notNull(rec.dirID));
			if (cID != null) {
				line.append(DELIM);
				line.append(cID);
			}
			return line.toString();
		}

		@Override
		public void close() throws IOException {
			pw.close();
		}

	}

	@Override
	public boolean executeNoUI(SurveyFileCommandsInputs slInputs, Map<String,Object> context, Predicate<Object> consumer, DoublePredicate progress)
			throws Exception {
		slInputs.output.exec(slInputs, this, consumer, progress);
		// sequence_labels sets linesCounted to -1 on cancellation, so the file is shown only after
		// at least one row was processed and the loop was not cancelled.
		if (slInputs.linesCounted > 0) {
			gcfm.messageLog.info(slInputs.resultFile);
			gcfm.fs.showFileInExplorer(slInputs.resultFile);
		}

		// With 4 records, progress receives 0.25, 0.5, 0.75 and 1.0. A false answer returns before
		// the KML is printed.
		double done = 0.;
		// This is the parent of resultFile, which is the directory the user picked.
		File saveToDir = slInputs.selectedDir();
		File kmlOutputFile = new File(saveToDir, "user_"
				+ RawFmtUtils.simpleDateFormat("yyyy-MM-dd").format(slInputs.dateUTC) + ".kml");
		KMLSequenceBuilderWriter kml = new KMLSequenceBuilderWriter(slInputs.projectTitle, null,
				slInputs.photoChainID, super.getEngine(), saveToDir);
		for (SurveyCounterFieldsRec rec : slInputs.surveys) {
			consumer.test("KML " + rec.toString());
			kml.add(rec.survey);
			done++;
			if (progress.test(done / slInputs.surveys.size()) == false)
				return false;
		}
		// Called once, after every record is added and before printing.
		kml.addTrajectory(null);
		kml.print(kmlOutputFile);
		consumer.test(kmlOutputFile);

		return false;
	}

}
