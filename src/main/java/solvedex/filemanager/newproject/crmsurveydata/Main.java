/*
 * Builds a new project from CRM survey data. getUserInputs asks for a project ID and which data to
 * fetch; _executeNoUI downloads the survey script and, if asked, the station-photo listing and its
 * images; createProject makes the project; afterCreate imports the downloaded images into it.
 * These steps must run in that order. They share state through the crmsurveydata_inputs object and
 * through the context map under "script.exe" (the compiled survey script) and "imgfiles" (the
 * images that actually arrived). execNoStopping runs the same sequence without prompts, for data
 * files only.
 */
package solvedex.filemanager.newproject.crmsurveydata;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.SimpleJSONParser;

import solvedex.domod.SolveDexProject;
import solvedex.domod.SolveDexProjectList;
import solvedex.domod.WKProjectStatusEnum;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.NewProjectWizardEnum;
import solvedex.filemanager.importdata.FileImportHelper;
import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.filemanager.scripts.GCFMExecutable;
import solvedex.filemanager.scripts.GCFMScriptInterpreter;
import solvedex.filemanager.scripts.GCFMScriptedCommandContextUIService_INTERNAL;
import solvedex.gcfreader.ImportFileResult;
import solvedex.gcfreader.config.ImagesRepository;
import solvedex.project.PsSingleProject;
import solvedex.relayapi.ContentDataFile;
import solvedex.relayapi.SupplyChainConnection;
import solvedex.relayapi.receiving.TrackRequest;
import solvedex.relayapi.sending.SupplyChainResponse;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {

	/**
	 * Returns null when the user cancels a prompt or gives no positive project ID; otherwise
	 * returns inputs with the project ID and data flags set.
	 */
	@Override
	public crmsurveydata_inputs getUserInputs(Map<String, Object> context)
			throws Exception {
		crmsurveydata_inputs inputs = new crmsurveydata_inputs();
		List<GCProjectWrapper> projects = new ArrayList<GCProjectWrapper>();
		if (user().getIsSignedIn()) {
			SolveDexProjectList srcProjects = getEngine().crm
					.getProjects(user().getUserID(), new WKProjectStatusEnum[] {
							WKProjectStatusEnum.active,
							WKProjectStatusEnum.pendingcompleted });
			if (srcProjects.size() > 0) {
				projects = toGCProjectWrapper(srcProjects);
				// The list starts with a placeholder of ID 0, so picking it gives projectID 0,
				// which fails the validity check and leads to the manual ID prompt below.
				String id = prompt.promptEnum("Select project", projects, null);
				if (id == null) {
					return null;
				}
				inputs.projectID = Long.parseLong(id);
			}
		}
		if (!inputs.isProjectIDValid()) {
			// Also reached when the user is not signed in or has no active or pending-completed
			// projects.
			inputs.projectID = prompt.promptLong("Enter project ID", 0l);
		}
		if (!inputs.isProjectIDValid()) {
			return null;
		}
		if (getEngine().projects.hasProject(inputs.projectID)) {
			if (!prompt.confirmContinue("Project exists on this machine")) {
				return null;
			}
		}
		String wd = prompt.promptEnum("Which data are you downloading?",
				WhichDataToGetEnum.values(), null);
		if (wd == null) {
			return null;
		}
		WhichDataToGetEnum whichData = WhichDataToGetEnum.valueOf(wd);
		// set only turns flags on, which works here because inputs is fresh with both flags false.
		whichData.set(inputs);
		return inputs;
	}

	@Override
	public boolean executeNoUI(ProjectMacroInputs input,
			Map<String, Object> context, Predicate<Object> consumer,
			DoublePredicate progress) throws Exception {
		return _executeNoUI((crmsurveydata_inputs) input, context, consumer,
				progress);
	}

	/**
	 * Runs download and creation without prompts, for files only. Returns null if nothing was
	 * exported or no project was created; otherwise it makes the new project current and runs
	 * afterCreate on it. Because getImages is false, no "imgfiles" entry is stored and afterCreate
	 * imports nothing.
	 */
	public static PsSingleProject execNoStopping(GCFileManager gcfm,
			long projectID, Predicate<Object> consumer,
			DoublePredicate progress) throws Exception {
		Main delegate = (Main) NewProjectWizardEnum.crmsurveydata.create(gcfm);
		Map<String, Object> context = new HashMap<String, Object>();
		crmsurveydata_inputs inputs = new crmsurveydata_inputs();
		inputs.projectID = projectID;
		inputs.getFiles = true;
		inputs.getImages = false;
		boolean didExport = delegate._executeNoUI(inputs, context, consumer,
				progress);
		if (!didExport) {
			return null;
		}
		PsSingleProject result = delegate._createProject(inputs,
				(GCFMExecutable) context.get("script.exe"));
		if (result != null) {
			gcfm.setCurrentProject(result, true, true);
			delegate.afterCreate(inputs, result, context);
		}
		return result;
	}

	/**
	 * Returns true when files or images were requested, and false when the survey script does not
	 * compile.
	 */
	public boolean _executeNoUI(crmsurveydata_inputs inputs,
			Map<String, Object> context, Predicate<Object> consumer,
			DoublePredicate progress) throws Exception {
		// The survey script is downloaded even for images only, because its title and comment
		// supply the project name and info.
		inputs.saveToGCFScript = getTempFile("gcfilemanager_crmsurveydata_"
				+ inputs.projectID + ".json");
		if (inputs.getImages) {
			inputs.saveToImagesScript = getTempFile("gcfilemanager_crmimages_"
					+ inputs.projectID + ".json");
		}
		if (inputs.saveToGCFScript != null) {
			gcfm.engine.crm.downloadSurveysInProject(inputs.projectID,
					inputs.saveToGCFScript);
		}
		if (inputs.saveToImagesScript != null) {
			gcfm.engine.crm.downloadLatestStationPhotosInProject(
					inputs.projectID, inputs.saveToImagesScript);
		}
		GCFMExecutable currentExecutable = GCFMScriptInterpreter
				.compileScript(inputs.saveToGCFScript, null);
		// A null executable means there is nothing to run: the caller is told through consumer and
		// no images are fetched.
		if (currentExecutable == null) {
			consumer.test("No script to compile");
			return false;
		}
		inputs.projectName = currentExecutable.title;
		inputs.projectInfo = currentExecutable.comment;
		GCFMScriptedCommandContextUIService_INTERNAL uiService = new GCFMScriptedCommandContextUIService_INTERNAL(
				gcfm, consumer, progress);
		currentExecutable.context.initHeadless(uiService);
		// createProject reads the executable back from this same map key.
		context.put("script.exe", currentExecutable);

		List<ImportedImageFile> contentFiles = new ArrayList<ImportedImageFile>();
		if (inputs.saveToImagesScript != null) {
			GeoJSONFeatureCollection featureCollection = GeoJSONParser
					.parseFeatureCollection(inputs.saveToImagesScript);
			// The "chainid" field of the downloaded photo listing selects the supply chain
			// connection the images are fetched from.
			final String CHAIN_ID = getChainID(inputs.saveToImagesScript);
			List<ImportedImageFile> actuallyDownloadedImageFiles = new ArrayList<ImportedImageFile>();
			SupplyChainConnection ch = gcfm.engine.relayManager.getSupplyChain(
					CHAIN_ID, "SUPPLY_CHAIN_SECRET");
			boolean didFinish = false;
			try {
				didFinish = downloadAllImages(featureCollection, ch,
						actuallyDownloadedImageFiles, contentFiles, consumer,
						progress);
			} finally {
				// Closing in finally releases the connection even when a download throws.
				ch.close();
			}
			// Only when at least one image file arrived are the files passed on to afterCreate and
			// the project coordinate moved to the center of the photo features.
			if (actuallyDownloadedImageFiles.size() > 0) {
				context.put("imgfiles", actuallyDownloadedImageFiles);
				double[] longLat = featureCollection.getCenter().toLngLat();
				inputs.projectCoordinate.setLatLng(longLat[1], longLat[0]);
			}
		}
		return inputs.getFiles || inputs.getImages;
	}

	/**
	 * Works in two passes. First, for every feature, it picks the newest image at its station and
	 * adds the features that have one to contentFiles_output. Then it downloads each into one
	 * shared temp directory, adding to actuallyDownloadedImageFiles_output only those whose result
	 * file exists. It stops early when progress returns false and returns true either way.
	 */
	private boolean downloadAllImages(
			GeoJSONFeatureCollection featureCollection,
			SupplyChainConnection ch,
			List<ImportedImageFile> actuallyDownloadedImageFiles_output,
			List<ImportedImageFile> contentFiles_output,
			Predicate<Object> consumer, DoublePredicate progress)
			throws Exception {
		TrackRequest track = ch.receive.newTrack();
		long totalSizeBytes = 0;
		consumer.test("Getting images: " + featureCollection.features.size());
		for (GeoJSONFeature f : featureCollection) {
			ImportedImageFile importedFile = new ImportedImageFile(f);
			String ID = f.getID_AsString();
			// Station lookups use the feature ID in upper case.
			List<ContentDataFile> content = track.getAllInStation("images",
					ID.toUpperCase());
			ContentDataFile current = null;
			for(ContentDataFile c : content){
				if(c.isImage()){
					if(current==null){
						current = c;
					}else if(c.getFileDate()>current.getFileDate()){
						current = c;
					}
				}
			}
			if (current!= null) {
				importedFile.content = current;
				contentFiles_output.add(importedFile);
				totalSizeBytes += importedFile.bytes();
			}
		}

		consumer.test("Downloading " + contentFiles_output.size() + " ["
				+ (totalSizeBytes / (1024l * 1024)) + " mb]");
		File tempDir = super.getTempDir("gcfilemanager_projectimages");
		tempDir.mkdirs();
		int got = 0;
		for (ImportedImageFile imF : contentFiles_output) {
			consumer.test("Downloading " + imF.content.file_name);
			// Progress is the share finished before this file, e.g. 0, 0.25, 0.5, 0.75 for four
			// files; the cast to double stops the fraction from truncating to 0.
			final boolean shouldContinue = progress.test((double) got
					/ contentFiles_output.size());
			if (!shouldContinue) {
				return true;
			}
			got++;
			SupplyChainResponse response = track.download(imF.content, tempDir);
			// A response with no existing result file is skipped, so that image is neither
			// imported nor moved later.
			if (response.resultFile != null && response.resultFile.exists()) {
				imF.response = response;
				actuallyDownloadedImageFiles_output.add(imF);
			}
		}
		return true;
	}

	private String getChainID(File f) throws Exception {
		return SimpleJSONParser.parseObject(f, null).get("chainid").toString();
	}

	@Override
	public PsSingleProject createProject(ProjectMacroInputs inp,
			Map<String, Object> context, DoublePredicate progress)
			throws Exception {
		crmsurveydata_inputs inputs = (crmsurveydata_inputs) inp;
		GCFMExecutable currentExecutable = (GCFMExecutable) context
				.get("script.exe");
		return _createProject(inputs, currentExecutable);
	}

	/**
	 * With data files, the ccsvalidation wizard builds the project from the compiled script. For
	 * images only, an empty project is created from the script's title and comment, the coordinate
	 * taken from the photos, and the default radius of 0.
	 */
	private PsSingleProject _createProject(crmsurveydata_inputs inputs,
			GCFMExecutable currentExecutable) throws Exception {
		PsSingleProject result = null;
		if (inputs.getFiles) {
			solvedex.filemanager.newproject.ccsvalidation.Main delegate = new solvedex.filemanager.newproject.ccsvalidation.Main();
			delegate.init(def, gcfm);
			result = delegate.execCreatePsSingleProject(inputs.projectID,
					currentExecutable);
		} else {
			boolean setAsCurrentProject = false;
			result = gcfm.createProject(inputs.projectID, inputs.projectName,
					System.currentTimeMillis(), inputs.projectInfo,
					null
					, inputs.projectCoordinate.getLatitude(),
					inputs.projectCoordinate.getLongitude(),
					inputs.projectRadiusKm, 0, null
					, null
					, null
					, null
					, false
			);
		}
		return result;
	}

	@Override
	protected void afterCreate(ProjectMacroInputs inputs, PsSingleProject project,
			Map<String, Object> context) throws Exception {
		ImagesRepository.ImagesRepositoryByID repo = gcfm.engine.config
				.getImagesRepository().byfilename;
		// Absent when no images were requested or none arrived; then nothing is imported.
		List<ImportedImageFile> imgfiles = (List<ImportedImageFile>) context
				.get("imgfiles");
		List<ImportFileResult> filesImported = new ArrayList<ImportFileResult>();
		if (imgfiles != null) {
			FileImportHelper importHelper = gcfm.createFileImportHelper();
			for (ImportedImageFile r : imgfiles) {
				// The header carries the feature's location, station ID, and region and road
				// labels.
				ImportFileResult imported = importHelper.importJPG(r.getFile(),
						r.toHeader(), project, r.getTempDir());
				if (imported != null) {
					filesImported.add(imported);
				}
				// When an images repository is configured, each file is moved into it under its
				// own name after import.
				if (repo.isSet()) {
					File imagesDirFile = repo.toLocalFile(r.getFile().getName());
					r.getFile().renameTo(imagesDirFile);
				}
			}
		}
		// The first argument tells the reload whether any file was imported.
		gcfm.reloadFiles(filesImported.size() > 0, false);
	}

	/**
	 * Sorts projects by descending ID and puts a placeholder with ID 0 first, so IDs 5 and 12 come
	 * out in the order 0, 12, 5.
	 */
	private List<GCProjectWrapper> toGCProjectWrapper(
			SolveDexProjectList projects) {
		SolveDexProject noProject = new SolveDexProject(0, null);
		noProject.setName("[SELECT BY PROJECT ID]");
		List<GCProjectWrapper> result = new ArrayList<GCProjectWrapper>();
		for (SolveDexProject p : projects) {
			result.add(new GCProjectWrapper(p));
		}
		Collections.sort(result);
		if (result.size() == 0) {
			result.add(new GCProjectWrapper(noProject));
		} else {
			result.add(0, new GCProjectWrapper(noProject));
		}
		return result;
	}

	static class GCProjectWrapper implements IdDesc,
			Comparable<GCProjectWrapper> {
		private final SolveDexProject p;

		GCProjectWrapper(SolveDexProject p) {
			this.p = p;
		}

		@Override
		public String getId() {
			return Long.toString(getGCProjectID());
		}

		public long getGCProjectID() {
			return p.getGCProjectID();
		}

		/**
		 * Builds a label from the parts that exist. For ID 42 with no creation date or app ID,
		 * status active and name "Survey", it gives "[42] [active] Survey". For ID 0 the ID and
		 * status parts are left out, and the description is used when there is no name.
		 */
		@Override
		public String getDescription() {
			StringBuilder result = new StringBuilder();
			if (getGCProjectID() > 0) {
				result.append('[');
				result.append(getGCProjectID());
				result.append(']');
			}
			if (p.timing.hasCreated()) {
				result.append(' ');
				result.append(RawFmtUtils.ISO8601_DATEONLY_format(p.timing
						.getCreated()));
			}
			if (p.app.ID != null) {
				result.append(' ');
				result.append('[');
				result.append(p.app.ID);
				result.append(']');
			}
			if (getGCProjectID() > 0) {
				result.append(' ');
				result.append('[');
				result.append(p.getStatusAsEnum());
				result.append(']');
			}
			if (result.length() > 0) {
				result.append(' ');
			}
			if (p.getName() != null) {
				result.append(p.getName());
			} else {
				if (p.getDescription() != null) {
					result.append(p.getDescription());
				}
			}
			return result.toString();
		}

		@Override
		public int compareTo(GCProjectWrapper o) {
			// The arguments are reversed, so higher IDs sort first.
			return Long.compare(o.getGCProjectID(), getGCProjectID());
		}
	}
}
