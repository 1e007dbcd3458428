/*
 * Collects files in the order they are added and exposes that list as a Supplier; sourceDir is the
 * first file's parent directory, or null when empty.
 */
package solvedex.filemanager.videosetup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class SelectedFiles implements Supplier<List<File>>{

	final List<File> videos = new ArrayList<>();
	
	public void add(File f) {
		this.videos.add(f);
	}
	
	File sourceDir() {
		return this.videos.size()>0? this.videos.get(0).getParentFile() : null;
	}
	
	public int size() {return videos.size();}

	@Override
	public List<File> get() {
		return this.videos;
	}
}
