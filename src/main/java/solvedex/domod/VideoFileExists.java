/*
 * A header has video when its first source file ends in .mp4, matched case-insensitively, and its
 * station has a serial value. getText_AddSerial then returns the first serial, a slash and that
 * file name, or null.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawTrafficDataHeader;

import nortetec.ffmpeg.ConvertVideoFromEnum;

public class VideoFileExists {
	public static String getText_AddSerial(RawTrafficDataHeader header) {
		if (! hasVideo(header))  return null;
		String mp4Name = header.F.FV.sourceFilenames.get(0);
		
		return header.S.SN.getValue(0) + "/" + mp4Name; 
	}
	
	public static boolean hasVideo(RawTrafficDataHeader header) {
		if (header.F.FV.sourceFilenames.size() == 0)  return false;
		if (! header.S.SN.hasValues())  return false;
		
		String mp4Name = header.F.FV.sourceFilenames.get(0);
		return mp4Name.toLowerCase().endsWith("." + ConvertVideoFromEnum.mp4.name());
	}
}
