/*
 * Returns the sadt value of the tally whose actual start falls in the configured year, on the
 * station's bidirectional channel. Only year-duration files qualify, and any miss gives null.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.VehicleTallyRec;

public class GCFValueField_SADT extends GCFValueField {

	public int year;

	public GCFValueField_SADT() {
		
		this.format = GCFValueFieldFormats.getAsInteger();
	}

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
		
		if (file.data.header.T.TD != TallyDurationEnum.year)
			return null;
		
		ChannelData channelToUse = GCFValueField_AADT.getBidirectionalChannel(file.data.header.S);
		if (channelToUse == null)
			return null;
		
		// The first matching tally wins; later tallies for the same year and channel are not read.
		for (VehicleTallyRec t : file.data.tallies())
		{
			if (t.channelID == channelToUse.getChannelID())
			{
				int yearOfRec = RawFmtUtils.getYear(t.getTimeActualStart());
				if (yearOfRec == this.year)
				{
					double sadt = t.trafficmonitoring.sadt;
					// A stored 0 is treated as having no value.
					return sadt == 0 ? null : sadt;
				}
			}
		}
		return null;
	}

	@Override
	protected void applyParam(String p) throws Exception {
		
		// The text is parsed as a double and then truncated, so "2011" and "2011.0" both give
		// 2011. Until this runs, year is 0.
		this.year = (int)Double.parseDouble(p);
	}
	protected void applyFormat(String f) throws Exception
	{
		this.format = GCFValueFieldFormats.getFormat(f);
	}

}
