/*
 * Decides whether a raw traffic data header describes an image rather than counter data and, if it
 * does, returns its source filename. It can also build a new, time-stamped record for an image
 * file belonging to a station.
 */
package solvedex.domod;

import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;
import java.util.function.Predicate;

public class ImageFileHelper implements Function<RawTrafficDataHeader, String> {

	/**
	 * canonical classname for the JPEG file converter
	 */

	public static final String JPEG_CONVERTER_CLASSNAME = "com.wellalin.solvedex.fileconverters.JPEGConverter$JPEGLatLongCoordinateConverter";

	@Override
	public String apply(RawTrafficDataHeader header) {
		// A null result means the header is not an image.
		if(!this.isImageFile.test(header)) return null;
		return RawTrafficDataHeaderFunctionEnum.GetSrcFilename.apply(header);
	}


	static class IsImageFile implements Predicate<RawTrafficDataHeader> {

		@Override
		public boolean test(RawTrafficDataHeader header) {
			// Any header with channels counts as data, whatever its source name.
			if(header.S.getNumberOfChannels()>0) return false;


			final String src = RawTrafficDataHeaderFunctionEnum.GetSrcFilename.apply(header);
			// The image check relies only on the source filename's extension, through
			// ImageFileEnum.get.
			return ImageFileEnum.get(src)!=null;

		}

	}

	public static Predicate<RawTrafficDataHeader> isImageFile = new IsImageFile();

	/**
	 * The record is stamped with the current time, lists the file as its source, and has the
	 * station id set on both the filename and the header.
	 */
	public static RawTrafficDataPlusFilename newGCImageFile(String stationID,String srcFilename) {
		RawTrafficDataFilename fn = new RawTrafficDataFilename();
		fn.setStationID(stationID);
		RawTrafficData rtd = new RawTrafficData();
		rtd.header.F.FD = System.currentTimeMillis();
		rtd.header.F.FV.addSource(srcFilename);
		// Copies the id back from the filename object, so the header gets whatever form
		// setStationID stored.
		rtd.header.S.SI.set(fn.getStationID());
		return new RawTrafficDataPlusFilename(rtd, fn);
	}



}
