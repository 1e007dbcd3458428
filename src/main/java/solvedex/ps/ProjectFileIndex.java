/*
 * Maps a project's home folder to the files and folders that hold its data. Each ProjectFolderEnum
 * constant names a subfolder of the home, and each getter builds a File under it from an ID, a
 * station or a file name, often uppercasing the name. Most getters only build paths: mkdirs
 * creates the whole layout, a few getters create their own folder, and the list methods either
 * return empty results or need the folder to exist. The nested GCFTrash hands out numbered
 * TrashFile versions in the trash folder, and the static helpers find project homes.
 */
package solvedex.ps;

import solvedex.domod.UnboundFile;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ProjectFileIndex {

	private final File projecthome;
	public final long projectID;

	public ProjectFileIndex(long projectID, File projectHomeDir) {
		this.projecthome = projectHomeDir;
		this.projectID = projectID;
	}

	/**
	 * Each constant's name is also its folder name under the project home (see getSubDir), so
	 * renaming a constant moves where its data is read and written.
	 */
	public enum ProjectFolderEnum {

		unbound {
			@Override
			public String[] subDirs() {
				// Builds one subfolder name per UnboundFileType except the first in declaration
				// order, so the array is one shorter than values().
				String result[] = new String[UnboundFile.UnboundFileType.values().length - 1];
				for (int i = 1; i < UnboundFile.UnboundFileType.values().length; i++) {
					result[i - 1] = UnboundFile.UnboundFileType.values()[i].name();
				}
				return result;
			}
		},
		bound {},
		trash,
		classsystems,
		countreports,
		countreportparams,
		downloads,
		scenes,
		tags,
		taggedvehicles,
		timespans,
		images,
		videofiles;

		/**
		 * Default for every constant that does not override it: no nested folders, so mkdirs
		 * creates only the folder itself.
		 */
		public String[] subDirs() {
			return new String[0];
		}
	}

	public enum ProjectMainFiles {

		main("project.json"),
		db("solvedex_1.sqlite");
		public final String fileName;

		ProjectMainFiles(String n) {
			fileName = n;
		}
	}

	/**
	 * Builds the path only; ID 42 gives timespans/42.properties under the project home.
	 */
	public File getTimeframeFile(long ID) {
		return new File(getTimeLinesDir(), Long.toString(ID) + ".properties");
	}

	/**
	 * Returns an empty array when the timespans folder is missing, and otherwise every entry in
	 * it, not only .properties files.
	 */
	public File[] getTimeframeFiles() {
		if (getTimeLinesDir().exists()) {
			return getTimeLinesDir().listFiles();
		}
		return new File[0];
	}

	private File getTimeLinesDir() {
		return getSubDir(ProjectFolderEnum.timespans);
	}

	/**
	 * The name is the raw data file name uppercased, so names that differ only in case map to the
	 * same file.
	 */
	public File getFileTagValueFile(RawTrafficDataFilename fileName) {
		return new File(getSubDir(ProjectFolderEnum.tags), fileName.toString().toUpperCase());
	}

	public File getVehicleTagValueFile(RawTrafficDataFilename fileName) {
		return new File(getSubDir(ProjectFolderEnum.taggedvehicles), fileName.toString().toUpperCase());
	}

	/**
	 * Deletes every entry in the tags folder, including the N.txt files from
	 * getFileTagInformationFile that share it, and counts only successful deletions; a non-empty
	 * subfolder is not deleted. The folder must exist, as listFiles returns null otherwise.
	 */
	public int clearFileTagValueFiles() {
		int result = 0;
		for (File f : getSubDir(ProjectFolderEnum.tags).listFiles()) {
			if (f.delete()) {
				result++;
			}
		}
		return result;
	}

	public int clearVehicleTagValueFiles() {
		int result = 0;
		for (File f : getSubDir(ProjectFolderEnum.taggedvehicles).listFiles()) {
			if (f.delete()) {
				result++;
			}
		}
		return result;
	}

	public File getFileTagInformationFile(int tagValue) {
		return new File(getSubDir(ProjectFolderEnum.tags), tagValue + ".txt");
	}

	public File getSceneFile(String stationID) {
		return new File(getSubDir(ProjectFolderEnum.scenes), stationID.toUpperCase() + ".svg");
	}

	public File getImgDir() {
		return getSubDir(ProjectFolderEnum.images);
	}

	/**
	 * mkdir creates only the images folder itself, so it succeeds only when the project home
	 * already exists.
	 */
	public File getImgFile(String fileName) {
		File i = getImgDir();
		i.mkdir();
		return new File(i, fileName.toUpperCase());
	}

	public File[] getImgFiles() {
		File i = getImgDir();
		i.mkdir();
		return i.listFiles();
	}

	public int getNumberOfImgFiles() {
		File i = getImgDir();
		if (!i.exists()) {
			return 0;
		}
		return i.list().length;
	}

	/**
	 * Each station gets its own uppercased folder and the video file is named just .MP4 inside it:
	 * station ab12 gives videofiles/AB12/.MP4.
	 */
	public File getTimelapseVideoFile(String stationID) {
		File i = new File(getSubDir(ProjectFolderEnum.videofiles), stationID.toUpperCase());
		i.mkdirs();
		return new File(i, ".MP4");
	}

	public File getVideoInfoFile(String stationID, String name) {
		File i = new File(getSubDir(ProjectFolderEnum.videofiles), stationID.toUpperCase());
		i.mkdirs();
		return new File(i, name + ".properties");
	}

	/**
	 * Does not create the folder; a missing station folder gives an empty list, and the suffix
	 * check is case-sensitive.
	 */
	public List<File> getVideoInfoFiles(String stationID) {
		File i = new File(getSubDir(ProjectFolderEnum.videofiles), stationID.toUpperCase());
		ArrayList<File> result = new ArrayList<>();
		if (!i.exists()) {
			return result;
		}
		for (File f : i.listFiles()) {
			if (f.getName().endsWith(".properties")) {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * Only project.json counts here, whereas isValidHome also accepts a home holding just the
	 * database file.
	 */
	public boolean exists() {
		return getConfig().exists();
	}

	/**
	 * Returns only whether the home folder itself was created, so it is false for an existing home
	 * even though missing subfolders are still made; results for subfolders and unbound/temp are
	 * ignored.
	 */
	public boolean mkdirs() {
		boolean result = projecthome.mkdirs();
		for (ProjectFolderEnum folder : ProjectFolderEnum.values()) {
			File sdF = getSubDir(folder);
			sdF.mkdir();
			for (String sfolder : folder.subDirs()) {
				File ssdF = new File(sdF, sfolder);
				ssdF.mkdir();
			}
		}
		getUnboundTempDir().mkdirs();
		return result;
	}

	private File getSubDir(ProjectFolderEnum dir) {
		return new File(projecthome, dir.name());
	}

	public GCFTrash getTrash() {
		return new GCFTrash(getSubDir(ProjectFolderEnum.trash));
	}

	/**
	 * Either main file is enough for a directory to count as a project home.
	 */
	public static boolean isValidHome(File projecthome) {
		if (!projecthome.isDirectory()) {
			return false;
		}
		if (new File(projecthome, ProjectMainFiles.main.fileName).exists()) {
			return true;
		}
		if (new File(projecthome, ProjectMainFiles.db.fileName).exists()) {
			return true;
		}
		return false;
	}

	public File getConfig() {
		return new File(projecthome, ProjectMainFiles.main.fileName);
	}

	/**
	 * A null type or other maps straight into the unbound folder; any other type uses the
	 * subfolder named after it, as created by mkdirs from unbound.subDirs.
	 */
	public File getUnboundRawData(UnboundFile.UnboundFileType subDir, String fileName) {
		if (subDir == null || subDir == UnboundFile.UnboundFileType.other) {
			return new File(getSubDir(ProjectFolderEnum.unbound), fileName);
		}
		return new File(new File(getSubDir(ProjectFolderEnum.unbound), subDir.name()), fileName);
	}

	public File getUnboundTempDir() {
		return new File(getSubDir(ProjectFolderEnum.unbound), "temp");
	}

	/**
	 * Keeps regular files only, so at the top level the per-type subfolders and temp are left out;
	 * returns null when the folder is missing.
	 */
	public File[] listUnboundRawData(UnboundFile.UnboundFileType subDir) {
		if (subDir == null || subDir == UnboundFile.UnboundFileType.other) {
			return getSubDir(ProjectFolderEnum.unbound).listFiles(fnf);
		}
		return new File(getSubDir(ProjectFolderEnum.unbound), subDir.name()).listFiles(fnf);
	}

	public File getBoundRawData(String fileName) {
		return new File(getBoundDir(), fileName);
	}

	/**
	 * Keeps trashed files as versions named original.N in the trash folder, which is created only
	 * when next is called.
	 */
	public static class GCFTrash {

		final File dir;

		private GCFTrash(File f) {
			dir = f;
		}

		/**
		 * Starts at version 1 and calls inc until no file exists for the version; only the path is
		 * returned, and the caller must move the file there.
		 */
		public TrashFile next(String originalFileName) {
			dir.mkdir();
			TrashFile tf = new TrashFile(dir, originalFileName, 1);
			while (tf.exists()) {
				tf.inc();
			}
			return tf;
		}

		public List<TrashFile> getVersions(String originalFileName) {
			ArrayList<TrashFile> result = new ArrayList<>();
			if (!dir.exists()) {
				return result;
			}
			// Walks versions 1, 2, 3 and stops at the first missing one, so with versions 1, 2 and
			// 4 on disk only 1 and 2 are returned.
			for (TrashFile tf = new TrashFile(dir, originalFileName, 1); tf.exists(); tf = new TrashFile(dir, originalFileName, tf.getIndex() + 1)) {
				result.add(tf);
			}
			return result;
		}

		/**
		 * Parses every entry of the trash folder; a name without a dot or with a non-numeric
		 * suffix makes createFrom throw.
		 */
		public List<TrashFile> getAll() {
			ArrayList<TrashFile> result = new ArrayList<>();
			if (!dir.exists()) {
				return result;
			}
			for (File f : dir.listFiles()) {
				result.add(TrashFile.createFrom(f));
			}
			return result;
		}

		public TrashFile getFile(String versionName) {
			return TrashFile.createFrom(dir, versionName);
		}
	}

	public File getBoundDir() {
		return getSubDir(ProjectFolderEnum.bound);
	}

	/**
	 * The parent of the bound folder is the project home, so this is solvedex_1.sqlite beside
	 * project.json.
	 */
	public File getDBFile() {
		return new File(getBoundDir().getParentFile(), ProjectMainFiles.db.fileName);
	}

	/**
	 * Only regular files ending in .txt, matched case-sensitively; null when the folder is
	 * missing.
	 */
	public File[] listBoundRawData() {
		return getBoundDir().listFiles(txtfnf);
	}

	public File getDownloadData(String fileName) {
		return new File(getSubDir(ProjectFolderEnum.downloads), fileName);
	}

	public File[] listDownloadData() {
		return getSubDir(ProjectFolderEnum.downloads).listFiles(fnf);
	}
	private static FilenameFilter fnf = new FileFNF(), txtfnf = new TXT_FNF();

	private static class FileFNF implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return new File(dir, name).isFile();
		}
	}

	private static class TXT_FNF implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			File f = new File(dir, name);
			return f.isFile() && f.getName().endsWith(".txt");
		}
	}

	public File getCountReportsRootDir() {
		return getSubDir(ProjectFolderEnum.countreports);
	}

	public File getCountReportDir(String reportType) {
		return new File(getCountReportsRootDir(), reportType);
	}

	/**
	 * Each subfolder of countreports is one report type, named by the folder; plain files are
	 * skipped and a missing root gives an empty list.
	 */
	public List<String> getCountReportTypes() {
		File[] dirs = getCountReportsRootDir().listFiles();
		ArrayList<String> result = new ArrayList<>();
		if (dirs == null) {
			return result;
		}
		for (File rtDir : dirs) {
			if (rtDir.isDirectory()) {
				result.add(rtDir.getName());
			}
		}
		return result;
	}

	public File getCountReportParamsRootDir() {
		return getSubDir(ProjectFolderEnum.countreportparams);
	}

	public File getCountReportParams(String reportType) {
		return new File(getCountReportParamsRootDir(), reportType + ".properties");
	}

	public File[] listClassSystems() {
		return getSubDir(ProjectFolderEnum.classsystems).listFiles(fnf);
	}

	public File getClassSystem(long classSystemID) {
		return new File(getSubDir(ProjectFolderEnum.classsystems), classSystemID + ".json");
	}

	public boolean deleteBoundData(String fileName) {
		File f = getBoundRawData(fileName);
		return f.delete();
	}

	public void delete() {
		deleteTree(projecthome);
	}

	/**
	 * Depth first: files are deleted and subfolders emptied by recursion before root itself, since
	 * a non-empty folder cannot be deleted; individual failures are ignored. root must be an
	 * existing directory, as listFiles returns null otherwise.
	 */
	private void deleteTree(File root) {
		for (File f : root.listFiles()) {
			if (f.isFile()) {
				f.delete();
			} else {
				deleteTree(f);
			}
		}
		root.delete();
	}

	/**
	 * Checks only the direct children of top; a top that cannot be listed gives an empty array
	 * instead of null.
	 */
	public static File[] getAllProjectDirs(File top) {
		File[] result = top.listFiles(new ProjectValidHomeFilter());
		return result != null ? result : new File[0];
	}

	private static class ProjectValidHomeFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return isValidHome(pathname);
		}
	}
}
