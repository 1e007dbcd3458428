/*
 * Collects the header lines of a file as it is read line by line. receive keeps lines the decoder
 * classifies as record type H and reports whether it kept each one.
 */
package solvedex.gcconvert;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.traffic.formats.EnumRecordType;

import java.util.ArrayList;
import java.util.List;

public class HeaderLineLoader implements CopyUtils.OnReadLine {
	
	public final List<String> header = new ArrayList<>();

	public boolean receive(int lineID, String line) {
		// Lines shorter than three characters are rejected before the decoder classifies them.
		if(line.length()<3) return false;
		if(RawTrafficDataFileTXTDecoder.computeRecordType(line) == EnumRecordType.H) {
			header.add(line);
			return true;
		} else { 
			return false;
		}
	}

}
