/*
 * Holds one raw data file's name, header, station ID, steer report and output file paths while
 * reports are built and the index and PAU files are written. Results order by year, then month,
 * then station ID ignoring case. The constructor maps each channel's nonzero location ID to its
 * channel ID.
 */
package solvedex.filemanager.newproject.wimqc;

import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.extensions.wellalin.ClientIdentifiers;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDataToStringEnum;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class ReceiverResult implements TimedObject, Comparable<ReceiverResult>
{
	final String stationID;
	/**
	 * Filled once in the constructor; if two channels share a location ID, the later one in header
	 * order wins.
	 */
	final Map<Long, Integer> locidToChannel = new HashMap<>();
	final RawTrafficDataFilename fileName;
	final RawTrafficDataHeader header;
	private final ReceiverResultLabel labeler;
	
	NumericReportData nrdSteer; 
	
	File reportFileTableAvg; 
	File reportFileChartAvg; 	
	File reportFileChartCount; 
	File reportFileChartGVM; 
	
	ReceiverResult(RawTrafficDataFilename f, RawTrafficDataHeader h, String sID)
	{
		this.fileName = f;
		this.header = h;
		this.labeler = new ReceiverResultLabel(header); 
		this.stationID = sID;
		
		for (ChannelData ch : header.getAllChannels())
		{
			long locid = labeler.ci.getChannelLocID(ch.getChannelID());
			if (locid != 0) { this.locidToChannel.put(locid, ch.getChannelID()); }
		}
	}
	
	/**
	 * For example, 2019-03 sorts before 2019-04 whatever the stations, and within one month "abc"
	 * sorts before "ABD".
	 */
	@Override public int compareTo(ReceiverResult o)
	{
		int yearDiff = this.year() - o.year();
		if (yearDiff != 0) { return yearDiff; }
		
		int monthDiff = this.month() - o.month();
		if (monthDiff != 0) { return monthDiff; }
		
		return stationID.compareToIgnoreCase(o.stationID);
	}
		
	int year() { return fileName.getYear(); }	
	int month() { return fileName.getMonth(); }
	public String getYearMonth() { return this.fileName.toISODate().substring(0, 7); }
	
	/**
	 * Set by wimqc_Receiver.receive from execOneReport; buildIndex lists only results where it is
	 * true.
	 */
	boolean didComplete = false;
		
	@Override public long getTime() { return fileName.getTime(); }
			
	public Iterable<ChannelData> getAllChannels() { return header.getAllChannels(); }	
	public long getLocID(int channelID) { return labeler.ci.getChannelLocID(channelID); }
	public Function<ChannelData, String> getChannelLabeler() { return labeler; }

	/**
	 * Labels a channel by its direction code followed by its location ID in brackets, and gives
	 * "CHANNEL ?" for a null channel.
	 */
	static class ReceiverResultLabel implements Function<ChannelData, String>
	{
		private final ClientIdentifiers ci;
		
		private ReceiverResultLabel(RawTrafficDataHeader header) { this.ci = new ClientIdentifiers(header.S); }
		
		@Override
		public String apply(ChannelData channel)
		{
			if (channel == null) { return "CHANNEL ?"; }
			long locid = ci.getChannelLocID(channel.getChannelID());			 
			return ChannelDataToStringEnum.DirTo_label_code.apply(channel) + " [" + locid + "]";
		}
	}
}
