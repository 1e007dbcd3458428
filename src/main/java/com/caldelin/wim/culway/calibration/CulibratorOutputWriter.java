/*
 * Renders a calibration run as one HTML page of four bordered tables, always in this order:
 * calibration factors, run information, per-vehicle rows and the score history. writeOutput passes
 * one PrintWriter through each private writer and closes it in a finally block, so the file is
 * closed even when a section throws. Each vehicle row pairs the known vehicle with the calculated
 * vehicle and raw CRD record at the same index, so those lists must match in length and order.
 */
package com.caldelin.wim.culway.calibration;

import com.caldelin.wim.culway.CRDVehicleRec;
import com.wellalin.traffic.common.Vehicle;
import com.wellalin.traffic.common.VehicleList;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CulibratorOutputWriter 
{
	/**
	 * Status text for the first calinfo row: SUCCESS when no error message is given, FAIL
	 * otherwise.
	 */
	private String SUCCESS = "OK";
	private String FAIL = "FAILED";
	
	public void writeOutput(File outputHTML, VehicleList knownvehicles, CulwayCalibrationObservation calresult, CulwayCalibrator calibrator, String error)  throws Exception
	{
		String dateformat = "yyyy-MM-dd HH:mm:ss.SSS";
		
		PrintWriter out = new PrintWriter(outputHTML);
		try {
			out.println("<html><body>");
			
			writeCalFactors(out, calresult);
			
			writeCalInfo(out, calibrator, error);
			
			writeVehicles(out, knownvehicles, calresult, dateformat);
			
			writePerformance(out, calibrator);
			out.println("</body></html>");
			out.flush();
		} finally {
			out.close();
		}
	}

	private void writeVehicles(PrintWriter out, VehicleList knownvehicles, CulwayCalibrationObservation calresult, String dateformat) throws Exception
	{
		// Column counts that rows are padded to: seven group-mass cells per vehicle and eight
		// axle-spacing cells, as long as a vehicle has at most seven groups and nine axles.
		int MAX_GROUPS = 7;
		int MAX_AXLES = 9;
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		DecimalFormat massformat = new DecimalFormat("0");
		
		out.println("<table id=\"vehicles\" border=\"1\">");
	
		if (knownvehicles != null) {
			for (int i = 0; i < knownvehicles.size(); i++) {
				Vehicle veh = knownvehicles.getVehicle(i);
				out.print("<tr>");
				for (int g = 0; g < veh.numberOfGroups(); g++) {
					out.print("<td>");
					// Group mass is multiplied by 1000 and formatted with no decimals, e.g.
					// 12.3456 prints as 12346.
					out.print(massformat.format(veh.getGroup(g).getGroupMass() * 1000));
					out.print("</td>");
				}
				for (int g = veh.numberOfGroups(); g < MAX_GROUPS; g++) {
					out.print("<td>&nbsp;</td>");
				}
				
				if (calresult != null) {
					// Switches veh to the calculated vehicle at the same index; the first
					// getCalcVehicles call may process the raw records, and that can throw.
					veh = calresult.getCalcVehicles().getVehicle(i);
					
					out.print("<td>");
					out.print(sdf.format(veh.getDate()));
					out.print("</td>");
		
					out.print("<td>");
					out.print(veh.getSpeed());
					out.print("</td>");
					
					out.print("<td>");
					// Axle counts per group are printed with no separator, e.g. groups of 1, 2 and
					// 3 axles give 123.
					if (veh.numberOfGroups() == 0)
						out.print("0");
					else {
						for (int g = 0; g < veh.numberOfGroups(); g++)
							out.print(veh.getGroup(g).numberOfAxles());	
					}
					out.print("</td>");
					
					for (int g = 0; g < veh.numberOfGroups(); g++) {
						out.print("<td>");
						out.print(massformat.format(veh.getGroup(g).getGroupMass() * 1000));
						out.print("</td>");
					}
					for (int g = veh.numberOfGroups(); g < MAX_GROUPS; g++) {
						out.print("<td>&nbsp;</td>");
					}
					for (int g = 1; g < veh.numberOfAxles(); g++) {
						out.print("<td>");
						out.print(veh.getAxle(g).getSpacing());
						out.print("</td>");
					}
					
					// Padding starts at the axle count, or at 1 when there are no axles, so 5
					// axles give 4 spacing cells plus 4 blanks and 0 axles give 8 blanks.
					int fromA = veh.numberOfAxles();
					if (fromA == 0)
						fromA = 1;
					for (int g = fromA; g < MAX_AXLES; g++) {
						out.print("<td>&nbsp;</td>");
					}
					
					out.print("<td>" + calresult.getCRDRecs().get(i).toString() + "</td>");
				}
				out.println("</tr>");
			}
		}
		out.println("</table>");
		out.flush();
	}
	
	private void writeCalInfo(PrintWriter out, CulwayCalibrator calibrator, String error)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		out.println("<table id=\"calinfo\" border=\"1\">");
		// Rows: status, error text or a blank, a fixed string, the time of writing, then vehicle
		// count, iterations and error only when a calibrator is supplied.
		out.println("<tr><td>" + (error == null ? SUCCESS : FAIL) + "</td></tr>");
		out.println("<tr><td>" + (error == null ? "&nbsp;" : error) + "</td></tr>");
		out.println("<tr><td>" + "2.0.20" + "</td></tr>");
		out.println("<tr><td>" + sdf.format(new Date()) + "</td></tr>");
		if (calibrator != null) {
			out.println("<tr><td>" + calibrator.getNumberOfVehicles() + "</td></tr>");
			out.println("<tr><td>" + calibrator.getCurrentIterations() + "</td></tr>");
			out.println("<tr><td>" + calibrator.getError() + "</td></tr>");
		}
		out.println("</table>");
		out.flush();
	}
	
	private void writeCalFactors(PrintWriter out, CulwayCalibrationObservation calresult)
	{
		out.println("<table id=\"calfactors\" border=\"1\">");
		try {
			if (calresult != null && calresult.getFactors() != null) {
				out.println("<tr><td>" + calresult.getFactors().getSensitivity() + "</td></tr>");
				out.println("<tr><td>" + calresult.getFactors().getInfluenceLength() + "</td></tr>");
				out.println("<tr><td>" + calresult.getFactors().getNonLinearPower() + "</td></tr>");
				out.println("<tr><td>" + calresult.getFactors().getSteerFactor() + "</td></tr>");
			} else {
				out.println("<tr><td>0</td></tr>");
				out.println("<tr><td>0</td></tr>");
				out.println("<tr><td>0</td></tr>");
				out.println("<tr><td>0</td></tr>");
			}
		} finally {
			out.println("</table>");
			out.flush();
		}
	}
	
	private void writePerformance(PrintWriter out, CulwayCalibrator calibrator)
	{
		out.println("<table id=\"performance\" border=\"1\">");
		try {
			List<String> performanceList = calibrator.getPerformance();
			if (performanceList != null) {
				Iterator<String> iterator = performanceList.iterator();
				// Rows are numbered from 1 in the order doObserve recorded the scores.
				int id = 1;
				while (iterator.hasNext()) {
					out.println("<tr><td>" + id + "</td><td>" + iterator.next() + "</td></tr>");
					id++;
				}
			}
		} finally {
			out.println("</table>");
			out.flush();
		}
	}
}
