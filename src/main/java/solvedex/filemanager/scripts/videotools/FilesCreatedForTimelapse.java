/*
 * Holds the output locations and PNG frames of one timelapse. cleanup deletes the listed frames,
 * then their directory. getLargestFrame returns the biggest file, with the earliest one winning
 * ties, or null when empty.
 */
package solvedex.filemanager.scripts.videotools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesCreatedForTimelapse
{
	public File outputDir;
	public File framesDir;
	public final List<File> framesPng = new ArrayList();
	public File mp4Output;
	
	public void cleanup()
	{
		for(File f:framesPng) f.delete();
		framesDir.delete();
	}

	public File getLargestFrame() 
	{
		if (framesPng.size()==0) return null;
		File result = framesPng.get(0);
		for(int i=1; i<framesPng.size(); i++)
		{
			if (framesPng.get(i).length() >result.length()) result = framesPng.get(i);
		}
		return result;
	}	
}
