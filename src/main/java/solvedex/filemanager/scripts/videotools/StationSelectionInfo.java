/*
 * Wraps a station's intersection, built either from a wizard camera entry or from a data file's
 * header. It presents the station ID, a channel summary and a crossing/U-turn summary. The
 * combined description serves as the display text and as the sort key. Only the file-based
 * constructor records the file.
 */
package solvedex.filemanager.scripts.videotools;

import solvedex.domod.YesNoLabel;
import solvedex.filemanager.FilesCol;
import solvedex.gcfreader.CounterIdentifiers;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

public class StationSelectionInfo implements IdDesc, Comparable<StationSelectionInfo>
{

	private final Intersection intersection;
	public StationSelectionInfo(WizardCameraInfo c)
	{
		intersection = c.getIntersection();
	}	
	
	public StationSelectionInfo(RawTrafficDataPlusFilename f)
	{
		intersection = new Intersection(f.header().S);
		file = f;
	}
	
	private RawTrafficDataPlusFilename file;
	/**
	 * Needs an instance built from a file, because file is null otherwise.
	 */
	public CounterIdentifiers getCounterIdentifiers()
	{
		return new CounterIdentifiers(file.header().S);
	}
		
	public String getChannelInfo()
	{
		// A valid intersection with 4 legs shows "INT [4]". Otherwise the channel layout of the
		// header rebuilt from the intersection is shown.
		if (intersection!=null && intersection.isValid())
		{
			return "INT ["+intersection.numberOfLegs()+"]"; 
		}
		else 
			return FilesCol.channelLayoutStr.apply(intersection.toHeader());
	}
	
	/**
	 * Returns null for instances built from a camera entry.
	 */
	public RawTrafficDataFilename getFilename()
	{
		return file !=null ? file.fileName : null;
	}
	
	public String getCrossingsAndUTurns()
	{
		if (intersection==null) return null;
		
		// Produces "Crossings: " and a yes/no label, then "  U-Turns: " with yes only when the
		// U-turn count is above 0.
		StringBuilder csut = new StringBuilder("Crossings: ");
		csut.append(YesNoLabel.YES_NO.apply(intersection.hasCrossings()));
		csut.append("  U-Turns: ");
		csut.append(YesNoLabel.YES_NO.apply(intersection.numberOfUTurns()>0));
		
		return csut.toString();
	}
	
	public String getStationID()
	{
		if (intersection==null) return null;
		return intersection.getID();
	}
	
	@Override
	public String toString()
	{
		// Returns null when there is no intersection, in which case getDescription is null too.
		if (intersection==null) return null;
		StringBuilder result = new StringBuilder();
		result.append(getStationID());
		result.append(" - ");
		result.append(getChannelInfo());
		result.append(" - ");
		result.append(getCrossingsAndUTurns());
		return result.toString();
	}

	@Override
	public String getId() { return getStationID(); }

	@Override
	public String getDescription() {return toString(); }

	/**
	 * Descriptions begin with the station ID, so sorting is by ID text first, then by channel
	 * info.
	 */
	@Override
	public int compareTo(StationSelectionInfo o) { return this.getDescription().compareTo(o.getDescription()); }

	public RawTrafficDataHeader getHeader()
	{
		return intersection.toHeader();
	}

}
