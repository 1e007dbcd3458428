/*
 * Base class for printers that turn a loaded result set into a header line and data lines; init
 * must run first, since getHeader and export read the stored context.
 */
package solvedex.gcfreader.extensions.wellalin.templatereportconverters;

import java.text.DecimalFormat;
import java.util.List;

public abstract class AbstractReportResultPrinter {
	DecimalFormat df2 = new DecimalFormat("0.00");
	protected MacroExportContext context;
	public void init(MacroExportContext context) {
		this.context = context;
	}
	public abstract String getHeader();
	public abstract void export(MacroResultSet macroresult, List<String> out) throws Exception;

}
