/*
 * Builds one CSV of per-station, per-calendar-day traffic coverage from traffic-report files.
 * doExport skips any input with no station ID, no file name or a timeless file name. It feeds each
 * remaining file's vehicle observations into a GeoNetworkCoverage, which lazily creates a
 * GeoStationCoverageRecs per upper-cased station ID, a GeoCoverageDailyRec per trimmed day, and 24
 * hourly counters inside each day. printCSVFile then writes one column per date in the overall
 * span and one row per station, sorted by ID, filling each cell with the statistic the user picked
 * through ShowStatisticEnum.
 */
package solvedex.gcfreader.exports.multi;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcfreader.exports.CarTruckDetectorFactory;
import solvedex.gcfreader.exports.FileExportContext;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.traffic.formats.CoordinateObject;
import solvedex.traffic.formats.LatLongCoordinate;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DailyCoverage_CSV_Multi extends MultiFileExport {
	@Override
	public String getId() {
		return "csv_dailycoverage";
	} 

	@Override
	public String getDescription() {
		return "Daily Coverage";
	}
	
	@Override
	public String getOrigin() {
		return null;
	}

	@Override
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}

	/**
	 * Offers a single "statistic" parameter that defaults to volume and is limited to the
	 * ShowStatisticEnum constant names; doExport reads it back under the same name and passes it
	 * to valueOf.
	 */
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		List<FileExportContextUserParam.FileExportParam> result= new ArrayList<>();
		FileExportContextUserParam.FileExportParam p= new FileExportContextUserParam.FileExportParam(
			"statistic",
			String.class ,
			"Statistic to show" ,
			ShowStatisticEnum.volume 
		);
		p.setRangeAsEnum(ShowStatisticEnum.values());
		result.add(p);
		return result;
	}
	
	@Override
	public boolean getNeedsBodyData() {
		return true;
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.trafficreport;
	}

	/**
	 * Each observation adds one to the volume of the hour slot holding its timestamp, creating the
	 * day record on first use. A vehicle counts as a truck only when the detector exists and
	 * rejects it, so a null detector leaves every truck count at zero.
	 */
	private void addToStation(MultiFileExportData d, GeoStationCoverageRecs recs) {

		final Predicate<VehicleRec> carOrTruckDetector= CarTruckDetectorFactory.TC.create(d.header(), null);				
		for(VehicleRec veh : d.data.observations()) {
			GeoCoverageHourlyRec hourRec = recs.getHour(veh.getTime());
			hourRec.volume++;
			if(carOrTruckDetector!=null && ! carOrTruckDetector.test(veh))
				hourRec.trucks++;
		}
	}

	@Override
	protected File doExport(FileExportContext context, Iterable<MultiFileExportData> data, File toDir, MultiFileExportCallback callback) throws Exception {
		GeoNetworkCoverage GeoVolTruckRecs_ByStationID = new GeoNetworkCoverage();
		
		String statStr=context.getUserParam().getNamedValue("statistic", ShowStatisticEnum.volume.name());
		ShowStatisticEnum stat=ShowStatisticEnum.valueOf(statStr);
		
		for(MultiFileExportData d : data) {
			String stationID= d.getStationID();
			if(stationID == null) continue;
			if(d.fileName == null) continue;
			if(d.fileName.isTimeless()) continue;
			
			// Files for the same station, compared case-insensitively, share one record, and only
			// the first file's header supplies its coordinate.
			GeoStationCoverageRecs recs = GeoVolTruckRecs_ByStationID.getOrCreate( stationID , d.header() );
			addToStation(d,recs);
		}
		
		File result=newFile(toDir);
		printCSVFile(result,GeoVolTruckRecs_ByStationID,stat);
		return result;
	}
	
	private void printCSVFile(File result, GeoNetworkCoverage coverage, ShowStatisticEnum stat) throws Exception {
		
		PrintWriter out=new PrintWriter(result);
		try {
			
			// The date columns here and the cells of every row both come from getDates(), which
			// returns the same list each time once aggregation is done, so the columns stay
			// aligned.
			StringBuilder header= new StringBuilder("stationid,latitude,longitude,days");
			for(long date : coverage.getDates()) {
				header.append(',');
				header.append('"');
				header.append(RawFmtUtils.ISO8601_DATEONLY_format(date));
				header.append('"');
			}
			out.println(header);

			for(GeoStationCoverageRecs station : coverage) {
				StringBuilder line= new StringBuilder(station.stationID);
				line.append(',');
				line.append(station.getCoordinate().getLatitude());
				line.append(',');
				line.append(station.getCoordinate().getLongitude());				
				line.append(',');
				// Counts only days with at least one hour of nonzero volume, not the number of
				// date columns.
				line.append(station.getDays());
				
				for(long date : coverage.getDates()) {
					line.append(',');
					GeoCoverageDailyRec dayRec = station.getDate(date);
					// A cell is left empty when the station has no record for that date or the
					// statistic yields null.
					if(dayRec !=null) {
						Number n = stat.get(dayRec);
						if(n!=null)
							line.append(n.intValue());
					}
				}	
				out.println(line);

			}
		
		} finally {
			out.close();
		}
	}

	/**
	 * Each constant maps a day record to the number printed in its cell; the constant's name is
	 * the value stored in the "statistic" parameter.
	 */
	enum ShowStatisticEnum {
		hours {
			@Override
			public Number get(GeoCoverageDailyRec rec) { return rec.getHoursWithData(); }
		},
		volume {
			@Override
			public Number get(GeoCoverageDailyRec rec) { return rec.getVolume(); }
		},
		trucks {
			@Override
			public Number get(GeoCoverageDailyRec rec) { return rec.getTrucks(); }
		},
		firsthour {
			@Override
			public Number get(GeoCoverageDailyRec rec) { return rec.getFirstHourWithData(); }
		},
		lasthour {
			@Override
			public Number get(GeoCoverageDailyRec rec) { return rec.getLastHourWithData(); }
		};
		
		public abstract Number get(GeoCoverageDailyRec rec);
	}
	public static class GeoNetworkCoverage implements Iterable<GeoStationCoverageRecs> {
		
		final HashMap<String,GeoStationCoverageRecs> GeoVolTruckRecs_ByStationID= new HashMap<>();
		
		
		/**
		 * Collects the distinct day keys of all stations and tracks their span in a Timeframe. It
		 * then walks the calendar one day at a time from the start, so dates with no data inside
		 * the span still get a column. printCSVFile finds a record only when a generated value
		 * equals a trimDay key in days.
		 */
		public List<Long> getDates() {
			ArrayList<Long> result=new ArrayList<>();
			HashSet<Long> dates= new HashSet<>();
			Timeframe tf= new Timeframe();
			for(GeoStationCoverageRecs g : this) {				
				for(GeoCoverageDailyRec day : g.days.values()) {
					tf.update(day.date);
					dates.add(day.date);
				}				
			}
			if(dates.size()==0) return result;
			
			// A span the Timeframe reports as longer than 366 days aborts the whole export with
			// this exception.
			if( tf.getDurationDays() > 366 ) throw new ArrayIndexOutOfBoundsException("Data has too many individual days");
			
			GregorianCalendar date= RawFmtUtils.newGregorianCalendar(tf.getStartTime());
			while(date.getTimeInMillis()<tf.getEndTime()) {
				result.add(date.getTimeInMillis());
				date.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}

			return result;
		}
		
		public GeoStationCoverageRecs getOrCreate(String stationID, RawTrafficDataHeader header) {
			// Upper-casing makes "ab1" and "AB1" share one record, and the stored upper-case ID is
			// what is printed and sorted on.
			stationID=stationID.toUpperCase();
			GeoStationCoverageRecs result=GeoVolTruckRecs_ByStationID.get(stationID);
			if(result==null) {
				result=new GeoStationCoverageRecs(stationID,header);
				GeoVolTruckRecs_ByStationID.put(stationID, result);
			}
			return result;
		}

		@Override
		public Iterator<GeoStationCoverageRecs> iterator() {
			List<GeoStationCoverageRecs> result=new ArrayList<>();
			result.addAll(GeoVolTruckRecs_ByStationID.values());
			Collections.sort(result);
			return result.iterator(); 
		}
		
	}
	public static class GeoStationCoverageRecs implements CoordinateObject,Comparable<GeoStationCoverageRecs> {

		public final String stationID;
		public final LatLongCoordinate coordinate= new LatLongCoordinate();
		public GeoStationCoverageRecs(String sID, RawTrafficDataHeader h) {
			stationID=sID;
			// Copies the coordinate from the header's station into this record's own
			// LatLongCoordinate.
			coordinate.setFrom(h.S.SG.getCoordinate());
		}
		@Override
		public LatLongCoordinate getCoordinate() {
			return coordinate;
		}
		public int getDays() {
			int result= 0;
			for(GeoCoverageDailyRec r: days.values()) {
				if(r.hasData()) result++;
			}
			return result;			
		}
		public final Map<Long, GeoCoverageDailyRec> days= new HashMap<>();
		
		
		public GeoCoverageDailyRec getDate(long date) {
			return days.get(date);
		}
		/**
		 * Keys days by the start-of-day milliseconds from trimDay, so every timestamp on the same
		 * day reaches the same record.
		 */
		public GeoCoverageDailyRec getOrCreateDate(long time) {
			long date = RawFmtUtils.trimDay(time).getTimeInMillis();
			GeoCoverageDailyRec result = days.get(date);
			if(result == null) {
				result = new GeoCoverageDailyRec(date);
				days.put(date, result);
			}
			return result;
		}
		/**
		 * RawFmtUtils.getHour picks the slot in the 24-entry array of that day's record.
		 */
		public GeoCoverageHourlyRec getHour(long time) {
			int hour = RawFmtUtils.getHour(time);
			return getOrCreateDate(time).hours[hour];
		}
		/**
		 * Returns the record with the largest date, or null when no day has been recorded.
		 */
		public GeoCoverageDailyRec getLastDay() {
			GeoCoverageDailyRec result=null;
			long min=0L;
			for(GeoCoverageDailyRec r: days.values()) {
				if(r.date > min) {
					min = r.date;
					result=r;
				}
			}
			return result;
		}
		public String getStationID() { return stationID; }

		@Override
		public int compareTo(GeoStationCoverageRecs o) {
			return stationID.compareTo(o.stationID);
		}
	}
	public static class GeoCoverageDailyRec implements Predicate<TimedObject> {

		public final long date;
		public final GeoCoverageHourlyRec[] hours;
		
		public GeoCoverageDailyRec(long d) {
			date=d;
			// Always 24 slots, each holding a back-reference to this day so it can compute its own
			// time.
			hours=new GeoCoverageHourlyRec[24];
			for(int h=0;h<24;h++) {
				hours[h]=new GeoCoverageHourlyRec(this,h);
			}
		}


		@Override
		public boolean test(TimedObject e) {
			return RawFmtUtils.trimDay(e.getTime()).getTimeInMillis() == date;
		}
				
		public int getHoursWithData() {
			int result=0;
			for(int h=0;h<hours.length;h++) {
				if(hours[h].hasData()) {
					result++;
				}
			}
			return result;
		}

		/**
		 * Scans upward and keeps the latest hour with volume; the result is -1 when no hour has
		 * any.
		 */
		public int getLastHourWithData() {
			int result=-1;
			for(int h=0;h<hours.length;h++) {
				if(hours[h].hasData()) result=h;
			}
			return result;
		}

		/**
		 * Scans downward, so the last assignment is the earliest hour with volume; the result is
		 * -1 when there is none.
		 */
		public int getFirstHourWithData() {
			int result=-1;
			for(int h=hours.length-1;h>=0;h--) {
				if(hours[h].hasData()) result=h;
			}
			return result;
		}

		public int getVolume() {
			int result= 0;
			for(int h=0;h<hours.length;h++) {
				result += hours[h].volume;
			}
			return result;
		}
		public int getTrucks() {
			int result= 0;
			for(int h=0;h<hours.length;h++) {
				result += hours[h].trucks;
			}
			return result;
		}
		/**
		 * Truck share as a percentage, for example 12 trucks out of 240 vehicles gives 5.0; it
		 * returns 0.0 when there is no volume, which avoids dividing by zero.
		 */
		public double pctcv() {
			long volume = getVolume();
			if(volume== 0) return 0.0 ;
			
			long trucks = getTrucks();
			return 100.0 * trucks / volume;
		}
		public boolean hasData() {
			for(int h=0;h<hours.length;h++) {
				if(hours[h].hasData()) return true;
			}
			return false;
		}
	}
	public static class GeoCoverageHourlyRec implements TimedObject {
		@Override
		public long getTime() {
			// Start of this hour, for example hour 7 is the day start plus seven times
			// MSEC_IN_HOUR.
			return parent.date + hour * RawFmtUtils.MSEC_IN_HOUR;
		}

		public long volume;
		public long trucks;
		
		public final int hour;
		private final GeoCoverageDailyRec parent;
		GeoCoverageHourlyRec(GeoCoverageDailyRec p, int h) {
			parent=p;
			hour=h;
		}
		public boolean hasData() {
			// Only volume decides this; addToStation never raises trucks without also raising
			// volume.
			return volume > 0 ;
		}

	}
	
}
