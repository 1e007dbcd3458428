/*
 * Runs one of five station report operations chosen by the user: packaging raw EC0 files,
 * packaging PDFs, merging RTF reports, moving MTE report content or fetching station photos.
 * getUserInputs picks the operation, loads the station registry, asks for the paths the operation
 * declares and checks them. It then calls a per-operation step that stores extra data in the
 * context under "inputs", "projectid" or "clientprojectid". executeNoUI reads those keys back for
 * the same operation, so both calls must share one context. Finally it hands inputs.output to
 * gcfm.exec.
 */
package solvedex.filemanager.newproject.coggreports;

import com.vaultagemedia.apputils.CopyUtils;
import com.vaultagemedia.io.Zipper;

import solvedex.SolveDexRawFileConverter;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.scripts.registerec0.WKMetrocountFileTypes;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper.MTEReportStationFieldList;
import solvedex.gcfreader.extensions.cogg.MTEReportHelper.MTEReportStationFields;
import solvedex.gcfreader.extensions.cogg.MTEReportScriptHelper;
import solvedex.gcfreader.extensions.cogg.MTEReportScriptHelper.FromAndTo;
import solvedex.relayapi.DeliveryMetaData;
import solvedex.relayapi.DeliveryMetaDataIO;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<COGGReportInputs> {

	@Override
	public COGGReportInputs getUserInputs(Map<String, Object> context) throws Exception {
		String opStr = prompt.promptEnum("Select Operation", op_enum.values(), null);
		if (opStr == null)
			return null;

		COGGReportInputs result = new COGGReportInputs();
		result.op = op_enum.valueOf(opStr);
		// Defaults to cogg_locations.txt in the temp directory and is remembered under the
		// "stationfile" key.
		result.stationFile = prompt.recentSettings.promptFile("stationfile", "Select Station Registry File", getTempDir(),
				"cogg_locations.txt", "txt");
		if (result.stationFile == null)
			return null;

		// Extract the station names and tell the user how many stations they have
		List<String> lines = CopyUtils.loadStrings(result.stationFile);
		// The registry is read twice: once as raw lines for display and once parsed into the
		// station fields the input steps use.
		MTEReportStationFieldList stations = MTEReportHelper.loadFields(result.stationFile);
		prompt.showTextEditor("There are " + stations.size() + " stations registered in " + result.stationFile.getName(), lines, null);

		// Setting keys are per operation, for example "MERGERTF.input", so each operation
		// remembers its own last path.
		String inputSettingName = result.op.name() + ".input";
		switch (result.op.getInputType()) {
		case file:
			result.input = prompt.recentSettings.promptFile(inputSettingName, result.op.getInputInfo(), null, null, null);
			if (result.input == null)
				return null;
			break;
		case directory:
			result.input = prompt.recentSettings.promptDir(inputSettingName, result.op.getInputInfo(), null);
			if (result.input == null)
				return null;
			break;
		// IMAGES takes this branch and leaves input null.
		case none:
			break;
		}
		// Skipped for RENAMEEC0 and RELAY_PDF, whose output type is none.
		if (result.op.getOutputType() != InputType.none) {
			String outputSettingName = result.op.name() + ".output";
			result.output = prompt.recentSettings.promptDir(outputSettingName, result.op.getOutputInfo(), null);
			if (result.output == null)
				return null;
		}

		// Runs before RENAMEEC0 gets its temp output, so that check sees output as null.
		result.op.assertInputAndOutput(result.input, result.output);

		boolean opResult = false;
		switch (result.op) {
		case MERGERTF:
			opResult = inputMERGERTF(result, stations, context);
			break;
		case REGISTER:
			opResult = inputREGISTER(result, stations, context);
			break;
		case IMAGES:
			opResult = inputIMAGES(result, stations, context);
			break;
		case RENAMEEC0:
			// Raw files are copied into this temp directory and zipped there; mkdir just returns
			// false if the directory already exists.
			result.output = super.getTempDir("gcfilemanager_coggreports");
			result.output.mkdir();
			opResult = inputRENAMEEC0(result, stations, context);
			break;
		case RELAY_PDF:
			opResult = inputRELAY_PDF(result, stations, context);
			break;
		}
		// A false step result cancels the wizard by returning null inputs.
		if (!opResult)
			return null;

		return result;
	}

	private boolean inputIMAGES(COGGReportInputs result, MTEReportStationFieldList stations, Map<String, Object> context) throws Exception {
		Long projectID = prompt.recentSettings.promptLong("projectid", "CRM Project ID", null);
		if (projectID == null)
			return false;
		this.gcfm.engine.crm.getProject(projectID);
		// Stored as a boxed Long; executeNoUI casts it back under the same key.
		context.put("projectid", projectID);
		return true;
	}

	private boolean inputMERGERTF(COGGReportInputs result, MTEReportStationFieldList stations, Map<String, Object> context) {

		// Find inputs that don't have an entry in the station registry
		MTEReportStationFieldList missingInputs = new MTEReportStationFieldList();
		// Subdirectory names are taken as station IDs and looked up in the registry.
		for (File dir : result.input.listFiles()) {
			if (dir.isDirectory()) {
				MTEReportStationFields stationInfo = stations.getFromStationID(dir.getName());
				if (stationInfo == null)
					missingInputs.add(stationInfo);
			}
		}
		if (missingInputs.size() > 0)
			prompt.showTextEditor("Some inputs are not registered", missingInputs, null);

		// Warn if the output folder already contains some RTF files
		int countRTF = 0;
		// The match ignores case, so REPORT.RTF is counted too.
		for (File f : result.output.listFiles()) {
			if (f.getName().toLowerCase().endsWith(".rtf"))
				countRTF++;
		}
		if (countRTF > 0) {
			// Declining stops the wizard; accepting lets the merge write into a folder that
			// already holds reports.
			if (!prompt.confirmContinue("The folder '" + result.output.getName() + "' already contains " + countRTF + " RTF files."))
				return false;
		}
		return true;
	}

	private boolean inputREGISTER(COGGReportInputs result, MTEReportStationFieldList stations, Map<String, Object> context) throws Exception {

		// Reloads the registry as a plain list for the MTE helper.
		List<MTEReportStationFields> stationFields = MTEReportHelper.loadFields(result.stationFile);

		// Search inside MTE Report output directory
		Map<String, List<FromAndTo>> all = MTEReportScriptHelper.selectFromMTEOutput(stationFields, result.input, result.output);
		// An empty selection returns false, so the wizard ends with nothing to move.
		if (all.size() > 0) {
			List<String> lines = new ArrayList();

			// Display all in a text window
			Iterator<Entry<String, List<FromAndTo>>> iter = all.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, List<FromAndTo>> e = iter.next();
				// Each group is headed by the station of its first entry, followed by every entry
				// in the group.
				lines.add(e.getValue().get(0).station.toString());
				for (FromAndTo item : e.getValue()) {
					lines.add(item.toString());
				}
			}
			prompt.showTextEditor("Found " + all.size() + " stations to move.", lines, 12);

			context.put("inputs", all);

			return true;
		} else {
			return false;
		}
	}

	private boolean inputRELAY_PDF(COGGReportInputs result, MTEReportStationFieldList stations, Map<String, Object> context) throws Exception {
		Map<String, FileToRename> all = new HashMap();
		List<String> lines = new ArrayList<>();
		int missing = 0;
		// Loop through from the station registry
		for (MTEReportStationFields station : stations) {
			FileToRename ftr = new FileToRename();
			// Every PDF is dated by the current time passed through trimMonth, not by a time read
			// from the file; this date feeds toYMD and toGCUri.
			ftr.startTime = RawFmtUtils.trimMonth(System.currentTimeMillis()).getTimeInMillis();
			ftr.stationFields = station;
			ftr.file = new File(result.input, station.getPDFFilename());
			if (ftr.file.exists()) {
				// Keyed by segment ID, so when two stations share a segment ID only the later PDF
				// is kept.
				all.put(station.segmentID, ftr);
				lines.add(ftr.file.getName() + "\tok");
			} else {
				lines.add(ftr.file.getName() + "\tMISSING!");
				missing++;
			}
		}
		prompt.showTextEditor("Found " + all.size() + " PDFs. " + missing + " were missing", lines, 12);
		context.put("inputs", all);

		// The ID is asked for even when no PDFs were found; the step still fails afterwards if the
		// map is empty.
		String purchaseOrderID = prompt.promptString("Enter the client project ID\nThis may be the purchase order ID", null);
		if (purchaseOrderID == null)
			return false;
		context.put("clientprojectid", purchaseOrderID);
		return all.size() > 0;
	}

	private boolean inputRENAMEEC0(COGGReportInputs inputs, MTEReportStationFieldList stations, Map<String, Object> context) throws Exception {
		final WKMetrocountFileTypes fileType = WKMetrocountFileTypes.metro_eco;
		final SolveDexRawFileConverter converter = FileImportHelper.createSolveDexRawFileConverter(fileType.name());
		// Collect the files to rename, matched to their registered stations
		List<EC0ToRename> filesToRename = new ArrayList();
		List<File> unknownFiles = new ArrayList();
		List<File> unrecognisedFiles = new ArrayList();

		for (File f : inputs.input.listFiles()) {
			// Only names that pass the metro_eco type test are parsed; all others are collected as
			// unknown.
			if (fileType.test(f.getName())) {
				if (converter.canConvert(f)) {
					// Only the header is read: SI supplies the station ID and SR the start time.
					RawTrafficDataHeader header = converter.convertHeader(f);
					// Files with a null header are skipped and not listed anywhere.
					if (header != null) {
						String stationID = header.S.SI.getValue();
						MTEReportStationFields stationFields = stations.getFromStationID(stationID);
						if (stationFields != null) {
							EC0ToRename ftr = new EC0ToRename(f);
							ftr.startTime = header.S.SR.getTime();
							ftr.stationFields = stationFields;
							filesToRename.add(ftr);
						} else {
							// Readable files whose station ID is not in the registry.
							unrecognisedFiles.add(f);
						}
					}
				}
			} else {
				unknownFiles.add(f);
			}
		}

		// Each line comes from EC0ToRename.toString: station ID, start date, current name and the
		// registry EC0 filename.
		prompt.showTextEditor("Found " + filesToRename.size() + " stations to copy.", filesToRename, 11);

		context.put("inputs", filesToRename);

		String purchaseOrderID = prompt.promptString("Enter the client project ID\nThis may be the purchase order ID", null);
		if (purchaseOrderID == null)
			return false;
		context.put("clientprojectid", purchaseOrderID);

		// Zero matches fails the step, which also keeps the progress divisor in executeNoUI above
		// zero.
		return filesToRename.size() > 0;
	}

	@Override
	public boolean executeNoUI(COGGReportInputs inputs, Map<String, Object> context, Predicate<Object> consumer, DoublePredicate progress)
			throws Exception {
		List<File> outputs = null;
		switch (inputs.op) {
		case RENAMEEC0:
			DeliveryMetaData META = new DeliveryMetaData();
			// The delivery reference is built from the client project ID and also names the zip.
			META.refID.set((String) context.get("clientprojectid"));
			META.refID.description = "Raw data for " + META.refID.toString();

			File zipFile = new File(inputs.output, META.refID.toString() + "_rawdata.zip");

			List<File> copiedFiles = new ArrayList();
			List<EC0ToRename> filesToRename = (List)context.get("inputs");
			for (EC0ToRename f : filesToRename) {
				// Throws if that name already exists in the temp output, which aborts the package.
				File output = f.copyTo(inputs.output);
				copiedFiles.add(output);
				META.addEntry(output.getName(), f.stationFields.stationID, null, null, f.toYMD(), f.toGCUri());
				// Reports the fraction copied so far; after the third of four files this is 0.75.
				progress.test((double) copiedFiles.size() / filesToRename.size());
			}
			File metaFile = new File(inputs.output, "META.PROPERTIES");
			DeliveryMetaDataIO.store(META, metaFile);
			copiedFiles.add(metaFile);
			consumer.test("Zipping files to " + zipFile.getAbsolutePath());
			Zipper.zipList(copiedFiles, zipFile.getAbsolutePath());
			// Deletes the copies and META.PROPERTIES, leaving the zip; the originals in the input
			// folder are not touched.
			for (File f : copiedFiles)
				f.delete();
			break;
		case REGISTER:
			@SuppressWarnings("unchecked")
			Map<String, List<FromAndTo>> list = (Map) context.get("inputs");
			// Performs the moves selected during input.
			outputs = MTEReportScriptHelper.executeMove(list);
			break;
		case MERGERTF:
			outputs = MTEReportHelper.buildReports(inputs.stationFile, inputs.input, super.getTempDir(), inputs.output,
					super.getEngine().config.webLocalFiles, consumer, progress);
			break;
		case IMAGES:
			Long projectID = (Long) context.get("projectid");
			List<MTEReportStationFields> stationFields = MTEReportHelper.loadFields(inputs.stationFile);
			for (MTEReportStationFields s : stationFields) {
				// Called once per registry station, writing into the chosen output directory.
				gcfm.engine.crm.downloadOneStationPhotoLinkRecent(projectID, s.stationID, inputs.output);
			}
			break;
		case RELAY_PDF:
				META = new DeliveryMetaData();
				// The _pdf suffix keeps this reference and zip name apart from the raw data
				// package.
				META.refID.set((String) context.get("clientprojectid") + "_pdf");
				META.refID.description = "Reports for " + META.refID.toString();
				copiedFiles = new ArrayList();

				zipFile = new File(inputs.output, META.refID.toString() + ".zip");

				Map<String, FileToRename> filesToRename2 = (Map) context.get("inputs");
				for (Entry<String, FileToRename> e : filesToRename2.entrySet()) {
					FileToRename ftr = e.getValue();
					// The input PDFs are zipped where they are, without copying.
					copiedFiles.add(ftr.file);
					META.addEntry(ftr.file.getName(), ftr.stationFields.stationID, null, null, ftr.toYMD(), ftr.toGCUri());
				}

				metaFile = new File(inputs.output, "META.PROPERTIES");
				DeliveryMetaDataIO.store(META, metaFile);
				copiedFiles.add(metaFile);

				consumer.test("Zipping files to " + zipFile.getAbsolutePath());
				Zipper.zipList(copiedFiles, zipFile.getAbsolutePath());
				// Only the metadata file is deleted, because the other zipped entries are the
				// input PDFs themselves.
				metaFile.delete();

				// Replaces output with the zip, so the final gcfm.exec call receives the zip file.
				inputs.output = zipFile;
			break;
		}

		gcfm.exec(inputs.output);
		return true;
	}
}
