/*
 * Builds a classifier operator from a classification system name. It wraps the classifier so that,
 * after it runs, the data header's type-class description matches that system. The fields after
 * the factory name are rejoined with underscores to rebuild the system name, so a name that
 * contains underscores survives the splitting.
 */
package solvedex.gcfreader.gcfoperators;

import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

public class classify implements ExportOperatorEnum.ExportOperatorEnum_OperatorFactory {
	@Override
	public RawTrafficDataOperator createOperator(
			String[] cp) throws Exception {
		// Needs at least one field after the factory name; otherwise there is no operator.
		if(cp.length < 2) return null;
		WKClassificationSystemName sN = null;
		try {
			sN = WKClassificationSystemName.fromName(String.join("_", java.util.Arrays.copyOfRange(cp, 1, cp.length)));
		} catch(Exception ex) {}
		if(sN==null) return null;
		String classname = sN.getRuleClassname();
		if(classname==null) return null;
		RawTrafficDataOperator op = (RawTrafficDataOperator) Class.forName(classname).newInstance();
		return new _AddTCFacade(op,sN);
	}
	
	static class _AddTCFacade implements RawTrafficDataOperator {
		private final RawTrafficDataOperator op;
		private final WKClassificationSystemName sN;
		_AddTCFacade(RawTrafficDataOperator o, WKClassificationSystemName s) {
			op = o;
			sN = s;
		}
		
		

		@Override
		public void operate(RawTrafficData data) throws Exception {
			op.operate(data);
			// When the system does not relate to the TC header record, only the name and highest
			// class ID are copied in; otherwise the system sets the header itself.
			if(sN.relatesTo()!=EnumHeaderRecords.TC) {
				data.header.T.TC.setName(sN.getName());
				data.header.T.TC.HighestClassID = sN.getHighIndex();
			} else {
				sN.set(data.header.T);
			}
		}
	}
}
