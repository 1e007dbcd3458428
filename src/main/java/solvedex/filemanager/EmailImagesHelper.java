/*
 * Fetches mail into a new timestamped folder under the temp directory and returns the plain files
 * found there. importAndMoveToRepository imports those files and, when the by-filename images
 * repository is set, renames each one into it. Message and progress callbacks default to the
 * message log and the main progress unless setCallbacks supplied them.
 */
package solvedex.filemanager;

import solvedex.filemanager.scripts.fetchmail;
import solvedex.gcfreader.config.ImagesRepository;
import solvedex.security.GCCredentialsSimpleImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class EmailImagesHelper {
	
	final GCFileManager gcfm;
	private final File userTempDir;

	private Predicate<Object> consumer;
	private DoublePredicate progress;

	public EmailImagesHelper(GCFileManager gcfm, File tempDirForFetch) {
		this.gcfm = gcfm;
		this.userTempDir = tempDirForFetch;
	}
	
	/**
	 * Each callback falls back on its own when it is null, so only one of the two may be supplied.
	 */
	private Predicate<Object> newCallback(){
		if (this.consumer != null) {
			return this.consumer;
		}
		return gcfm.messageLog.newCallback();		
	}
	
	private DoublePredicate newProgress(){
		if (this.progress != null) {
			return this.progress;
		}
		return gcfm.controller_Main.getProgress();
	}
	
	/** If not set, assume {@link GCFileManager#messageLog} */
	public void setCallbacks(Predicate<Object> c, DoublePredicate p) {
		this.consumer = c;
		this.progress = p;
	}

	public List<File> fetch(String userEmail, String password, String host, String folder, int[] yyyyMMdd_JanEq1, int timeZoneOffsetMins) throws Exception {

		GCCredentialsSimpleImpl creds = new GCCredentialsSimpleImpl(null, userEmail, password);

		// Fetch into a fresh timestamped subfolder of the temp dir
		File tempDir = new File(userTempDir, Long.toString(System.currentTimeMillis()));
		tempDir.mkdirs();

		fetchmail.doExec(
				gcfm.engine.config.getEmailService(), 
				creds, 
				host, 
				folder, 
				yyyyMMdd_JanEq1, 
				timeZoneOffsetMins, 
				tempDir,
				this.newCallback(), 
				this.newProgress());

		List<File> files = new ArrayList<>();
		// Only plain files directly in the folder are returned; subfolders are skipped.
		for (File f : tempDir.listFiles()) {
			if (f.isFile()) {
				files.add(f);
			}
		}
		return files;
	}

	public void importAndMoveToRepository(List<File> files) {

		// An empty list returns before any import.
		if (files.size() == 0) {
			return;
		}

		gcfm.createFileImportHelper()
		.importSelected(files);

		// imported, now move to repository folder
		ImagesRepository.ImagesRepositoryByID repo = gcfm.engine.config.getImagesRepository().byfilename;
		// Files are moved only after import and only when the repository is set; each keeps its
		// name under the path from toLocalFile.
		if (repo.isSet()) {
			for (File f : files) {
				File imagesDirFile = repo.toLocalFile(f.getName());
				f.renameTo(imagesDirFile);
			}
		}

	}

}
