/*
 * Builds one GeoJSON FeatureCollection file per day from the current project's one-day count
 * files, with the results of the chosen report fragments stored as feature properties. doExec
 * resolves the report IDs and calls doReport. doReport collects files through a
 * CompleteResponseStructure filter, which groups them into DailyStructure days keyed by start time
 * and DailyStationFileReport entries keyed by upper-cased station ID. It then computes every
 * report for every station file and prints each day into the project's temp directory with
 * PrintDailyFileReportToCountBooksGeoJSONFile. The relay step runs afterwards, and only when the
 * relay parameters are present.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.filemanager.plugins.tsuplink.GCTrafficPath;
import solvedex.formats.reports.FragmentComputationOptions;
import solvedex.formats.reports.NumericDataSeries;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfuri.protocol.GeoJSONPointPrinter;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class dailyreport extends GCFMScriptedCommand 
{
	public dailyreport()
	{
		super.setDescription(true, true, "Creates GeoJSON reports using daily "
				+ "data files and selected CountBooks fragments");
	}

	@Override
	public boolean contextNeedsSignin(GCFMScriptedCommandContext context, JSONObjectFacade params)
	{
		// Sign-in is required only when relay_path is given, which is also one of the conditions
		// that lead doExec to call relayFilesTo.
		return params.getString("relay_path")!=null;
	}

	@Override
	public void setTypicalParams(TypicalParams result) 
	{
		result.addArray("reportids", "List of report fragment IDs to run. If null, use 'channel_count_vclass' and 'motorized_channel'");
		result.add("relay_countryid");
		result.add("relay_serviceid"); 
		result.add("relay_path"); 
		result.add("relay_key"); 
		result.add("relay_chainid");  
	}

	@Override
	protected Object doExec(GCFMScriptedCommandContext context,
			JSONObjectFacade params) throws Exception
	{ 
		JSONArrayFacade reportids = params.getArray("reportids");
		ArrayList<NumericReportID> reportIDs = new ArrayList<>();
		if (reportids != null)
			for (int i=0;i<reportids.size();i++)
				reportIDs.add(new NumericReportID(reportids.getString(i)));

		// An absent reportids array and an empty one both fall back to the two default fragments.
		if (reportIDs.size()==0)
		{
			reportIDs.add(new NumericReportID("channel_count_vclass"));
			reportIDs.add(new NumericReportID("motorized_channel"));
		}

		Collection<DailyStructure> dailyData = doReport(reportIDs, context);

		GCTrafficPath gcp = new GCTrafficPath();
		// The country ID falls back to the signed-in user's country when relay_countryid is not
		// supplied.
		gcp.countryID = context.substituteString(params, "relay_countryid", context.getUser().getCountryID());
		gcp.serviceID = context.substituteString(params, "relay_serviceid");
		String relay_path = context.substituteString(params, "relay_path");
		gcp.securityKey = context.substituteString(params, "relay_key");
		gcp.chainID = context.substituteString(params, "relay_chainid");
		gcp.deliveryRef = "dailyreport";

		// Relaying needs all three of country, service and relay path; otherwise the daily files
		// stay in the temp directory and the command returns null.
		if (gcp.countryID != null && gcp.serviceID != null && relay_path!=null)
			relayFilesTo(dailyData, gcp, relay_path, context);

		return null;
	}

	private void relayFilesTo(Collection<DailyStructure> dailyData, 
			GCTrafficPath p, String relay_path, GCFMScriptedCommandContext context)
			throws Exception
	{
		context.uiService.assertSignedIn();
	}

	private Collection<DailyStructure> doReport(List<NumericReportID> reportIDs, GCFMScriptedCommandContext context)
			throws Exception
	{
		final CompleteResponseStructure filter = new CompleteResponseStructure();
		// The filter is passed as the predicate to getCounts, and each file it accepts through
		// test is grouped into filter.days.
		context.getCurrentProject().getCounts(false, -1, filter);

		// Every report fragment is computed for every station file of every day, so the work grows
		// as days times stations times reports.
		for (DailyStructure ds : filter.days.values())
			for (DailyStationFileReport df : ds)
				for (NumericReportID r : reportIDs)
				{
					// The raw data is fetched again for each report, using the file name kept in
					// the station entry.
					RawTrafficDataPlusFilename countdata = context
							.getCurrentProject().counts()
							.getRawCountData(df.src.fileName, true);
					
					// TODO: Need to pass in start/stop times?
					FragmentComputationOptions computationOptions=null;
					NumericReportData nrd = r.create(countdata, computationOptions);
					df.addReport(nrd);
				}

		context.printToConsole("Printing files to", context.getCurrentProject().getTempDir().get());

		// Printing starts only after all reports are attached, so each file holds every fragment's
		// results.
		for (DailyStructure ds : filter.days.values())
		{
			// Each day's file is named by its ISO date plus .json, for example a day formatted as
			// 2020-01-01 gives 2020-01-01.json.
			ds.geoJsonFile = context.getCurrentProject().getTempDir()
					.getFile(ds.getDayAsISO() + ".json");

			PrintDailyFileReportToCountBooksGeoJSONFile geojson = new PrintDailyFileReportToCountBooksGeoJSONFile(ds.geoJsonFile);
			// Closing in finally releases the writer even when printing fails, but the exception
			// still stops the remaining days.
			try
			{
				geojson.print(ds);
			} 
			finally
			{
				geojson.close();
			}

			context.printToConsole("Printed",ds.geoJsonFile.getName());
		}

		// Returns the map's values, each day now carrying the geoJsonFile it was printed to.
		return filter.days.values();
	}

	/**
	 * Accepts only files whose header duration matches exactly one day and records each accepted
	 * file under its header start time.
	 */
	public static class CompleteResponseStructure implements
			Predicate<RawTrafficDataPlusFilenameAndTags>
	{
		final HashMap<Long, DailyStructure> days = new HashMap<>();

		public boolean test(RawTrafficDataPlusFilenameAndTags t)
		{
			boolean result = t.header().S.SR.matchesDuration(
					TallyDurationEnum.day, 1);
			if (result)
				add(t);
			return result;
		}

		private void add(RawTrafficDataPlusFilenameAndTags f)
		{
			// Files with the same start time share one DailyStructure; the first such file creates
			// it.
			DailyStructure ds = days.get(f.header().S.SR.getStartTime());
			if (ds == null)
			{
				ds = new DailyStructure(f.header().S.SR.getStartTime());
				days.put(f.header().S.SR.getStartTime(), ds);
			}
			ds.add(f);
		}
	}

	/**
	 * One day's station entries, keyed by upper-cased station ID, together with the GeoJSON file
	 * later written for that day.
	 */
	public static class DailyStructure implements Iterable<DailyStationFileReport>
	{
		public final long day;
		public File geoJsonFile;

		public DailyStructure(long startTime)
		{
			day = startTime;
		}

		public String getDayAsISO()
		{
			return RawFmtUtils.ISO8601_DATEONLY_format(day);
		}

		public final Map<String, DailyStationFileReport> files = new HashMap<>();

		/**
		 * Only the first file seen for a station ID is kept, so a later file with the same ID in
		 * any letter case is ignored; for example "ab12" and then "AB12" both map to "AB12" and
		 * the second is dropped.
		 */
		private void add(RawTrafficDataPlusFilenameAndTags f)
		{
			DailyStationFileReport dr = files.get(f.getStationID()
					.toUpperCase());
			if (dr == null)
			{
				dr = new DailyStationFileReport(this, f);
				files.put(f.getStationID().toUpperCase(), dr);
			}
		}

		/**
		 * Iteration follows HashMap order, so the order of features in the output is not fixed.
		 */
		public Iterator<DailyStationFileReport> iterator()
		{
			return files.values().iterator();
		}

	}

	/**
	 * One station's file within a day plus the report results computed for it; the parent supplies
	 * the date.
	 */
	public static class DailyStationFileReport
	{
		private final DailyStructure parent;
		public final RawTrafficDataPlusFilename src;

		DailyStationFileReport(DailyStructure p, RawTrafficDataPlusFilename d)
		{
			src = d;
			parent = p;
		}

		public void addReport(NumericReportData nrd)
		{
			reports.add(nrd);
		}

		public String getStationID()
		{
			return src.getStationID().toUpperCase();
		}

		public List<NumericReportData> reports = new ArrayList<>();

		/**
		 * Builds the feature properties: date, TC_id, SI, six SL_ station labels, per-channel
		 * direction and lane, and one entry per report series interval.
		 */
		public Map<String, Object> attributes()
		{
			StationLabelElementField[] SLfields = { StationLabelElementField.description,
					StationLabelElementField.pathid, StationLabelElementField.pathname,
					StationLabelElementField.regionname, StationLabelElementField.urbanareaname,
					StationLabelElementField.speedlimit };

			HashMap<String, Object> result = new HashMap<>();

			result.put("date", parent.getDayAsISO());
			result.put("TC_id", src.header().T.TC.getID());
			result.put("SI", getStationID());

			for (StationLabelElementField f : SLfields)
				result.put("SL_" + f.name(), src.header().S.SL.getStationLabel(f));

			// Each channel adds two keys, sc_<channelID>_dirto and sc_<channelID>_laneto.
			for (ChannelData cd : src.header().S.getAllChannels())
			{
				result.put("sc_" + cd.getChannelID() + "_dirto",
						cd.to1.getDir().toString());
				result.put("sc_" + cd.getChannelID() + "_laneto",
						cd.to1.lane.getId());
			}
			
			for (NumericReportData report : this.reports)
			{				
				for (int seriesID=0; seriesID < report.numberOfSeries();seriesID++)
				{
					NumericDataSeries s = report.getSeries(seriesID);
					for (int xIntervalID=0; xIntervalID < s.X.numberOfIntervals(); xIntervalID++)
					{
						Number Yvalue = s.yValues[xIntervalID];
						int Xvalue = xIntervalID;
						String key = null;
						
						// Example: a report key R with one series of three intervals gives R-0,
						// R-1 and R-2; with series keys A and B it gives R-A-0 through R-B-2. An
						// equal key from a later report replaces the earlier value in the map.
						if (report.numberOfSeries()==1)
							key = report.getKey() + "-" +Xvalue;
						else
							key = report.getKey() + "-" + s.getKey() + "-" +Xvalue;
						result.put(key,Yvalue);
					}
				}
				
			}
			return result;
		}
	}

	/**
	 * The constructor opens a PrintWriter on the file, creating or truncating it, and throws
	 * FileNotFoundException if the file cannot be opened.
	 */
	class PrintDailyFileReportToCountBooksGeoJSONFile extends
			GeoJSONPointPrinter implements Closeable
	{

		protected PrintDailyFileReportToCountBooksGeoJSONFile(File f) throws FileNotFoundException
		{
			super(new PrintWriter(f));
		}

		public void print(DailyStructure dailyR) throws Exception
		{
			// i counts the features written, so a comma goes before every feature except the first
			// and the JSON array stays valid; three stations give feature, comma, feature, comma,
			// feature.
			int i = 0;
			out.println("{");
			out.println("\"type\": \"FeatureCollection\", ");
			out.println("\"features\": [");
			for (DailyStationFileReport report : dailyR)
			{
				Map<String, Object> properties = report.attributes();

				// The feature's point comes from the SG part of the station file's header, and the
				// upper-cased station ID is passed along with the properties.
				LatLongCoordinate latlng = report.src.header().S.SG.point;
				if (i > 0)
					super.out.println(',');
				i++;
				super.print(report.getStationID(), latlng.getLatitude(), latlng
						.getLongitude(), properties);
			}

			out.println();
			out.println("]"); // end features
			// then the close of the entire GeoJSON ...
			out.println("}");
			// Flushing here sends the text to the file; the stream itself is closed only by close.
			out.flush();
		}

		@Override
		public void close() throws IOException
		{
			super.out.close();
		}

	}

}
