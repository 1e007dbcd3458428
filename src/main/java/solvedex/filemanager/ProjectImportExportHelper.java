/*
 * Imports project archives into the project directory and exports a project as a GCP archive.
 * Export copies the project to a temporary folder, strips local-only content from the copy, zips
 * it, and renames the zip to the GCP filename, leaving the live project untouched.
 */
package solvedex.filemanager;

import com.vaultagemedia.apputils.ProgressMeter;
import com.vaultagemedia.apputils.TreeCopy;
import com.vaultagemedia.io.UnzipperFactory;
import com.vaultagemedia.io.Zipper;

import solvedex.gcfreader.GCFReaderConfiguration;
import solvedex.project.PsSingleProject;

import java.io.File;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ProjectImportExportHelper {
	private final GCFileManager gcfm;
	protected ProjectImportExportHelper(GCFileManager parent) {
		gcfm = parent;
	}
	private GCFReaderConfiguration config() { return gcfm.engine.config; }
	/**
	 * The project ID comes from parsing the archive's filename.
	 */
	public GCPFilename importGCP(File inputZip, Supplier<Boolean> overrideIfExists) throws Exception {
		GCPFilename result = GCPFilename.parse(inputZip.getName());
		importZIP(inputZip, result.projectID, overrideIfExists);
		return result;
	}
	/**
	 * An existing project is replaced only when overrideIfExists answers true, and it is first
	 * moved to its next free trash slot. A refusal or a failed move raises ProjectExists before
	 * anything is unzipped.
	 */
	public File importZIP(File inputZip, long projectID, Supplier<Boolean> overrideIfExists) throws Exception {
		File dir = config().getProjectDir(projectID);
		if(dir.exists()) {
			if(!overrideIfExists.get()) {
				GCThrowException.ProjectExists(projectID);
			}
			File toDir = config().getProjectTrash(projectID).nextAvailable();
			if(!dir.renameTo(toDir)) {
				GCThrowException.ProjectExists(projectID);
			}
		}
		UnzipperFactory.zip.unzipTo(inputZip, dir);
		return dir;
	}
	/**
	 * Forwards action messages, and error messages followed by their exceptions, to the predicate.
	 * Its boolean answers and progress amounts are ignored.
	 */
	static class TreeCopyProgress implements com.vaultagemedia.apputils.ProgressMeter {
		Predicate<Object> callback;
		public TreeCopyProgress(Predicate<Object> cb ) {
			this.callback = cb;
		}
		@Override
		public void action(String action) {
			callback.test(action);
		}

		@Override
		public void progress(long amount) {
		}
		@Override
		public void error(String message, Exception x) {
			callback.test(message);
			callback.test(x);
		}
		
	}
	public File exportGCP(PsSingleProject project, Iterable<String> pluginDeleteDirs) throws Exception {
		long projectID = project.info().getGCProjectID();
		// For project 42 this is "42" under the import/export folder, with "42.zip" beside it.
		File tempDir = new File(config().getImportExportProjectDir(), Long.toString(projectID));
		File zipResult = new File(tempDir.getParentFile(), tempDir.getName() + ".zip");
		GCPFilename gcp = new GCPFilename();
		gcp.projectID = projectID;
		File gcpResult = new File(tempDir.getParentFile(), gcp.toString());
		// Leftovers from an earlier export are removed first, so stale files cannot enter the
		// archive.
		zipResult.delete(); gcpResult.delete();
		TreeCopy.deleteTree(tempDir);
		tempDir.mkdirs();
		TreeCopy tc = new TreeCopy();
		ProgressMeter progMeter = new TreeCopyProgress(gcfm.messageLog.newCallback());
		tc.setMeter(progMeter);
		tc.copy(config().getProjectDir(projectID).getAbsolutePath(), tempDir.getAbsolutePath());
		File trash = new File(tempDir, "trash");
		// Trash and temporary downloads are dropped, and countreports is kept only as an empty
		// folder.
		TreeCopy.deleteTree(trash);
		File countreports = new File(tempDir, "countreports");
		TreeCopy.deleteTree(countreports);
		countreports.mkdir();
		File downloads_temp = new File(new File(tempDir, "downloads"), "temp");
		TreeCopy.deleteTree(downloads_temp);
		if(pluginDeleteDirs != null) {
			for(String deletePath : pluginDeleteDirs) {
				// Each path is resolved relative to the copy, as with the downloads/plugin_… paths
				// that PluginManager builds.
				File dontshare = new File(tempDir, deletePath);
				TreeCopy.deleteTree(dontshare);
			}
		}
		zipResult = Zipper.zipDir(tempDir);
		// The temporary copy is removed once zipped.
		TreeCopy.deleteTree(tempDir);
		zipResult.renameTo(gcpResult);
		return gcpResult;
	}

}
