/*
 * Resolves storage and project directories from properties, creates fixed subdirectories under the
 * storage path and exposes them as Files. ConfiguredDirectory pairs a File with its configured
 * string and a title, and ProjectTrash maps a project ID to numbered trash entries in the trash
 * directory. loadFromProperties must run before the directory getters, since setStoragePath reads
 * projectsRepository to place the odb directory.
 */
package solvedex;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.IdDesc;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

public class SolveDexConfiguration implements SolveDexProjectDataConfiguration {

	public ConfiguredDirectory projectsRepository = null;
	protected final ConfiguredDirectory videoDownloads = new ConfiguredDirectory(), browserCache = new ConfiguredDirectory(), gcActionStack = new ConfiguredDirectory(), projectTrashDir = new ConfiguredDirectory(), configDir = new ConfiguredDirectory(), odDBDir = new ConfiguredDirectory();

	/**
	 * An instance from the no-argument constructor has a null Dir until mkdir or assertSet sets
	 * it, so exists() is false and getAbsolutePath() is null.
	 */
	public static class ConfiguredDirectory implements IdDesc {

		private File Dir;
		public String configValue;
		private String title;

		private ConfiguredDirectory() {
		}

		public ConfiguredDirectory(File d, String t) {
			Dir = d;
			configValue = d.getAbsolutePath();
			title = t;
		}

		public File getDir() {
			return Dir;
		}

		public String getDescription() {
			return title;
		}

		public boolean exists() {
			if (Dir == null) {
				return false;
			}
			return Dir.exists();
		}

		public void mkdir(File root, String sub) {
			Dir = new File(root, sub);
			// An already existing directory is simply reused.
			Dir.mkdir();
		}

		public File assertSet(Properties props, String key) throws Exception {
			String v = props.getProperty(key);
			if (v == null) {
				throwException("Path is not defined", key);
			}
			File d = new File(v);
			if (!d.exists()) {
				throwException("Path does not exist " + key, v);
			}
			configValue = v;
			Dir = d;
			return Dir;
		}

		/**
		 * Validates through assertSet(File), then keeps the raw string v as configValue in place
		 * of the absolute path.
		 */
		public File assertSet(String v) throws Exception {
			if (v == null) {
				throwException("Path is not defined", title);
			}
			File d = new File(v);
			assertSet(d);
			configValue = v;
			return Dir;
		}

		public File assertSet(File d) throws Exception {
			if (!d.exists()) {
				throwException("Path does not exist " + title, d.getAbsolutePath());
			}
			configValue = d.getAbsolutePath();
			Dir = d;
			return Dir;
		}

		public File[] listFiles() {
			return Dir.listFiles();
		}

		public File getSubDir(String name) {
			return new File(Dir, name);
		}

		public String toString() {
			return getAbsolutePath();
		}

		public String getAbsolutePath() {
			return Dir != null ? Dir.getAbsolutePath() : null;
		}

        @Override
        public String getId() {
            return configValue ;
        }
        
    }

    @Override
	public List<Long> listProjectIDs() {
		ArrayList<Long> result = new ArrayList<>();
		// Only entries whose names parse as a long count; others, such as "notes", are skipped.
		for (File f : projectsRepository.listFiles()) {
			try {
				result.add(Long.parseLong(f.getName()));
			} catch (Exception jj) {
			}
		}
		return result;
	}
   @Override
    public File getProjectDir(long projectID){
        return projectsRepository.getSubDir(Long.toString(projectID));
    }

    
	public ProjectTrash getProjectTrash(long projectID) {
		return new ProjectTrash(this, projectID);
	}

	public static class ProjectTrash implements Iterable<Integer> {

		public final long projectID;
		private final SolveDexConfiguration config;
		private final int MAX_VERSIONS = 200;

		ProjectTrash(SolveDexConfiguration c, long projectID) {
			this.projectID = projectID;
			this.config = c;
		}

		// version 0 may also be stored without the "_index" suffix
		public File getVersion(int index) {
			// Index 0 prefers a bare file named by the project ID, falling back to the suffixed
			// name, e.g. "42" before "42_0".
			if (index == 0) {
				File f = new File(config.projectTrashDir.Dir, Long.toString(projectID));
				if (f.exists()) {
					return f;
				}
			}
			return new File(config.projectTrashDir.Dir, Long.toString(projectID) + '_' + index);
		}

		public File nextAvailable() {
			// Scans at most 200 indexes from 0: with "42" and "42_1" present it returns "42_2"; it
			// returns null when all 200 exist.
			for (int index = 0; index < MAX_VERSIONS; index++) {
				File f = getVersion(index);
				if (!f.exists()) {
					return f;
				}
			}
			return null;
		}

		public List<Integer> getVersions() {
			ArrayList<Integer> result = new ArrayList<>();
			for (int i = 0; i < MAX_VERSIONS; i++) {
				if (getVersion(i).exists()) {
					result.add(i);
				}
			}
			return result;
		}

		@Override
		public Iterator<Integer> iterator() {
			// Versions are rescanned from disk on each call, so iteration reflects the files
			// present at that moment.
			return getVersions().iterator();
		}

	}

    @Override
    public File getTemplateDir() {
        return null;        
    }
    
    @Override
    public File getVideoRootDir() {
        return videoDownloads.Dir;
    }

	public File getGCFBrowserCacheDir() {
		return browserCache.Dir;
	}

	public File getActionStackDir() {
		return gcActionStack.Dir;
	}

	protected File assertPathExists(Properties props, String key) throws Exception {
		String value = props.getProperty(key);
		if (value == null) {
			throwException("Path is not defined", key);
		}
		File result = new File(value);
		if (!result.exists()) {
			throwException("Path does not exist " + key, value);
		}
		return result;
	}

	public void loadFromFile(File configFile, Consumer<Throwable> onError) throws Exception {
		Properties props = CopyUtils.loadProperties(configFile);
		loadFromProperties(props, onError);
	}

	public void loadFromProperties(Properties props, Consumer<Throwable> onError) throws Exception {
		// The storage path is required; a missing or nonexistent projects path falls back to a
		// "projects" directory created under it.
		File d, sP = assertPathExists(props, "solvedex.storage.path");
		try {
			d = assertPathExists(props, "solvedex.projects.path");
		} catch (Exception ex) {
			d = new File(sP, "projects");
			d.mkdir();
		}
		// projectsRepository must be set before setStoragePath, which places the odb directory
		// under the projects directory's parent.
		projectsRepository = new ConfiguredDirectory(d, "DEFAULT");
		setStoragePath(sP);
	}

	public final void setStoragePath(File storagePath) {
		browserCache.mkdir(storagePath, "gcfbrowser");
		gcActionStack.mkdir(storagePath, "actions");
		projectTrashDir.mkdir(storagePath, "project_trash");
		configDir.mkdir(storagePath, "config");
		odDBDir.mkdir(projectsRepository.getDir().getParentFile(), "odb");
	}

	public File getStoragePath() {
		// Works only after setStoragePath, since the config directory is null until then.
		return getConfigDir().getParentFile();
	}

	public final File getConfigDir() {
		return configDir.Dir;
	}
	
	public final File getODDbDir() {
		return odDBDir.Dir;
	}

	/**
	 * The second argument leads the message: a missing key "solvedex.storage.path" gives
	 * "solvedex.storage.path: Path is not defined".
	 */
	private static void throwException(String propName, String msg) throws Exception {
		throw new Exception(msg + ": " + propName);
	}
}
