/*
 * Maps a dotted command name onto a folder path under a script root, and a package counts as valid
 * when main.json exists in its folder. Command names are lowercased, spaces and hyphens become
 * underscores, and the name is split at dots, so "My Tools.Do-It" gives the folders my_tools/do_it
 * and the command id my_tools.do_it. Zip packages are checked for a top-level main.json entry, and
 * expandZip unpacks a zip into the folder named after it. Packages sort by command id.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.RawFmtUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ScriptPackage implements Comparable<ScriptPackage> {
	public static final String MAIN = "main.json";
	public final File main;
	private final Collection<String> hierarchy;
	public final String commandID;
	private File newFile(File dir, String name){
		return new File(dir, name);
	}
	protected ScriptPackage(File packRoot, Collection<String> packageDirs){
		StringBuilder c = new StringBuilder();
		File packageSourceDir = packRoot;
		// When the root does not exist, no folders are appended, so main sits directly under the
		// root and commandID is empty.
		if(packageSourceDir.exists()) {
			// build the package directory and the dotted command id
			for (String s : packageDirs) {
				packageSourceDir = newFile(packageSourceDir, s);
				if (c.length() > 0) {
					c.append('.');
				}
				c.append(s);
			}
		}
		main = newFile(packageSourceDir, MAIN);
		hierarchy = packageDirs;
		commandID = c.toString();
	}

	@Override
	public String toString() {
		return commandID;
	}
	public File packageDir(){ return main.getParentFile(); }
	public static ScriptPackage fromDir(File packRoot, Collection<String> packageDirs){
		return new ScriptPackage(packRoot, packageDirs);
	}
	public static boolean isValidZipPackage(File zip){
		// Any failure to open or read the zip, such as a missing or non-zip file, counts as
		// invalid; main.json must be an entry at the top level of the zip.
		try{
			ZipFile zf = new ZipFile(zip);
			try{
				ZipEntry ze = zf.getEntry(MAIN);
				return ze != null;
			}finally{
				zf.close();
			}
		}catch(Exception e){
			return false;
		}
	}
	// need the package root dir
	public static boolean isValidDirPackage(File packRoot, String commandName){
		// need to get the path hierarchy
		List<String> packageDirs = fixPackageName.toPackageDirs(commandName);
		ScriptPackage s = ScriptPackage.fromDir(packRoot, packageDirs);
		return s.isValid();
	}
	public boolean isValid(){
		return main.exists();
	}
	public static FixPackageNameOperator fixPackageName = new FixPackageNameOperator();
	// turns command names into directory names
	static class FixPackageNameOperator implements UnaryOperator<String> {
		@Override
		public String apply(String name) {
			return  name.toLowerCase().replace(' ','_').replace('-', '_');
		}
		protected List<String> toPackageDirs(String commandName){
			String names[] = RawFmtUtils.split(commandName, '.');
			ArrayList<String> result= new ArrayList<>();
			for(String name:names){
				result.add(apply(name));
			}
			return result;
		}
	}
	public static ScriptPackage expandZip(File zip, File toRootDir) throws Exception {
		// The command name is the zip file name before its last dot, so Report.zip gives report; a
		// name with no dot makes substring throw on index -1.
		int pos = zip.getName().lastIndexOf('.');
		String commandName = zip.getName().substring(0,pos);
		ScriptPackage result = new ScriptPackage(toRootDir, fixPackageName.toPackageDirs(commandName));
		result.packageDir().mkdirs(); // create the directory to match the package dir
		// step through and copy the files
		ZipFile zf = new ZipFile(zip);
		try{
			// The trailing separator keeps a sibling folder whose name merely starts with the
			// package folder's name from passing the prefix check below.
			String rootPath = result.packageDir().getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> en = zf.entries();
			while(en.hasMoreElements()){
				ZipEntry ze = en.nextElement();
				if(!ze.isDirectory()) {
					File destination = new File(result.packageDir(), ze.getName());
					// skip entries that would land outside the package directory
					if (!destination.getCanonicalPath().startsWith(rootPath)) {
						continue;
					}
					InputStream in = zf.getInputStream(ze);
					try {
						CopyUtils.copy(in,destination);
					} finally {
						in.close();
					}
				}
			}
		}finally{
			zf.close();
		}
		return result;
	}
	@Override
	public int compareTo(ScriptPackage o) {
		return commandID.compareTo(o.commandID);
	}
}
