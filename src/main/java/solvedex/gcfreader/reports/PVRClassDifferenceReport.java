/*
 * Compares the vehicle class stored in each record of a raw file with the class that a rule-based
 * classifier computes, and writes the result as HTML. print first checks that the file has the
 * needed fields. It then optionally writes the rules, a table of mismatched vehicles and a
 * file-class versus rule-class count matrix. AnomalyInfo collects counts while the per-vehicle
 * table is written, and the matrix and the return value read them afterwards.
 */
package solvedex.gcfreader.reports;

import solvedex.formats.io.ObservationClassifierPrinter;
import solvedex.traffic.classification.VCRule;
import solvedex.traffic.formats.AxleFieldsEnum;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.UnitsUsed;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKClassificationSystemName;
import solvedex.traffic.formats.operators.ObservationClassifier;

import java.io.File;
import java.io.PrintWriter;

public class PVRClassDifferenceReport {
	public final PVRClassDifferenceReportOptions options = new PVRClassDifferenceReportOptions();
	
	public PVRClassDifferenceReport(String classifierClassName) throws Exception {
		// The named class must be an ObservationClassifier with a no-argument constructor;
		// otherwise the reflective call or the cast throws.
		options.classifier = (ObservationClassifier)Class.forName(classifierClassName).newInstance();
	}
    
    public PVRClassDifferenceReport(WKClassificationSystemName wk) throws Exception {
        this(wk.getRuleClassname());
    }
	
	/**
	 * Vehicle and axle records must both be recording, and carry vclass and aspace. Otherwise
	 * print returns -1 before opening the result file, so that file is not created or cleared.
	 */
	private boolean canPrint(RawTrafficDataHeader header) {
		if (!header.VV.isRecording() || !header.VA.isRecording()) return false;
		if (!header.VV.contains(VehicleFieldsEnum.vclass) || !header.VA.contains(AxleFieldsEnum.aspace)) return false;		
		return true;
	}

	private void printHead(String fileName, int observations, PrintWriter out) {
		out.println("<html>");
		out.println("<head>");
			out.println("<style>");
				out.println("  #tbpervehrecs td {");
				out.println("    text-align: right;");
				out.println("  }");
				
				out.println("  #tbclasssummary td {");
				out.println("    text-align: right;");
				out.println("  }");
			out.println("</style>");
		out.println("</head>");
		out.println("<body>");
		// The title and vehicle count appear only when both framing and addTitleInfo are on.
		if (options.addTitleInfo) {
			out.println("<h1>" + fileName + "</h1>");
			out.println("<h2>Vehicles: " + observations + "</h2>");
		}
	}
	
	private void printFoot(PrintWriter out) {
		out.println("</body></html>");
		out.flush();
	}

	/**
	 * Returns -1 when the data can't be checked, else the number of mismatches counted. The matrix
	 * reads counts filled by the per-vehicle table, so with printPVRTable off it shows zeros and 0
	 * is returned.
	 */
	public int print(RawTrafficData data, File result) throws Exception {
		if (!canPrint(data.header)) return -1;
		AnomalyInfo anomalies = new AnomalyInfo();
		
		// Opening a PrintWriter on the file creates it or truncates it.
		PrintWriter out = new PrintWriter(result);
		try {
			if (options.printHTMLFraming) printHead(result.getName(), data.numberOfObservations(), out);
			if (options.printRules) ObservationClassifierPrinter.print(options.printRules_ByAxleOrClass ? "byaxlehtml" : "byclasshtml" , options.classifier.vehicleClasses, options.printRules_Units, out);
			if (options.printPVRTable) printPVRTable(data, anomalies, out);
			if (options.printClassTable) printClassTable(anomalies, out);
		} catch (Exception ex) {
			if (options.printErrorsToFile) ex.printStackTrace(out);
		}
		finally {
			// The footer is in finally, so the body and html tags are closed even after a failure.
			if (options.printHTMLFraming) printFoot(out);
			out.close();
		}		

		return anomalies.getTotalErrors();
	}

