/*
 * Indexes received data files by every serial-number entry in their header, upper-cased, so camera
 * ID lookups ignore case. A file with several entries is listed under each one, and files without
 * entries are not stored. Lists grow across receive calls until clear is called. As a Function, it
 * maps a camera video to the stored file whose first source filename matches that video.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.video.VideoCameraFileInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

// stores all metrocount files from camera IDs
// when creating a timelapse
public class GetHeaderFromCameraID implements RawTrafficDataHeaderReceiver, Function<VideoCameraFileInformation, RawTrafficDataPlusFilename>
{
	/**
	 * The key is an upper-cased camera ID. Each list holds files in the order they arrived.
	 */
	private final Map<String, List<RawTrafficDataPlusFilenameAndTags>> files = new HashMap();

	@Override
	public boolean onStart(int numberOfFiles) { return true; /* continue */ }
	
	public void clear() { files.clear(); }
	
	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file)
	{
		if (file.header().S.SN.hasValues())
		{
			for(String sn : file.header().S.SN)
			{
				// Upper-casing here and in the lookups puts "cam7" and "CAM7" in one list.
				sn = sn.toUpperCase();
				List<RawTrafficDataPlusFilenameAndTags> current = files.get(sn);
				if (current==null)
				{
					current = new ArrayList();
					files.put(sn, current);
				}
				current.add(file);
			}
		}
				
		return ReceiveResponse.normal;
	}
	
	/**
	 * Returns the earliest-received file for the ID. Returns null for a null or unknown ID.
	 */
	public RawTrafficDataPlusFilenameAndTags getFile(String cameraID_AnyCase)
	{
		if (cameraID_AnyCase==null) return null;
		List<RawTrafficDataPlusFilenameAndTags> current = files.get(cameraID_AnyCase.toUpperCase());
		if (current==null) return null;
		return current.size()>0 ? current.get(0) : null;
	}
	
	/**
	 * cameraID_AnyCase must not be null, because it is upper-cased before the lookup.
	 */
	public RawTrafficDataPlusFilenameAndTags getFileFromMP4(String cameraID_AnyCase, String MP4)
	{
		List<RawTrafficDataPlusFilenameAndTags> current = files.get(cameraID_AnyCase.toUpperCase());
		if (current==null) return null;
		// Files with no source filenames are skipped. The name comparison ignores case, and the
		// first match in arrival order wins.
		for(RawTrafficDataPlusFilenameAndTags f : current)
			if (f.header().F.FV.sourceFilenames.size()>0 && f.header().F.FV.sourceFilenames.get(0).equalsIgnoreCase(MP4))
				return f;
		return null;
	}
	
	public RawTrafficDataHeader getHeader(String cameraID)
	{
		RawTrafficDataPlusFilenameAndTags current = getFile(cameraID);
		if (current==null) return null;
		return current !=null ? current.header() : null;
	}

	@Override
	public RawTrafficDataPlusFilename apply(VideoCameraFileInformation f)
	{
		// The video info's string form is used as the MP4 name to match.
		return getFileFromMP4(f.getCameraID(),f.toString());
	}

	

	
}
