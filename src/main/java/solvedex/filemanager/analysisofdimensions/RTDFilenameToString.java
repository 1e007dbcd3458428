/*
 * Builds a display label for a raw traffic file: the file name without extension, then the TC name
 * in brackets when it is non-null, then the IVRDataCode text in brackets, e.g. "name [tc] [code]",
 * or "name [code]" when there is no TC name.
 */
package solvedex.filemanager.analysisofdimensions;

import solvedex.gcfreader.IVRDataCode;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;

public class RTDFilenameToString implements Function<RawTrafficDataPlusFilename, String> {

	@Override
	public String apply(RawTrafficDataPlusFilename rawFile) {
		IVRDataCode ivrCode = new IVRDataCode(rawFile.data.header);
		StringBuilder label = new StringBuilder (rawFile.fileName.toStringNoExt());
			String tcname = rawFile.data.header.T.TC.getName();
			if (tcname!=null) {
				label.append(" [");
				label.append(tcname);
				label.append(']');
			}
		label.append(" [");
		label.append(ivrCode.toString());
		label.append(']');
		return label.toString();
	}	

}
