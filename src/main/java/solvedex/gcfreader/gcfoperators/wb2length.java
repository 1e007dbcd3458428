/*
 * Creates a WheelbaseToLengthAnalysis operator whose vehicle regrouping follows the chosen
 * classification system. The string form reads the system name from the second field and falls
 * back to Austroads 94 when that field is missing or not recognised. The typed form maps Austroads
 * 2023 and FHWA Scheme F to their own groupers, and every other system, or null, to Austroads 94.
 */
package solvedex.gcfreader.gcfoperators;

import solvedex.gcfreader.reports.WheelbaseToLengthAnalysis;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;
import solvedex.traffic.formats.operators.aus.Austroads2023Classifier;
import solvedex.traffic.formats.operators.aus.Austroads94Classifier;
import solvedex.traffic.formats.operators.usa.SchemeFClassifier;

import java.util.function.Consumer;

public class wb2length implements ExportOperatorEnum.ExportOperatorEnum_OperatorFactory {

	@Override
	public RawTrafficDataOperator createOperator(String[] cp)
			throws Exception {
		WKClassificationSystemName sN = WKClassificationSystemName._austroads94;
		try {
			// A missing second field throws inside the try, so the Austroads 94 default stays.
			sN = WKClassificationSystemName.fromName(cp[1]);
		} catch(Exception ex) {}
		return createOperator(sN);
	}
	
	public RawTrafficDataOperator createOperator(WKClassificationSystemName n) {
		if(n==null) n = WKClassificationSystemName._austroads94;
		switch(n) {
		case _austroads2023:
			Austroads2023Classifier a = new Austroads2023Classifier();
			return new WheelbaseToLengthAnalysis(a.createGrouper());
		case _fhwaschemef:
			SchemeFClassifier c = new SchemeFClassifier();
			// Scheme F supplies its regrouping consumer from its vehicle class set rather than
			// from a createGrouper call.
			Consumer<VehicleRec> regrouper = c.vehicleClasses.reGrouping
					.getOperator();
			return new WheelbaseToLengthAnalysis(regrouper);
		default:
			return createOperator_Austroads94();
		}
	}
	
	private RawTrafficDataOperator createOperator_Austroads94() {
		Consumer<VehicleRec> regrouper =
		Austroads94Classifier.createGrouper(3.2);
		return new WheelbaseToLengthAnalysis(regrouper);
	}

}
