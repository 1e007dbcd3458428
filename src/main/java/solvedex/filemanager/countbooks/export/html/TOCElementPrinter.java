/*
 * Base for printers that each write one report element into an HTML page at an absolute position.
 * init receives the shared TOCElementContext, where a printer can register page-level JavaScript
 * such as Plotly init calls. print then places the element at the body margin plus its layout
 * offset and assigns it a fresh div ID. It asks printDIV whether doPrint's output goes inside that
 * div, after an empty one, or without any div. Subclasses must supply doPrint and may override
 * init and printDIV.
 */
package solvedex.filemanager.countbooks.export.html;

import solvedex.filemanager.SimpleHTMLTagPrinter;
import solvedex.filemanager.countbooks.PageFormatOptions;
import solvedex.filemanager.countbooks.ReportElement;
import solvedex.filemanager.countbooks.TOCElementLayoutPosition;
import solvedex.formats.reports.ReportDisplayOptions;
import solvedex.formats.reports.compiler.AttributeEnum;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashSet;

public abstract class TOCElementPrinter {

	
	/** Set some JS settings for the TOC Element layout */
	public static class PlotlyChartsSettings {
	
		/**
		 * Set by printers that draw Plotly charts so that the page can load Plotly; the sets below
		 * collect calls to run at page load or as callbacks.
		 */
		private boolean usePlotlyCharts;
		/**
		 * HashSets drop duplicate entries, so a call registered twice is listed once, and
		 * iteration order need not match registration order.
		 */
		private final HashSet<String> initfuncs = new HashSet<String>();
		private final HashSet<String> callbackfuncs = new HashSet<String>();
		
		public Iterable<String> initFunctions() {
			return initfuncs;
		}
		
		public Iterable<String> callbackFunctions() {
			return callbackfuncs;
		}
		
		public int numberOfCallbackFunctions() {
			return callbackfuncs.size();
		}
		
		public boolean hasPlotlyCharts() {
			return usePlotlyCharts;
		}
		
		public void setPlotlyCharts(boolean v) {
			this.usePlotlyCharts = v;
		}
		
		public void addToPageInit(String funcDef) {
			this.initfuncs.add(funcDef);
		}
		
		public void addToPageCallbacks(String funcDef) {
			this.callbackfuncs.add(funcDef);
		}
		
	}
	
	/** Set some JS settings for the TOC Element layout */
	@Deprecated
	public static class GoogleChartsSettings {

		private HashSet<String> googleChartInits = new HashSet<String>();
		private HashSet<String> googleChartModules = new HashSet<String>();
		private boolean newOrOldGoogleAPI;
		
		/**
		 * Null modules are ignored, so hasGoogleCharts turns true only after a non-null module is
		 * added.
		 */
		public void addPackage(String module) {
			if (module != null) googleChartModules.add(module);
		}
		
		public boolean hasGoogleCharts() {
			return googleChartModules.size() > 0;
		}
		
		public void setAPIVersion(boolean newOrOld) {
			this.newOrOldGoogleAPI = newOrOld;
		}
		
		public boolean getIsNewOrOld() {
			return this.newOrOldGoogleAPI;
		}
		
		public Iterable<String> getModules() {
			return googleChartModules;
		}
		
		public void addInit(String fn) {
			googleChartInits.add(fn);
		}
		
		public Iterable<String> getInits() {
			return googleChartInits;
		}	
		
	}
	
	public static class TOCElementContext {
	
		public TOCElementContext(File cbJsIncludesDir) {
			this.cbJsIncludesDir = cbJsIncludesDir;
		}

		protected final File cbJsIncludesDir;

		/**
		 * Resolves the name against the include directory without checking that the file exists.
		 */
		public File getCBIncludeFile(String fileName) {
			return new File(this.cbJsIncludesDir, fileName);
		}

		@Deprecated
		public final GoogleChartsSettings googleCharts = new GoogleChartsSettings();
		public final PlotlyChartsSettings plotlyCharts = new PlotlyChartsSettings();

	}

	protected final SimpleHTMLTagPrinter tagPrinter = new SimpleHTMLTagPrinter();

	private static String CB_ERROR = "cberror";
	
