/*
 * Looks up a station's open or close date, as epoch milliseconds, from a CSV file named by a
 * system property, and formats it as a date with "MMMM dd" by default. Each lookup builds a fresh
 * OpenCloseDataFile, loads the file if the property is set, and queries it by the station ID from
 * the file header. A station with no entry, or an unset property, gives null, which prints as
 * "n/a". OpenCloseDataFile can also be filled through add and written out by print in the layout
 * load reads.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.FHWATMGConstants;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GCFValueField_OPENDATE extends GCFValueField {

	public static final String OPENDATES_PROPERTY = "opendates.file";
	
	GCFValueField_OPENDATE() {
		this.format = GCFValueFieldFormats.getDate("MMMM dd");
	}

	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {

		return getOpenDate_KLUDGE(file);
	}
	// Open/close dates come from an optional CSV file named by the OPENDATES_PROPERTY system property
	public static Long getOpenDate_KLUDGE(RawTrafficDataPlusFilename rawfile) throws Exception 
	{
		// The file is read again on every call; nothing is kept between lookups.
		String dataFileProp = System.getProperty(OPENDATES_PROPERTY);
		OpenCloseDataFile file = new OpenCloseDataFile();
		if (dataFileProp != null)
		{
			file.load(new File(dataFileProp));
		}
		return file.getOpenDate(getStationID(rawfile));
	}
	public static Long getCloseDate_KLUDGE(RawTrafficDataPlusFilename rawfile) throws Exception 
	{
		String dataFileProp = System.getProperty(OPENDATES_PROPERTY);
		OpenCloseDataFile file = new OpenCloseDataFile();
		if (dataFileProp != null)
		{
			file.load(new File(dataFileProp));
		}
		return file.getCloseDate(getStationID(rawfile));
	}	
	private static String getStationID(RawTrafficDataPlusFilename file) {
		return FHWATMGConstants.TMASID.get((file.header()));
	}
	@Override
	public String getNullValue() {
		return "n/a";
	}
	@Override
	public void applyFormat(String p) throws Exception {
		this.format = GCFValueFieldFormats.getDate(p);
	}
	public static class OpenCloseDataFile
	{
		// CSV lines: stationID,openDate,closeDate (ISO 8601 dates)
		private HashMap<String,long[]> datesByStationID = new HashMap<String,long[]>();
		
		/**
		 * A missing file leaves the map empty, so every lookup returns null. Lines with fewer than
		 * three fields are skipped. A date that fails to parse throws ParseException and aborts
		 * the whole load.
		 */
		private void load(File f) throws Exception
		{
			if (!f.exists())
				return;
			SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
			List<String> lines = CopyUtils.loadStrings(f);
			for (String line : lines)
			{
				String[] recs = RawFmtUtils.split(line,',');
				if (recs.length >= 3)
				{
					this.add(recs[0], sdf.parse(recs[1]).getTime(), sdf.parse(recs[2]).getTime());
				}
			}
		}
		public void print(File f) throws FileNotFoundException
		{
			SimpleDateFormat sdf = RawFmtUtils.ISO8601_DATEONLY();
			PrintWriter out = new PrintWriter(f);
			try
			{
				for (Map.Entry<String,long[]> e : datesByStationID.entrySet())
				{
					// Writes one stationID,open,close line per entry, in the same date format load
					// parses, in HashMap iteration order.
					out.println(e.getKey() + "," + sdf.format(e.getValue()[0]) 
								+ "," + sdf.format(e.getValue()[1]));
				}
				out.flush();
			}
			finally
			{
				out.close();
			}
		}
		public void add(String stationID, GregorianCalendar open, GregorianCalendar close)
		{
			this.add(stationID, open.getTimeInMillis(), close.getTimeInMillis());
		}
		private void add(String stationID, long open, long close)
		{
			// Keys are upper-cased here and in both getters, so lookups ignore case. A repeated
			// station replaces the earlier dates, so the last CSV line for it wins.
			this.datesByStationID.put(stationID.toUpperCase(),new long[]{open,close});
		}
		public Long getOpenDate(String stationid)
		{
			long[] gcs = datesByStationID.get(stationid.toUpperCase());
			return gcs != null ? gcs[0] : null;
		}
		public Long getCloseDate(String stationid)
		{
			long[] gcs = datesByStationID.get(stationid.toUpperCase());
			return gcs != null ? gcs[1] : null;
		}
	}
}
