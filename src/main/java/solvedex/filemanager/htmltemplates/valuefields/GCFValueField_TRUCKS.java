/*
 * Computes truck totals or truck shares for a station file. createInputData reads car and truck
 * counts for the N_E and S_W series of the statsclass_values_dirto report, using the given field's
 * lookups, and sums them into a TruckInputData. The TruckValueParam chosen by applyParam then
 * turns that into a count, a percentage or a fraction. The enum's computeArticulated gives the
 * articulated-truck field the same three choices.
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsclass_values_dirto;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;

public class GCFValueField_TRUCKS extends GCFValueField {

	

	enum TruckValueParam implements Function<TruckInputData,Number> 
	{
		/**
		 * total gives null, not 0, when neither direction reported trucks.
		 */
		total {

			@Override
			public Number apply(TruckInputData tid) { return tid.totalTrucks(); }

			@Override
			Number computeArticulated(statsclass_values_dirto.CarTruck both) {
				return both.truckartic;
			}
		},
		/**
		 * Example: 900 cars and 100 trucks give a fraction of 0.1 and a pct of 10.
		 */
		pct {
			@Override
			public Number apply(TruckInputData tid) { return tid.fractionTrucks() * 100.; }

			@Override
			Number computeArticulated(statsclass_values_dirto.CarTruck both) {
				// With no motorized vehicles, both share variants return 0 instead of dividing by
				// zero.
				double motorized = both.motorized();
				return motorized > 0 ? 100. * (both.truckartic)/ motorized : 0.;
			}
		},
		fraction {
			@Override
			public Number apply(TruckInputData tid) { return tid.fractionTrucks(); }

			@Override
			Number computeArticulated(statsclass_values_dirto.CarTruck both) {
				double motorized = both.motorized();
				return motorized > 0 ? both.truckartic / motorized : 0.;
			}
		};
		
		abstract Number computeArticulated(statsclass_values_dirto.CarTruck both);
	}
	
	static class TruckInputData
	{
		/**
		 * Set only when a non-null truck count arrives, so totalTrucks can tell missing data apart
		 * from a real zero.
		 */
		private boolean hasTrucks;
		public double trucks, cars;
		public void addTrucks(Number value) {
			if (value == null)
				return;
			this.hasTrucks = true;
			this.trucks += value.doubleValue();
		}
		public void addCars(Number value) {
			if (value == null)
				return;
			this.cars += value.doubleValue();
		}
		public Double totalTrucks() {
			return hasTrucks ? Double.valueOf(trucks) : null;
		}

		public double fractionTrucks() {
			double total = getTotal();
			// With no cars and no trucks the fraction is 0.
			if (total == 0.)
				return 0.;
			return (double) trucks / total;
		}
		private double getTotal() {
			return this.cars + trucks;
		}
		public Number getADT(long timeSpanMSecs)
		{
			if (timeSpanMSecs <= 0L)
				return 0;

			// Example: 7000 vehicles over 7 × MSEC_IN_DAY milliseconds give 1000 per day. A span
			// that is not positive returns 0.
			double days = timeSpanMSecs / RawFmtUtils.MSEC_IN_DAY;
			return (double) this.getTotal() / days;

		}

	}
	
	private TruckValueParam tvp = TruckValueParam.total;
	
	GCFValueField_TRUCKS()
	{
		this.format = GCFValueFieldFormats.getAsInteger();
	}
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception 
	{
		TruckInputData tid = createInputData(this, file);

		return this.tvp.apply(tid);
	
	}
	/**
	 * Uses the parent field for its getReportValue lookups. The add methods skip null counts.
	 */
	public static TruckInputData createInputData(GCFValueField parent, RawTrafficDataPlusFilename file)
			throws Exception {
		statsclass_values_dirto MAGIC_REPORT = new statsclass_values_dirto();
		Number N_E_cars = parent.getReportValue(file.fileName, "statsclass_values_dirto", 
				MAGIC_REPORT.getNESeriesID(), MAGIC_REPORT.getCarsIntervalID()); 
		Number S_W_cars = parent.getReportValue(file.fileName, "statsclass_values_dirto", 
				MAGIC_REPORT.getSWSeriesID(), MAGIC_REPORT.getCarsIntervalID()); 
		Number N_E_trucks = parent.getReportValue(file.fileName, "statsclass_values_dirto", 
				MAGIC_REPORT.getNESeriesID(), MAGIC_REPORT.getTrucksIntervalID()); 
		Number S_W_trucks = parent.getReportValue(file.fileName, "statsclass_values_dirto", 
				MAGIC_REPORT.getSWSeriesID(), MAGIC_REPORT.getTrucksIntervalID()); 
		
		TruckInputData tid = new TruckInputData();
		tid.addCars(N_E_cars);
		tid.addCars(S_W_cars);
		tid.addTrucks(N_E_trucks);
		tid.addTrucks(S_W_trucks);
		return tid;
	}
	public void applyParam(String p) 
	{
		// Names are case-sensitive and must be total, pct or fraction; anything else makes valueOf
		// throw.
		this.tvp = TruckValueParam.valueOf(p);
	}
	public void applyFormat(String p) 
	{
		this.format = GCFValueFieldFormats.getFormat(p);
	}

}