    private void printPVRTable(RawTrafficData data, AnomalyInfo anomalies, PrintWriter out) {
        // print header
		out.println("<table id=\"tbpervehrecs\">");
		
		out.println("<thead>");
		out.println("<tr><th>Vehicle Date Time</th><th>Axles</th><th>File Class</th><th>Computed Class</th><th>Rule ID</th></tr>");
		out.println("</thead>");
		
		out.println("<tbody>");
		
		// print recs
		for (VehicleRec veh : data.observations()) {
			// The first matching rule decides the computed class. Only mismatches get a table row;
			// matches are just counted.
			VCRule rule = options.classifier.vehicleClasses.getFirstMatch(veh);
			if (rule.vehClassID() != veh.getTCValue()) {
				out.print("<tr>");
				out.print("<td>"); out.print(RawFmtUtils.ISO8601_MSECS_format(veh.getTime())); out.print("</td>");
				out.print("<td>"); out.print(veh.axles.size()); out.print("</td>");
				out.print("<td>"); out.print(veh.getTCValue()); out.print("</td>");
				out.print("<td>"); out.print(rule.vehClassID()); out.print("</td>");
				out.print("<td>"); out.print(rule.code); out.print("</td>");
				out.print("</tr>");
				out.flush();
				// Both class IDs index arrays of size 20, so IDs outside 0..19 throw here, and
				// print catches that.
				anomalies.addError(veh.getTCValue(), rule.vehClassID());
			}
			else anomalies.addSame(veh.getTCValue());
		}		
		
		out.println("</tbody>");
		
		out.println("</table>");
    }
    
    private void printClassTable(AnomalyInfo countDiffs, PrintWriter out) {
        // The matrix shows classes 0 to 15 only. A vehicle with file class 3 and rule class 17
        // adds 1 to row 3's Differences and Totals, but to no visible cell.
        int totalClasses = 15;
        
        // print header
		out.println("<table id=\"tbclasssummary\">");
		
        // first header
        out.println("<thead>");
        // The colspan of totalClasses + 1, which is 16, spans columns 0 through 15.
        out.print("<tr><th></th><th colspan=\"" + (totalClasses + 1) + "\">Class in Rules</th><th></th></tr>");
		out.print("<tr>");
		out.print("<th>Class in File</th>");
        for (int vehclass = 0; vehclass <= totalClasses; vehclass++) out.print("<th>" + vehclass + "</th>");
        out.println("<th>Differences</th>");
        out.println("<th>Totals</th>");
		out.println("</tr>");
        
        out.println("</thead>");
		
        out.println("<tbody>");
        
        for (int fileClassID = 0; fileClassID <= totalClasses; fileClassID++) {
            out.print("<tr>");
            out.print("<th>" + fileClassID + "</th>");
            
            for (int col = 0; col <= totalClasses; col++) {
                out.print("<td>" + countDiffs.getError(fileClassID, col) + "</td>");
            }
            
            out.print("<th>" + countDiffs.getErrorTotal(fileClassID) + "</th>");
            out.print("<th>" + countDiffs.getTotalVehicles(fileClassID) + "</th>");
            out.println("</tr>");
        }
        out.println("</tbody>");
        
        out.println("</table>");
    }
    
    /**
     * Counts for one print call, indexed by class ID from 0 to 19: a matrix of mismatches, matches
     * by file class, and a running total of mismatches.
     */
    class AnomalyInfo {
        private int totalErrors;
        public int[][] errors = new int[20][20];
        private int[] same = new int[20];
        
        private void addError(int fileClassID, int ruleClassID) {
            errors[fileClassID][ruleClassID]++;
            totalErrors++;
        }
        
        private void addSame(int fileClassID) {
            same[fileClassID]++;
        }
        
        public int getError(int fileClassID, int ruleClassID) { return errors[fileClassID][ruleClassID]; }
        public int getErrorTotal(int fileClassID) { 
            int result = 0;
            // Sums all 20 rule classes, including those the matrix does not show.
            for (int ruleClassID = 0; ruleClassID < 20; ruleClassID++) result += errors[fileClassID][ruleClassID];
            return result;
        }
        
        public int getTotalVehicles(int fileClassID) { 
            // For example, 40 matches plus 3 mismatches for file class 2 gives 43.
            return same[fileClassID] + getErrorTotal(fileClassID);
        }
        public int getTotalErrors() { return totalErrors; }
    }
	
	/**
	 * Framing, error output and both tables are on by default; the rules listing and the title are
	 * off. The classifier is set only by the report's constructor.
	 */
	public class PVRClassDifferenceReportOptions {
		private ObservationClassifier classifier;
		
		public boolean printHTMLFraming = true;
		public boolean addTitleInfo = false;
		public boolean printErrorsToFile = true;
		
		public boolean printRules = false;
		public boolean printRules_ByAxleOrClass = true;
		public UnitsUsed.SystemOfUnits printRules_Units = UnitsUsed.SystemOfUnits.metric ;
		
		public boolean printPVRTable = true;
		public boolean printClassTable = true;
	}
}
