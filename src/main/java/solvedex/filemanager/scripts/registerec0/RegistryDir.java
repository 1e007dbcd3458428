/*
 * Pairs the outcome of a registry folder search with the folder found, if any. found() checks only
 * the folder, not the status.
 */
package solvedex.filemanager.scripts.registerec0;

import java.io.File;

public class RegistryDir
{ 
	// report status
	public static enum RegistryDirStatus
	{ norootdir, noinputs, nosurveyregistry, nosurveyinregistry, noprojectdir, foundgroupname, foundsurveyid }   
     
	public final RegistryDirStatus how;	
	public final File src;
	
	public RegistryDir(RegistryDirStatus h, File d) { how =h; src = d;}
	public boolean found() { return src !=null; }
	
}
