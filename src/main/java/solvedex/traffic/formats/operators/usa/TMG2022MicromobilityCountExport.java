/*
 * Exports raw traffic counts as a micromobility count file. Each vehicle observation or tally is
 * placed into a fixed-length time interval, and each interval holds one count record per
 * combination of reporting scheme (roadway direction or crosswalk), type of count, helmet usage
 * and age group. The builder's constructor derives these dimensions from the station header and
 * picks the strategies that match channels to schemes and classes to types of count. Each period
 * record reads those strategies from the builder when it adds to its counts. doExport then fills
 * station fields from user parameters and prints every record in time order.
 */
package solvedex.traffic.formats.operators.usa;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.FileExportContextUserParam;
import solvedex.gcfreader.exports.WKExportOriginEnum;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.TallyDurationEnum;
import solvedex.traffic.formats.TallyRecordsDef;
import solvedex.traffic.formats.TimedObject;
import solvedex.traffic.formats.Timeframe;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleTallyRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.WKTypeClass;
import solvedex.traffic.formats.usa.TMG2022MicromobilityAge;
import solvedex.traffic.formats.usa.TMG2022MicromobilityCountDataReportingScheme;
import solvedex.traffic.formats.usa.TMG2022MicromobilityCountRecord;
import solvedex.traffic.formats.usa.TMG2022MicromobilityCountRecordPrinter;
import solvedex.traffic.formats.usa.TMG2022MicromobilityCrosswalkLocations;
import solvedex.traffic.formats.usa.TMG2022MicromobilityHelmetUsage;
import solvedex.traffic.formats.usa.TMG2022MicromobilityStationRecord;
import solvedex.traffic.formats.usa.TMG2022MicromobilityTypeOfCount;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TMG2022MicromobilityCountExport extends GCFM_SingleFileExport {
	@Override
	public String getId() {
		return "tmg2022_micromobility_counts";
	}
	
	@Override
	public String getDescription() {
		return "FHWA 2022 Micromobility Counts";
	}
	
	@Override
	public String getExt() {
		return "CMM";
	}
	
	@Override
	public String getOrigin() {
		return WKExportOriginEnum.FHWA.getTitle();
	}
	
	@Override
	public List<FileExportContextUserParam.FileExportParam> getParamsOptions() {
		return TMG2022MicromobilityStationExport.createParamsOptions();
	}
	
	@Override
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	
	@Override
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader) {
		return null;
	}
	
	/**
	 * All intervals are built and filled before the user-parameter corrections run, and the file
	 * is named "Count" plus the station ID plus the extension.
	 */
	protected File doExport(RawTrafficDataPlusFilename data, RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		// load data
		MicromobilityTallyPeriodRecordBuilder mmbuilder = loadData(data.data);
		List<MicromobilityTallyPeriodRecord> recs = mmbuilder.records();
		// fill in data
		for (MicromobilityTallyPeriodRecord rec : recs) {
			for (TMG2022MicromobilityCountRecord c : rec.counts) {
				// Corrections run per count record, so every printed line carries the station
				// fields completed from the user's export parameters.
				TMG2022MicromobilityStationExport.correctMissingDataWithUserInputs(c.STATION, super.getContext().getUserParam());
			}
		}
		// build file
		File result = GCFM_SingleFileExport.newFile(toDir, "Count" + data.getStationID() + "." + getExt());
		PrintWriter out = new PrintWriter(result);
		TMG2022MicromobilityCountRecordPrinter printer = new TMG2022MicromobilityCountRecordPrinter(out);
		printer.printHeader();
		try {
			for (MicromobilityTallyPeriodRecord rec : recs) {
				for (TMG2022MicromobilityCountRecord c : rec.counts) {
					printer.println(c);
				}
			}
		}
		finally {
			out.close();
		}
		// done
		return result;
	}
	
	/**
	 * Per-vehicle observations take precedence when both kinds of recording are present. If
	 * neither is recording, the builder keeps only the empty intervals pre-created from the
	 * station timeframe, if any.
	 */
	private MicromobilityTallyPeriodRecordBuilder loadData(RawTrafficData data) {
		MicromobilityTallyPeriodRecordBuilder result = new MicromobilityTallyPeriodRecordBuilder(data.header);
		if (data.header.VV.isRecording()) {
			// The builder is passed as the Consumer, so each observation reaches its accept
			// method.
			data.observations(null, result);
		}
		else if (data.header.T.isRecording()) {
			for (VehicleTallyRec tly : data.tallies()) {
				result.acceptTally(tly);
			}
		}
		return result;
	}
	
	/**
	 * Accumulates count records per interval, keyed by the interval start time in milliseconds;
	 * records() returns them sorted by time.
	 */
	static class MicromobilityTallyPeriodRecordBuilder implements Consumer<VehicleRec> {
		private final TallyDurationEnum interval;
		private final MicromobilityTallyPeriodDimensionsPerTimeInterval keys;
		private Map<Long,MicromobilityTallyPeriodRecord> records = new HashMap<>();
		private TMG2022MicromobilityStationRecord station;
		private final RawTrafficDataHeader header;
		
		/**
		 * Set by keys.setTypeOfCounts during construction. It stays null for the primary
		 * micromobility classification or when no classification ID is set, and then no
		 * observation or tally is counted.
		 */
		public HowToMatchTC matchTC;
		public HowToMatchCDRS matchCDRS;
		
		public MicromobilityTallyPeriodRecordBuilder(RawTrafficDataHeader header) {
			this.header = header;
			// analyze keys
			keys = new MicromobilityTallyPeriodDimensionsPerTimeInterval(this);
			keys.setCDRS(header.S);
			keys.setHelmetUsage(header.VV.contains(VehicleFieldsEnum.wearinghelmet));
			keys.setAge(header.VV.contains(VehicleFieldsEnum.age));
			keys.setTypeOfCounts(header.T, header.S);
			// define read rules
			if (Intersection.isIntersection(header.S)) {
				this.matchCDRS = new HowToMatchCDRS_UseCrossing(this);
			} else {
				this.matchCDRS = new HowToMatchCDRS_UseRoadway(this);
			}
			// station and interval must be assigned before fillTimeSlots, because create copies
			// the station into each new count record and uses interval for its length.
			this.station = TMG2022MicromobilityStationExport.toStationRecord(header);
			// Falls back to hourly intervals when the tally duration is off, for example with
			// per-vehicle data only.
			if (header.T.TD != TallyDurationEnum.off) { this.interval = header.T.TD; }
			else { this.interval = TallyDurationEnum.hr; }
			// Pre-creates an interval for each step of the station timeframe, so intervals without
			// traffic are still printed with zero counts.
			fillTimeSlots(header.S.SR);
		}
		
		/**
		 * Returns false without creating anything unless the timeframe is completely set. The end
		 * is exclusive: a start of 08:00 and an end of 10:00 with hourly steps create the 08:00
		 * and 09:00 intervals.
		 */
		private boolean fillTimeSlots(Timeframe TF) {
			if (!TF.isCompletelySet()) return false;
			GregorianCalendar time = RawFmtUtils.newGregorianCalendar(TF.getStartTime()); 
			while (time.getTimeInMillis() < TF.getEndTime()) {
				getOrCreate(time.getTimeInMillis());
				interval.add(time, 1);
			}
			return true;
		}
		
		/**
		 * Sorting uses compareTo, which compares the time of each record's first count; a record
		 * with no counts sorts as time 0.
		 */
		public List<MicromobilityTallyPeriodRecord> records() {
			ArrayList<MicromobilityTallyPeriodRecord> result = new ArrayList<>();
			result.addAll(records.values());
			Collections.sort(result);
			return result;
		}
		
		/**
		 * Snaps a timestamp to its interval's start through the interval's trim, so all times in
		 * one interval share a single map key.
		 */
		private long getIntervalStartTime(long time) {
			return interval.trim(time).getTimeInMillis();
		}
		
		private MicromobilityTallyPeriodRecord getOrCreate(long time) {
			time = getIntervalStartTime(time);
			Long t = time;
			MicromobilityTallyPeriodRecord result = records.get(t);
			if (result == null) {
				result = create(time);
				records.put(t, result);
			}
			return result;
		}
		
		@Override
		public void accept(VehicleRec veh) {
			// increase corresponding count
			MicromobilityTallyPeriodRecord rec = getOrCreate(veh.getTime());
			rec.inc(veh);
		}
		
		protected void acceptTally(VehicleTallyRec tly) {
			// increase pedestrian and bicycle tally
			MicromobilityTallyPeriodRecord rec = getOrCreate(tly.getTime());
			rec.incPedOrBike(tly);
		}
		
		/**
		 * The loops vary age fastest, then helmet usage, then type of count, then scheme. With 2
		 * schemes, 1 type, 3 helmet values and 1 age, indexes 0 to 2 hold the first scheme with
		 * helmet B, W and X. The loop counts multiply to keys.size(), so the array is filled
		 * exactly.
		 */
		public MicromobilityTallyPeriodRecord create(long time) {
			// one count record per combination of CDRS, TC, helmet usage and age
			int index = 0;
			MicromobilityTallyPeriodRecord result = new MicromobilityTallyPeriodRecord(this, keys.size(), time, interval.minutes);
			for (TMG2022MicromobilityCountDataReportingScheme cdrs : keys.CDRS.uniqueValues()) {
				for (TMG2022MicromobilityTypeOfCount tc : keys.TC) {
					for (TMG2022MicromobilityHelmetUsage hu : keys.HU) {
						for (TMG2022MicromobilityAge age : keys.AGE) {
							result.counts[index++].setAll(cdrs, tc, hu, age);
						}
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * Decides whether a channel's traffic belongs to a given count data reporting scheme.
	 */
	static interface HowToMatchCDRS {
		boolean compare(TMG2022MicromobilityCountDataReportingScheme scheme, int channelID);	
	}
	
	static class HowToMatchCDRS_UseRoadway implements HowToMatchCDRS {
		private final MicromobilityTallyPeriodRecordBuilder parent;
		HowToMatchCDRS_UseRoadway(MicromobilityTallyPeriodRecordBuilder parent) {
			this.parent = parent;
		}
		@Override
		public boolean compare(TMG2022MicromobilityCountDataReportingScheme CDRS, int channelID) {
			// Recomputes the scheme from the channel's two directions with the same call setCDRS
			// uses, so a channel matches exactly the scheme it was registered under.
			ChannelData cd = this.parent.header.S.getChannel(channelID);
			TMG2022MicromobilityCountDataReportingScheme test = TMG2022MicromobilityCountDataReportingScheme.getRoadway(cd.to1.getDir(), cd.to2.getDir());
			return CDRS.equals(test);
		}
	}

	static class HowToMatchCDRS_UseCrossing implements HowToMatchCDRS {
		private final MicromobilityTallyPeriodRecordBuilder parent;
		final Intersection intersection;
		final TMG2022MicromobilityCrosswalkLocations crosswalks;
		
		HowToMatchCDRS_UseCrossing(MicromobilityTallyPeriodRecordBuilder parent) {
			this.parent = parent;
			this.intersection = new Intersection(parent.header.S);
			this.crosswalks = new TMG2022MicromobilityCrosswalkLocations(this.intersection);
		}
		
		@Override
		public boolean compare(TMG2022MicromobilityCountDataReportingScheme CDRS, int channelID) {
			// Matching comes from crosswalk locations built from the same station intersection
			// data that setCDRS uses.
			return this.crosswalks.hasChannel(CDRS, channelID);
		}
	}
	
	static interface HowToMatchTC {
		boolean compare(TMG2022MicromobilityTypeOfCount TC, int tcValue);	
	}
	
	static class HowToMatchTC_UseTypeOfCount implements HowToMatchTC {
		@Override
		public boolean compare(TMG2022MicromobilityTypeOfCount TC, int tcValue) {
			// A vehicle matches when its class value equals the type of count's numeric class ID.
			return TC.getNumericClassID() == tcValue;
		}
	}

	static class HowToMatchTC_UseBikePed implements HowToMatchTC {
		SpecialClassificationCounter bike;
		SpecialClassificationCounter ped;
		@Override
		public boolean compare(TMG2022MicromobilityTypeOfCount TC, int tcValue) {
			// Pedestrian classes feed only the _Y type of count and bicycle classes only the _2
			// type; a null classifier never matches.
			if (ped != null && ped.isCounted(tcValue) && TC == TMG2022MicromobilityTypeOfCount._Y) return true;
			if (bike != null && bike.isCounted(tcValue) && TC == TMG2022MicromobilityTypeOfCount._2) return true;
			return false;
		}
	}

	/**
	 * Keeps each distinct scheme once, in the order of its first appearance; that order drives the
	 * outer loop in create.
	 */
	static class CDRS_by_ChannelID {
		private Map<Integer,TMG2022MicromobilityCountDataReportingScheme> byChannelID = new HashMap<>();
		private final HashSet<Integer> _ords = new HashSet<>();
		private List<TMG2022MicromobilityCountDataReportingScheme> uniqueValues = new ArrayList<>();

		public int numberOfCDRS() { return this.uniqueValues.size(); }
		
		public Iterable<TMG2022MicromobilityCountDataReportingScheme> uniqueValues() { return this.uniqueValues; }
		
		public void put(int channelID, TMG2022MicromobilityCountDataReportingScheme scheme) {
			byChannelID.put(channelID, scheme);
			// Deduplicates by enum ordinal: if channels 1 and 2 yield the same scheme,
			// uniqueValues gains a single entry.
			Integer ord = scheme.ordinal();
			if (!_ords.contains(ord)) {
				_ords.add(ord);
				this.uniqueValues.add(scheme);
			}
		}
	}
	
	static class MicromobilityTallyPeriodDimensionsPerTimeInterval {
		CDRS_by_ChannelID CDRS = new CDRS_by_ChannelID();
		final List<TMG2022MicromobilityTypeOfCount> TC = new ArrayList<>();
		TMG2022MicromobilityHelmetUsage[] HU;
		TMG2022MicromobilityAge[] AGE;
		private final MicromobilityTallyPeriodRecordBuilder parent;
		public MicromobilityTallyPeriodDimensionsPerTimeInterval(MicromobilityTallyPeriodRecordBuilder parent) {
			this.parent = parent;
		}
		/**
		 * Intersections take their schemes from the crosswalk legs in legOrder, with every
		 * crossing channel of a leg mapped to that leg's scheme. Other stations derive one scheme
		 * per channel from its two driving directions.
		 */
		private void setCDRS(RawTrafficDataStation S) {
			boolean isIntersection = Intersection.isIntersection(S);
			if (isIntersection) {
				// create cdrs information from crossing lanes
				Intersection intersection = new Intersection(S); 
				TMG2022MicromobilityCrosswalkLocations cl = new TMG2022MicromobilityCrosswalkLocations(intersection);
				for (TMG2022MicromobilityCrosswalkLocations.LegCrossingChannelInfo lci : cl.legOrder) {
					for(ChannelData cd : lci.channels.values()) {
						this.CDRS.put(cd.getChannelID(), lci.scheme);
					}
				}
			} else {
				// create cdrs information direct from lane driving direction
				for (ChannelData cd : S.getAllChannels()) {
					this.CDRS.put(cd.getChannelID(), TMG2022MicromobilityCountDataReportingScheme.getRoadway(cd.to1.getDir(), cd.to2.getDir()));
				}
			}
		}
		/**
		 * The dedicated micromobility classification takes its types of count from the station
		 * labels and skips labels without a type. Any other classification except the primary one
		 * yields at most _Y and _2, depending on whether it has pedestrian and bicycle classes.
		 * Otherwise TC stays empty, size() is 0 and intervals hold no counts.
		 */
		public void setTypeOfCounts(TallyRecordsDef def, RawTrafficDataStation S) {
			if (def.TC.WKID == WKClassificationSystemName._fhwamicro2022_tc) {
				String[] labels = StationLabelElementField.TC.getLabels(S.SL);
				TMG2022MicromobilityTypeOfCount[] tcsUsed = TMG2022MicromobilityTypeOfCount.getFromLabels(labels);
				for (TMG2022MicromobilityTypeOfCount tc : tcsUsed) {
					if (tc != null) this.TC.add(tc);	
				}
				this.parent.matchTC = new HowToMatchTC_UseTypeOfCount();
			} else if (def.TC.WKID != WKClassificationSystemName._fhwamicro2022_primary && def.TC.WKID != null) {
				// count only the pedestrian and bicycle classes of the classification model
				HowToMatchTC_UseBikePed useBikePed = new HowToMatchTC_UseBikePed();
				useBikePed.ped = def.TC.WKID.getWKTypeClassifier(WKTypeClass.pedestrian);
				if (useBikePed.ped != null) this.TC.add(TMG2022MicromobilityTypeOfCount._Y);
				useBikePed.bike = def.TC.WKID.getWKTypeClassifier(WKTypeClass.bicycle);
				if (useBikePed.bike != null) this.TC.add(TMG2022MicromobilityTypeOfCount._2);
				this.parent.matchTC = useBikePed;
			}
		}
		private void setHelmetUsage(boolean collectedOrNot) {
			// When helmet use was collected, three categories are counted separately. Otherwise
			// the single _N value acts as a wildcard in matches.
			if (collectedOrNot) HU = new TMG2022MicromobilityHelmetUsage[] {TMG2022MicromobilityHelmetUsage._B, TMG2022MicromobilityHelmetUsage._W, TMG2022MicromobilityHelmetUsage._X};
			else HU = new TMG2022MicromobilityHelmetUsage[] {TMG2022MicromobilityHelmetUsage._N};
		}
		/**
		 * Age follows the same rule: three groups when recorded, otherwise the wildcard _N.
		 */
		private void setAge(boolean collectedOrNot) {
			if (collectedOrNot) AGE = new TMG2022MicromobilityAge[] {TMG2022MicromobilityAge._C, TMG2022MicromobilityAge._A, TMG2022MicromobilityAge._X};
			else AGE = new TMG2022MicromobilityAge[] {TMG2022MicromobilityAge._N};
		}
		/**
		 * The number of count records per interval. For example, 2 schemes × 2 types × 3 helmet
		 * values × 1 age gives 12.
		 */
		public int size() {
			return this.CDRS.numberOfCDRS() * this.TC.size() * this.HU.length * this.AGE.length;
		}
	}
	
	/**
	 * Holds every count record of one interval; all of them share the same time, interval length
	 * and station fields.
	 */
	static class MicromobilityTallyPeriodRecord implements TimedObject, Comparable<MicromobilityTallyPeriodRecord> {
		TMG2022MicromobilityCountRecord[] counts;
		private final MicromobilityTallyPeriodRecordBuilder parent;
		
		@Override
		public long getTime() {
			// All counts carry the same time, so the first one represents the interval.
			if (this.counts.length == 0) return 0;
			else return this.counts[0].getTime();
		}
		
		MicromobilityTallyPeriodRecord(MicromobilityTallyPeriodRecordBuilder parent, int num, long time, int intervalMinutes) {
			this.parent = parent;
			this.counts = new TMG2022MicromobilityCountRecord[num];
			for (int i = 0; i < num; i++) {
				counts[i] = new TMG2022MicromobilityCountRecord();
				counts[i].setFromStation(this.parent.station);
				counts[i].setTime(time);
				// CI stores the interval length in minutes.
				counts[i].CI = intervalMinutes;
			}
		}

		@Override
		public int compareTo(MicromobilityTallyPeriodRecord o) {
			return RawFmtUtils.compareLong(this.getTime(), o.getTime());
		}

		
		/**
		 * Adds one to every record that matches; with _N dimensions, helmet and age accept any
		 * vehicle.
		 */
		private void inc(VehicleRec veh) {
			// increase every count whose helmet usage, age group, TC and CDRS match the vehicle
			for (TMG2022MicromobilityCountRecord rec : counts) {
				if (matches(rec, veh)) rec.COUNTS += 1; 
			}
		}
		
		private boolean matches(TMG2022MicromobilityCountRecord rec, VehicleRec veh) {
			boolean matchHelmet = true;
			boolean matchAge = true;
			// Type of count and scheme start false so that a missing strategy rejects the vehicle,
			// while helmet and age start true for the _N wildcard.
			boolean matchTC = false;
			boolean matchCDRS = false;
			if (rec.HU != TMG2022MicromobilityHelmetUsage._N) {
				matchHelmet = rec.HU.match(veh.getWearing());
			}
			if (rec.AGE != TMG2022MicromobilityAge._N) {
				matchAge = rec.AGE.match(veh.age);
			}
			if (this.parent.matchTC != null) {
				matchTC = this.parent.matchTC.compare(rec.TC, veh.getTCValue());
			}
			if (this.parent.matchCDRS != null) {
				matchCDRS = this.parent.matchCDRS.compare(rec.CDRS, veh.channelID);
			}
			return matchHelmet && matchAge && matchTC && matchCDRS;
		}
		
		/**
		 * Tallies carry per-class counts rather than single vehicles. For each record whose scheme
		 * matches the tally's channel, every class index vc whose type of count matches adds that
		 * class's count. For example, a pedestrian class at index 0 with 5 counted adds 5 to the
		 * _Y record. Helmet and age are not checked here.
		 */
		private void incPedOrBike(VehicleTallyRec tly) {
			if (this.parent.matchTC == null) return;
			if (this.parent.matchCDRS == null) return;
			for (TMG2022MicromobilityCountRecord rec : counts) {
				boolean matchCDRS = this.parent.matchCDRS.compare(rec.CDRS, tly.channelID);
				if (matchCDRS) {
					for (int vc = 0; vc < tly.countsVehType.length; vc++) {
						boolean matchTC = this.parent.matchTC.compare(rec.TC, vc);
						if (matchTC) {
							int c = tly.countsVehType.getInt(vc);
							// Counts of zero or less are not added.
							if (c > 0) rec.COUNTS += c;
						}
					}
				}
			}
		}
	}
	
}