	/**
	 * Adds cberror to the front of a CSS class list unless it is already there: null gives
	 * "cberror", "box" gives "cberror box", and "cberror" or "cberror box" come back unchanged.
	 */
	protected static String getErrorClass(String styleClassName) {
		 if (styleClassName == null) return CB_ERROR;
		 if (styleClassName.equals(CB_ERROR)) return styleClassName;
		 String cberror_append = CB_ERROR + " "; 
		 if (styleClassName.contains(cberror_append)) return styleClassName;
		 return cberror_append + styleClassName;
	}

	protected static String getErrorClass(ReportDisplayOptions opts) {
		return getErrorClass( opts.attr.getAttribute(AttributeEnum.cssclass) );
	}
	
	/**
	 * Builds an HTML message whose lines are separated by <br />: the element type and key, then
	 * the title and the parent's selector ID when they are non-null.
	 */
	protected String toErrorMsg(String type, ReportElement reportElement) {
		String fragtitle = reportElement.getTitle();
		StringBuilder msg = new StringBuilder("Data does not support this " + type + " " + reportElement.getKey());
		if (fragtitle != null) msg.append("<br />" + fragtitle);
		String selectorID = reportElement.getTOCPage().getParent().getSelectorID();
		if (selectorID != null) msg.append("<br />Selector: " + selectorID);
		return msg.toString();
	}
	
	protected void printError(String type, ReportElement reportElement, PrintWriter out) {
		this.tagPrinter.DIV(out, toErrorMsg(type, reportElement), getErrorClass(reportElement.reportDisplayOpts()) );
	}
	
	protected UseOfDIV printDIV() {
		/** When the PrintWriter is printing the elements style, we prefer to wrap the output in a DIV, and set the style up wrt that DIV ID */
		return UseOfDIV.inside;
	}
	
	/**
	 * Seeded with the clock and incremented before each print, so div IDs stay distinct within a
	 * run; the first print gives tagdiv_ followed by the seed plus one.
	 */
	private static long ID = System.currentTimeMillis();
	
	public final void print(PageFormatOptions options, ReportElement reportElement, PrintWriter out) throws Exception {
		
		TOCElementLayoutPosition pos = new TOCElementLayoutPosition();
		// The absolute position is the body margin plus the element's layout offset; for example,
		// a top margin of 20 and a layout top of 100 give 120.
		pos.setPos(options.bodyMargin.getTop() + reportElement.ruleBase.layout.getTop(), options.bodyMargin.getLeft() + reportElement.ruleBase.layout.getLeft());
			
		int width = reportElement.ruleBase.layout.widthPx;
		int height = reportElement.ruleBase.layout.heightPx;
		String cssName = reportElement.reportDisplayOpts().attr.getAttribute(AttributeEnum.cssclass);
		
		/** Make sure to set the ID of the container DIV to be unique */		
		ID += 1;
		final String divID = "tagdiv_" + ID;
		
		UseOfDIV div = printDIV();
		switch (div) {

		case none:
			this.doPrint(divID, reportElement, out);
			break;
			
		case inside:
			this.tagPrinter.startDIV(out, divID, pos.getLeft(), pos.getTop(), width, height, cssName);
			// The finally block closes the div even when doPrint throws, which keeps the page
			// markup balanced.
			try {
				this.doPrint(divID, reportElement, out);
			} finally {				
				out.println("</div>");
			}
			break;
			
		case outside:
			/** Position the DIV first and the chart script after. */
			this.tagPrinter.startDIV(out, divID, pos.getLeft(), pos.getTop(), width, height, cssName);
			// The div is closed first, so a body such as a chart script is written after it and
			// finds the div by ID; the div is written whatever doPrint returns.
			out.println("</div>");
			this.doPrint(divID, reportElement, out);
			break;
						
		}
	}
	
	/**
	 * Does nothing by default; overrides use it to register page scripts or include files in the
	 * shared context.
	 */
	public void init(ReportElement reportElement, TOCElementContext settings) {
		// This should be overriden
	}

	/**
	 * divID is the ID of the container div, which in outside mode is already closed; print does
	 * not read the boolean result.
	 */
	public abstract boolean doPrint(String divID, ReportElement reportElement, PrintWriter out) throws Exception;
	
	public static enum UseOfDIV {
		none,
		inside,
		/** Print DIV first, then the print body after. */
		outside
	}
	
}
