package solvedex.filemanager.scripts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScriptPackageLoader {
	public final File scriptDir; // need to get all script packages
	public ScriptPackageLoader(File currentDir){
		scriptDir = currentDir;
	}
	/**
	 * Scans the whole tree on every call and compares the exact ID with no name fixing; null means
	 * it was not found.
	 */
	public ScriptPackage findPackage(String commandName){
		for(ScriptPackage pkg:find()){
			if(pkg.commandID.equals(commandName)){
				return pkg;
			}
		}
		return null;
	}
	/**
	 * Builds the package path without checking that it exists.
	 */
	public ScriptPackage getPackageFromCommand(String commandName){
		return new ScriptPackage(scriptDir, ScriptPackage.fixPackageName.toPackageDirs(commandName));
	}
	// recursively collects the packages below the given directory
	private List<ScriptPackage> findScriptPackages(File currentDir, List<String> currentPackages){
		ArrayList<ScriptPackage> result = new ArrayList<>();
		if(currentDir.exists()) {
			// Every subdirectory is walked even when it is a package itself, so packages can nest.
			for (File f : currentDir.listFiles()) {
				if (f.isDirectory()) {
					// build a new set of sub directories
					ArrayList<String> p = new ArrayList<>();
					p.addAll(currentPackages); // need to pass the current set of packages
					p.add(f.getName());
					ScriptPackage sp = ScriptPackage.fromDir(scriptDir, p);
					if (sp.main.exists()) {
						result.add(sp);
					}
					List<ScriptPackage> foundPackages = findScriptPackages(f, p);
					result.addAll(foundPackages);
				}
			}
		}
		return result;
	}
	/**
	 * The list is in directory-listing order, so it is not sorted.
	 */
	public List<ScriptPackage> find(){
		return findScriptPackages(scriptDir, new ArrayList<String>());
	}
}
