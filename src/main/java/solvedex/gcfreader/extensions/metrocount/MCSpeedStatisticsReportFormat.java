/*
 * Renders an MCSpeedStatisticsReport as HTML. The private toHTML appends fragments to a string
 * list in a fixed order: optional inline CSS, title, header table, summary block, speed bins
 * table, totals and speed-limit table. The public toHTML then writes that list to a file with
 * CopyUtils.storeStrings. Every section reads the report's current counts, so the report should be
 * fully fed before rendering. toTag builds each element, PctFormatter turns ratios into percentage
 * strings and FlushRightFormatter left-pads values with spaces to fixed widths; the output has no
 * enclosing html or body element.
 */
package solvedex.gcfreader.extensions.metrocount;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.DecimalFormatEnum;
import solvedex.formats.reports.algorithms.FullSpeedDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MCSpeedStatisticsReportFormat {
	
	/**
	 * A null inner value yields an empty element, so toTag("th", null) gives "<th></th>".
	 */
	private String toTag(String tag, String innerHTML) {
		StringBuilder result = new StringBuilder();
		result.append('<');
    result.append(tag);
    result.append('>');
    if (innerHTML != null) result.append(innerHTML);
    result.append('<');
    result.append('/');
    result.append(tag);
    result.append('>');
    return result.toString();
	}
	
	
	/**
	 * Puts a header cell and a data cell in one row; a null name gives an empty header cell, as
	 * used for the second site line.
	 */
	private String toHTMLTableNameValue(String name, String value) {
		return toTag("tr", 
				toTag("th", name)+
				toTag("td", value));
	}
		
	
	private void headerToHTML(MCSpeedStatisticsReport.MCSpeedStatisticsReportHeader header, MCSpeedStatisticsReport.MCSpeedStatisticsReportSummary summary, List<String> result) {
    result.add("<table class=\"tbheaderblock\">");
    result.add(toHTMLTableNameValue("Site:", toTag("strong", header.getLine1())));
    
    // The entities &lt; and &gt; make the limit show as literal text, such as "<Speed 60>", after
    // the second site line.
    String line2 = toTag("strong", header.getLine2()+" &lt;Speed " + summary.PostedSpeedLimitKph() + "&gt;");
    result.add(toHTMLTableNameValue(null, line2));
    String direction = header.direction+". " + toTag("strong","Lane: ") + header.lane;
    result.add(toHTMLTableNameValue("Direction:", direction));
    String duration = header.Duration1+" => " + header.Duration2;
    result.add(toHTMLTableNameValue("Survey Duration:", duration));
    result.add(toHTMLTableNameValue("File:", header.getEC0Filename() + " (Plus B)"));
    result.add(toHTMLTableNameValue("Station ID:", header.stationID));
    result.add(toHTMLTableNameValue("Scheme:", header.Scheme));
    // Shows the in-profile and total counts with the in-profile share in brackets; 40 of 50 gives
    // "Vehicles = 40 / 50 (" followed by the formatted 80 and "%)".
    String inProfile = "Vehicles = "+summary.VehiclesInProfile.count + " / " + summary.VehiclesTotal + " " + 
    pctFormatter.formatBrackets(summary.VehiclesInProfile.count, summary.VehiclesTotal);
    result.add(toHTMLTableNameValue("In profile:", inProfile));
    
    result.add("</table>");
	}
	
	
  /**
   * Picks the number format by magnitude and always appends "%": below 10 uses df3, below 100 uses
   * df2, otherwise df1, so 7.5 goes through df3 and 250 through df1.
   */
  static class PctFormatter {
  	public String apply(double value) {
  		if (value < 10d)
  			return DecimalFormatEnum.df3.apply(value) + "%";
  		else if (value < 100d)
        return DecimalFormatEnum.df2.apply(value) + "%";
  		else
        return DecimalFormatEnum.df1.apply(value) + "%";	
  	}
  	
  	public String format(double numerator, double denominator) {
  		// A zero or negative denominator yields 0 instead of dividing, so an empty profile shows a
  		// 0 percentage; 3 of 40 gives 7.5.
  		return apply((denominator> 0d)? (100d * numerator / denominator): 0d);
  	}
  	
  	public String formatBrackets(double numerator, double denominator) {
  		return "("+format(numerator, denominator)+")";
  	}
  }


	public final PctFormatter pctFormatter = new PctFormatter();
	public final FlushRightFormatter flushRight = new FlushRightFormatter();
	
	public static class FlushRightFormatter {
		public void format(String value, int width, StringBuilder result) {
			// Adds width minus length spaces; a value longer than the width is written whole with
			// no padding, so format(42, 7) gives five spaces then "42" and format(12345678, 7)
			// gives "12345678".
			for (int i=0; i<width-value.length(); i++) result.append(' ');
			result.append(value);
		}
		public void format(int value, int width, StringBuilder result) {
			format(Integer.toString(value), width, result);
		}
		
		public String format(String value, int width) {
			StringBuilder result = new StringBuilder();
			format(value, width, result);
			return result.toString();
		}
		
		public String format(int value, int width) {
			return format(Integer.toString(value), width);
		}
	}
	

  
  
  private String toSummaryElement(String name, Object value, String units) {
  	StringBuilder result = new StringBuilder();
  	result.append(toTag("strong", name));
  	result.append(" = ");
  	// A null value gives an empty span; units, when present, follow after one space.
  	result.append(toTag("span", (value!= null)? value.toString(): null));
  	if (units != null) {
  		result.append(' ');
  		result.append(units);
  	}
  	return result.toString();
  }
  
  

  /**
   * Writes the count right-aligned in seven characters, a space, then the percentage; BelowPct and
   * AbovePct arrive here as whole numbers because they return int.
   */
  private String toBinInnerTD(int leftPart, double rightPct) {
  	StringBuilder result = new StringBuilder();
  	flushRight.format(leftPart, 7, result);
  	result.append(' ');
  	result.append(pctFormatter.apply(rightPct));
  	
  	return toTag("td", result.toString());
  }
  
  
  
  private void binsToHTML(MCSpeedStatisticsReport.MCSpeedStatisticsReportBins bins, List<String> result) {
    result.add("<table class=\"tbspeedbins\">");
    result.add("<thead>");
    result.add("<tr>");
    result.add(toTag("th", "Speed"));
    result.add(toTag("th", "Bin"));
    result.add(toTag("th", "Below"));
    result.add(toTag("th", "Above"));
    result.add(toTag("th", "Energy"));
    result.add(toTag("th", "vMult"));
    result.add(toTag("th", "n * vMult"));
    result.add("</tr>");
    result.add("</thead>");
    result.add("<tbody>");
    for (MCSpeedStatisticsReport.MCSpeedStatisticsReportBin bin: bins) {
      result.add("<tr>");
      StringBuilder binCol1 = new StringBuilder();
      // The range column pads both bounds to three characters and bolds the upper one, so the
      // first bin reads "  0 - " and then a bold " 10".
      flushRight.format(bin.Min, 3, binCol1);
      binCol1.append(" - ");
      binCol1.append(toTag("strong", flushRight.format(bin.Max, 3)));
      result.add(toTag("td", binCol1.toString()));
      result.add(toBinInnerTD(bin.BinTotal, bin.BinTotalPct()));
      result.add(toBinInnerTD(bin.Below(), bin.BelowPct()));
      result.add(toBinInnerTD(bin.Above(), bin.AbovePct()));
      // Energy, vMult and n_x_vMult are ints passed through df2 and padded to widths 9, 7 and 8.
      result.add(toTag("td", flushRight.format(DecimalFormatEnum.df2.apply(bin.Energy), 9)));
      result.add(toTag("td", flushRight.format(DecimalFormatEnum.df2.apply(bin.vMult), 7)));
      result.add(toTag("td", flushRight.format(DecimalFormatEnum.df2.apply(bin.n_x_vMult), 8)));
      result.add("</tr>");
    }
  	result.add("</tbody>");
    result.add("</table>");
  }
  
  
  
  private void totalsToHTML(MCSpeedStatisticsReport.MCSpeedStatisticsReportBins bins, List<String> result) {
    result.add("<div class=\"divspeedtotals\">");
  	result.add(toSummaryElement("Total Speed Rating", DecimalFormatEnum.df2.apply(bins.TotalSpeedRating()), null));
    result.add(toSummaryElement("Total Moving Energy (Estimated)", DecimalFormatEnum.df2.apply(bins.TotalMovingEnergy()), null));
    result.add("</div>");
  }

  
  private void summaryToHTML(MCSpeedStatisticsReport rep, List<String> result) {
  	String KPH = "km/h";
    result.add("<div class=\"divsummaryblock\">");
    result.add(toSummaryElement("Vehicles", rep.summary.VehiclesInProfile.count, null));
    result.add( 
        toSummaryElement("Posted speed limit", rep.summary.PostedSpeedLimitKph(), KPH) +
        ", " +
        toSummaryElement("Exceeding", 
        		rep.summary.VehiclesExceedingLimit.count + " "+ 
        		pctFormatter.formatBrackets(rep.summary.VehiclesExceedingLimit.count, rep.summary.VehiclesInProfile.count),
        		null) +
        ", " +
        toSummaryElement("Mean Exceeding", DecimalFormatEnum.df2.apply(rep.summary.MeanExceedingLimit()), KPH)
      );
    
      result.add( 
        toSummaryElement("Maximum", DecimalFormatEnum.df1.apply(rep.summary.Maximum()), KPH) +
        ", " +
        toSummaryElement("Minimum", DecimalFormatEnum.df1.apply(rep.summary.Minimum()), KPH) +
        ", " +
        toSummaryElement("Mean", DecimalFormatEnum.df1.apply(rep.summary.Mean()), KPH)
      );
      
      result.add( 
        toSummaryElement("85% Speed", DecimalFormatEnum.df2.apply(rep.bins.Pct85()), KPH) +
        ", " +
        toSummaryElement("95% Speed", DecimalFormatEnum.df2.apply(rep.bins.Pct95()), KPH) +
        ", " +
        toSummaryElement("Median", DecimalFormatEnum.df2.apply(rep.bins.Median()), KPH)
      );
      
      
      // The "20 km/h Pace" label is a literal, so a different spread needs the label changed as
      // well.
      int pace_spread = 20;
      FullSpeedDistribution.PaceDataPoint pace = rep.bins.getPaceKph(pace_spread);
      // Pace bounds are cast to int, truncating 52.7 to 52; the count in pace is shown with its
      // share of the in-profile vehicles.
      result.add( 
        toSummaryElement("20 km/h Pace", (int) pace.min() + " - " + (int) pace.max(), null) +
        ", " +
        toSummaryElement("Number in Pace", pace.getCount() + " " + 
        		pctFormatter.formatBrackets(pace.getCount(), rep.summary.VehiclesInProfile.count), null)
      );

      
      // Variance is the square of the standard deviation, so 5 km/h gives 25.
      double StandardDeviation = rep.bins.StandardDeviation(); 
      result.add( 
          toSummaryElement("Variance", DecimalFormatEnum.df2.apply(StandardDeviation*StandardDeviation), null) +
          ", " +
          toSummaryElement("Standard Deviation", DecimalFormatEnum.df2.apply(StandardDeviation), KPH)
        );
      result.add("</div>");
  }
  
  
  private String toTitle(String value) {
  	StringBuilder result = new StringBuilder("<div class=\"divtitle\">");
  	    // A null title gives an empty div; the line break after it is added either way.
  	    if (value != null) result.append(value);
  	result.append("</div>");
    result.append("<br />");
    return result.toString();
  }
  
  
  private String toSubTitle(String field1, String field2) {
  	StringBuilder result = new StringBuilder("<div class=\"divsubtitle\">");
  	    result.append("<u>");
  	    // field1 is appended without a null check, so a null prints the text "null" as
  	    // StringBuilder does; field2 is skipped when null.
  	    result.append(field1);
  	    result.append("</u>");
  	    if (field2 != null) {
  	    	result.append(' ');
  	    	result.append(field2);
  	    }
  	result.append("</div>");
    result.append("<br />");
    return result.toString();
  }
  

  private void aboveBelowSummaryToHTML(MCSpeedStatisticsReport rep, List<String> result) {
    result.add("<table class=\"tbabovebelowsummary\">");
    result.add("<thead>");
    result.add("<tr>");
    result.add(toTag("th", null));
    result.add(toTag("th", "Limit"));
    result.add(toTag("th", "Below"));
    result.add(toTag("th", "Above"));
    result.add("</tr>");
    result.add("</thead>");
    result.add("<tbody>");
    result.add("<tr>");
    // The row's first cell is the fixed text " 0 ", and the limit cell adds "(PSL)" after the
    // posted limit.
    result.add(toTag("td", " 0 "));
    result.add(toTag("td", rep.summary.PostedSpeedLimitKph() + " (PSL)"));
    StringBuilder belowCell = new StringBuilder();
    flushRight.format(rep.summary.VehiclesBelowLimit, 7, belowCell);
    belowCell.append(' ');
    // Below and above shares are both taken over the in-profile count; every in-profile vehicle is
    // in exactly one of the two, so they add to 100 percent apart from rounding.
    belowCell.append(pctFormatter.format(rep.summary.VehiclesBelowLimit, rep.summary.VehiclesInProfile.count));
    
    StringBuilder aboveCell = new StringBuilder();
    flushRight.format(rep.summary.VehiclesExceedingLimit.count, 7, aboveCell);
    aboveCell.append(' ');
    aboveCell.append(pctFormatter.format(rep.summary.VehiclesExceedingLimit.count, rep.summary.VehiclesInProfile.count));
    result.add(toTag("td", belowCell.toString()));
    result.add(toTag("td", aboveCell.toString()));
    result.add("</tr>");
    result.add("</tbody>");
    result.add("</table>");
  }

  private void toHTML(MCSpeedStatisticsReport rep, File cssTemplate, List<String> result) throws IOException {
  	// CSS is inlined only when a template file is given and exists; otherwise the output has no
  	// style block and no error is raised.
  	if (cssTemplate != null && cssTemplate.exists()) {
  	  result.add("<style>");
  	  List<String> l = CopyUtils.loadStrings(cssTemplate);
  	  for (String s: l) {
  	  	result.add(s);
  	  }
  	  result.add("</style>");
  	}
  	
  	 result.add(toTitle("Speed Statistics"));
  	 headerToHTML(rep.header, rep.summary, result);
  	 summaryToHTML(rep, result);
  	 result.add(toSubTitle("Speed Bins", "(Partial days)"));
  	 binsToHTML(rep.bins, result);
  	 totalsToHTML(rep.bins, result);
  	 result.add(toSubTitle("Speed limit fields", "(Partial days)"));
  	 aboveBelowSummaryToHTML(rep, result);
  }
  
  
  public void toHTML(MCSpeedStatisticsReport rep, File cssTemplate, File result) throws IOException {
  	ArrayList<String> lines = new ArrayList<String>();
  	toHTML(rep, cssTemplate, lines);
  	// All lines are built before anything is written; an IOException from loading the CSS or from
  	// storing propagates to the caller.
  	CopyUtils.storeStrings(lines, result);
  }
}
