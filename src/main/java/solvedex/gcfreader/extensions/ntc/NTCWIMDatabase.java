/*
 * Exports raw vehicle counts as a CSV file through a delimited vehicle writer that is capped at 18
 * axles and 8 groups. canExport must run first. It checks that the header records VV and VA, looks
 * up a classification system and builds the Austroads 94 classifier, and it keeps both in fields
 * that doExport reads. doExport regroups the observations, then adds three computed columns
 * holding the first three matching classification codes for each vehicle. The first column
 * recomputes all three, so the other two only read the values it stored.
 */
package solvedex.gcfreader.extensions.ntc;

import solvedex.gcf.export.FileExportMainDataEnum;
import solvedex.gcf.export.WKFileExportFormatEnum;
import solvedex.gcf.export.single.SingleFileExport;
import solvedex.gcfreader.exports.single.GCFM_SingleFileExport;
import solvedex.gcfreader.extensions.wellalin.TSVehicleDelimitedWriter;
import solvedex.traffic.classification.VehicleClassification;
import solvedex.traffic.classification.VehicleClassificationSystem;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.VehicleRecComputedValue;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;

import java.io.File;
import java.util.List;

public class NTCWIMDatabase extends GCFM_SingleFileExport {
	public final TSVehicleDelimitedWriter writer = new TSVehicleDelimitedWriter();
	{
		// The instance initializer runs at construction, so every export from this instance uses
		// these axle and group column limits.
		writer.options.MaxAxles = 18;
		writer.options.MaxGroups = 8;
	}
	public String getId() {
		return "ntc_wimdb";
	}
	public String getDescription() {
		return "NTC WIM Database";
	}
	public String getOrigin() {
		return null;
	}
	public String getExt() {
		return WKFileExportFormatEnum.csv.name();
	}
	public FileExportMainDataEnum getMainData() {
		return FileExportMainDataEnum.rawcount;
	}
	/**
	 * Only the data's own header is checked; the imputed header is ignored.
	 */
	public SingleFileExport.CannotExportData canExport(RawTrafficDataPlusFilename data, solvedex.traffic.formats.RawTrafficDataHeader imputedHeader) {
		return assertCanRun(data.data.header);
	}
	private SingleFileExport.CannotExportData assertCanRun(RawTrafficDataHeader header) {
		if(!header.VV.isRecording())
			return headerDoesNotContainRequiredData("VV");
		if(!header.VA.isRecording())
			return headerDoesNotContainRequiredData("VA");
		// A user parameter with a value overrides the default system id; with no parameter the id
		// is "ntc_paygo".
		final String ID = getContext().getUserParam().hasValue() ? getContext().getUserParam().toString() : "ntc_paygo";
		try {
			// A failed lookup becomes a cannot-export result carrying the exception message,
			// instead of being thrown.
			paygo = getContext().getVehicleClassificationSystem(ID);
		} catch(Exception e) {
			return createCannotExportData(e.getMessage(), e);
		}
		if(paygo==null)
			return createCannotExportData("No classifier", ID);

		// The classifier is set only when every check passes, so doExport relies on an earlier
		// successful canExport to find both classifier and paygo non-null.
		classifier = new Austroads94Classifier();
		return null;
	}
	private Austroads94Classifier classifier;
	private VehicleClassificationSystem paygo;
	protected File doExport(RawTrafficDataPlusFilename data, solvedex.traffic.formats.RawTrafficDataHeader imputedHeader, File toDir) throws Exception {
		//regroup the observations with the Austroads 94 groupings before writing
		classifier.vehicleClasses.reGrouping.execute(data.data.observations());
		// Each export gets a new rule set bound to this instance, so the rules read the
		// classification system chosen in canExport.
		final ComputePaygoRuleSet paygoComputer = new ComputePaygoRuleSet(this);
		// PAYGO1 goes first because its apply refreshes the values that PAYGO2 and PAYGO3 return,
		// so this relies on the writer evaluating fields in the order they were added.
		writer.customFieldComputer.add(paygoComputer.fields[0]);
		writer.customFieldComputer.add(paygoComputer.fields[1]);
		writer.customFieldComputer.add(paygoComputer.fields[2]);

		// The output takes the input name without its extension plus ".csv", so "site1.rsc"
		// becomes "site1.csv" in toDir.
		File result = new File(toDir, data.fileName.toStringNoExt()+"."+getExt());
		writer.export(data, result);
		return result;
	}

	static class ComputePaygoRuleSet {
		public final ComputePaygoRule[] fields;
		private final NTCWIMDatabase parent;
		ComputePaygoRuleSet(NTCWIMDatabase owner) {
			this.parent = owner;
			fields = new ComputePaygoRule[3];
			fields[0] = new FirstComputePaygoRule(this, "PAYGO1");			
			fields[1] = new ComputePaygoRule("PAYGO2");
			fields[2] = new ComputePaygoRule("PAYGO3");
		}
		/**
		 * All three values are cleared before filling, so a vehicle with two matches leaves PAYGO3
		 * null rather than showing the previous vehicle's code, and any matches beyond the third
		 * are dropped.
		 */
		private void recomputeRules(VehicleRec veh) {
			final List<VehicleClassification> rules = parent.paygo.getAllMatches(veh);
			fields[0].currentValue = null; //unless found
			fields[1].currentValue = null; //unless found
			fields[2].currentValue = null; //unless found
			if(rules.size()>0) //assume they come in order
				fields[0].currentValue = rules.get(0).getCode();
			if(rules.size()>1) //assume they come in order
				fields[1].currentValue = rules.get(1).getCode();
			if(rules.size()>2) //assume they come in order
				fields[2].currentValue = rules.get(2).getCode();
		}
	}
	static class ComputePaygoRule extends VehicleRecComputedValue {
		private String currentValue;
		public ComputePaygoRule(String ID) {
			super(ID, false, 8);
		}
		/**
		 * currentValue is written only by the owning rule set, so this returns the code computed
		 * for the most recent vehicle.
		 */
		public Object apply(VehicleRec veh) {
			return currentValue;
		}
	}
	/**Recomputes the values of the whole set, so it must be evaluated before the other fields.*/
	static class FirstComputePaygoRule extends ComputePaygoRule {
		private ComputePaygoRuleSet set;
		public FirstComputePaygoRule(ComputePaygoRuleSet set, String ID) {
			super(ID);
			this.set = set;
		}
		/**
		 * The shared set is refreshed for this vehicle before this column returns its own slot.
		 */
		public Object apply(VehicleRec veh) {
			set.recomputeRules(veh);
			return super.apply(veh);
		}
	}
}
