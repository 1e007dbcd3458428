/*
 * Fills the peak hour volume sheet with only the shared title block, captioned "Peak Hour Volume
 * Diagram", through the inherited titleBlock; print writes no traffic counts.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.gcfreader.exports.ExcelFileWrapper;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;

public class TabPeakHourVolume extends GCIntersectionAbstractTab
{

	protected TabPeakHourVolume(ExcelFileWrapper.ExcelSheetWrapper target, DataLayout datalayout, GCIntersection_PresentationLayout presentation) 
	{
		super(target, datalayout, presentation);
	}

	@Override
	public void print(RawTrafficDataFilename fileName, RawTrafficData data, FileExportContext context) throws Exception 
	{
		titleBlock.print("Peak Hour Volume Diagram", fileName, data, context);
	}

}
