/*
 * Returns the share, in percent, of one vehicle class among the counts of the first tally that
 * starts in a given year. Only year-duration files qualify, and the result is null if the file is
 * not one or has no tally in that year.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import com.vaultagemedia.io.StringTool;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

public class GCFValueField_VCLASS extends GCFValueField {

	// e.g. 3|2011 meaning class 3 in 2011
	private int vClass, year;
	

	public GCFValueField_VCLASS() {
		
		this.format = GCFValueFieldFormats.getAsDecimalFormat("0.000");
	}

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
		
		if (file.data.header.T.TD != TallyDurationEnum.year)
			return null;
		
		for (VehicleTallyRec vtr : file.data.tallies())
		{
			int yearOfRec = RawFmtUtils.getYear(vtr.getTimeActualStart());
			if (yearOfRec == this.year)
			{
			
				// OK, we've found it...
				double total = 0;
				for (int idx = 1; idx < vtr.countsVehType.length; idx++) // skip 0!
					total += vtr.countsVehType.asDouble()[idx];
				
				// Example: if the counts at indices 1 to 3 are 10, 80 and 10 and vClass is 2, the
				// result is 80 / 100 × 100 = 80.
				double pct = vtr.countsVehType.asDouble()[vClass];
				
				return (pct / total) * 100.;
			}
		}
		return null;
	}

	@Override
	protected void applyParam(String p) throws Exception {
		
		// Expects the class and the year separated by '|'. A missing part or text that is not an
		// integer throws.
		String[] classYear = StringTool.split(p, '|');
		this.vClass = Integer.parseInt(classYear[0]);
		this.year = Integer.parseInt(classYear[1]);
		
		
		
	}
	@Override
	protected void applyFormat(String f) throws Exception
	{
		this.format = GCFValueFieldFormats.getAsDecimalFormat(f);
	}

}
