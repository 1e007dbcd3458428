/*
 * Computes a weighted heavy-vehicle share for a station file. doComputeValue reads car, all-truck
 * and multi-unit-truck counts for the N_E and S_W directions from the statsclass_values_dirto
 * report into an AllData. The chosen DirParam then turns one direction, or both summed, into
 * fractionHV + 3 × fractionLHV. A missing count makes the result null. applyParam picks the
 * direction and applyFormat the number pattern, which defaults to "0.000".
 */
package solvedex.filemanager.htmltemplates.valuefields;

import solvedex.formats.reports.numeric.statsclass_values_dirto;
import solvedex.gcftags.GCFValueFieldFormats;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;

import java.util.function.Function;
import java.util.function.Supplier;

public class GCFValueField_EHV  extends GCFValueField {

	static class ByDirData implements Supplier<Double>
	{
		Number CAR;
		Number HV;
		Number LHV;
		
		public boolean isComplete() {
			return CAR != null && HV != null && LHV != null;
		}
		/**
		 * The denominator is CAR + HV only, and LHV is not added: with CAR 900, HV 100 and LHV 20
		 * the total is 1000.
		 */
		public double totalVehicles()
		{
			return CAR.doubleValue() + HV.doubleValue();
		}
		public double fractionHV()
		{
			double t = totalVehicles();
			if (t <= 0)
				return 0.;
			return HV.doubleValue() / t;
		}
		public double fractionLHV()
		{
			double t = totalVehicles();
			if (t <= 0)
				return 0.;
			return LHV.doubleValue() / t;
		}
		public Double get()
		{
			if (!isComplete())
				return null;
			// Example: with the counts above, fractionHV is 0.1 and fractionLHV is 0.02, giving
			// 0.1 + 3 × 0.02 = 0.16.
			return fractionHV() + 3. * fractionLHV();
		}
	}
	static class AllData
	{
		final ByDirData N_E = new ByDirData(), S_W = new ByDirData();
		/**
		 * Sums the counts field by field before any ratio is taken, so ALL weights each direction
		 * by its volume rather than averaging the two ratios. It dereferences every count, so both
		 * sides must pass isComplete first, as ALL checks.
		 */
		ByDirData NSEW()
		{
			ByDirData result = new ByDirData();
			result.CAR = N_E.CAR.doubleValue() + S_W.CAR.doubleValue();
			result.HV = N_E.HV.doubleValue() + S_W.HV.doubleValue();
			result.LHV = N_E.LHV.doubleValue() + S_W.LHV.doubleValue();
			return result;
		}
	}
	enum DirParam implements Function<AllData,Number>
	{
		NE {
			@Override
			public Number apply(AllData allData) {
				return allData.N_E.get();
			}
		},
		SW {
			public Number apply(AllData allData) {
				return allData.S_W.get();
			}
		},
		ALL {
			public Number apply(AllData allData) {
				if (allData.N_E.isComplete() && allData.S_W.isComplete())
				{
					return allData.NSEW().get();
				}
				else
					return null;
			}
		};
	};
	
	public DirParam dir = DirParam.ALL;

	public GCFValueField_EHV() {
		format = GCFValueFieldFormats.getFormat("0.000");
	}
	@Override
	public Number doComputeValue(RawTrafficDataPlusFilename file) throws Exception {
				
			AllData allData = new AllData();
			allData.N_E.CAR = super.getReportValue(file.fileName, "statsclass_values_dirto", "N_E", statsclass_values_dirto.StatClassCat.cars.ordinal());
			allData.N_E.HV = super.getReportValue(file.fileName, "statsclass_values_dirto", "N_E", statsclass_values_dirto.StatClassCat.trucksall.ordinal());
			allData.N_E.LHV = super.getReportValue(file.fileName, "statsclass_values_dirto", "N_E", statsclass_values_dirto.StatClassCat.trucksmulti.ordinal());
			allData.S_W.CAR = super.getReportValue(file.fileName, "statsclass_values_dirto", "S_W", statsclass_values_dirto.StatClassCat.cars.ordinal());
			allData.S_W.HV = super.getReportValue(file.fileName, "statsclass_values_dirto", "S_W", statsclass_values_dirto.StatClassCat.trucksall.ordinal());
			allData.S_W.LHV = super.getReportValue(file.fileName, "statsclass_values_dirto", "S_W", statsclass_values_dirto.StatClassCat.trucksmulti.ordinal());
			
			return dir.apply(allData);
	}
	public void applyFormat(String p) {
		this.format = GCFValueFieldFormats.getFormat(p);
	}
	/**
	 * Null restores ALL. Other text is upper-cased, so "ne" selects NE; a name other than NE, SW
	 * or ALL makes valueOf throw IllegalArgumentException.
	 */
	public void applyParam(String p) {
		if (p == null)
			this.dir = DirParam.ALL;
		else
			this.dir = DirParam.valueOf(p.toUpperCase());
	}
}
