/*
 * Turns an operator code such as "classify:x", or a full class name, into a
 * RawTrafficDataOperator. The code is split on colons and underscores, and the first field names a
 * factory class in this package that receives all the fields. If no such factory loads, the whole
 * string is tried as an operator class name. Lookup failures give null rather than an exception.
 */
package solvedex.gcfreader.gcfoperators;

import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.operators.RawTrafficDataOperator;

public class ExportOperatorEnum {
	private static String[] getFields(String code) {
		if(code==null) return null;
		if(code.length()==0) return null;
		char delim = '_';
		// Colons become underscores first, so "wb2length:x" and "wb2length_x" give the same
		// fields.
		return RawFmtUtils.split(code.replace(':', delim), delim);
	}
	
	private static ExportOperatorEnum_OperatorFactory fromCode(String code) {
		String[] cp = getFields(code);
		if(cp==null) return null;
		String classname = "solvedex.gcfreader.gcfoperators."+cp[0];
		ExportOperatorEnum_OperatorFactory ef = null;
		try {
			// Any load or cast failure, including a class that is not a factory, makes this method
			// return null.
			return (ExportOperatorEnum_OperatorFactory) Class.forName(classname).newInstance();
		} catch(Exception ex) {} 
		return null;
	}
	
	public static RawTrafficDataOperator getOperator(String codeOrClassname) throws Exception {
		ExportOperatorEnum_OperatorFactory ef = fromCode(codeOrClassname);
		// The factory gets every field, with fields[0] still holding the factory name.
		if(ef!=null) return ef.createOperator(getFields(codeOrClassname));
		try {
			return (RawTrafficDataOperator) Class.forName(codeOrClassname).newInstance();
		} catch(Exception ex) {
			return null;
		}
	}
	
	public static interface ExportOperatorEnum_OperatorFactory {
		RawTrafficDataOperator createOperator(String[] parms) throws Exception;
	}
}
