/*
 * Receives each raw count file of the project, keeps those of the chosen year, runs
 * Main.execOneReport on them and collects the results, failed ones included. After iteration,
 * buildIndex writes an HTML page listing each station's completed months with links to their table
 * and charts, shown in an inline frame. buildPAU writes mass adjustment lines for the starting
 * month's steer averages. Both build methods read the collected list, so they only see files
 * received before they are called.
 */
package solvedex.filemanager.newproject.wimqc;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.domod.RawTrafficDataPlusFilenameAndTags;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.project.RawTrafficDataHeaderReceiver;
import solvedex.traffic.formats.ChannelData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class wimqc_Receiver implements RawTrafficDataHeaderReceiver
{
	private final Main parent;
	private final WIMQCUserInput inputs;
	protected final GCFReaderApplicationReports reports;
	final ReceiverResultList files = new ReceiverResultList();
	
	public wimqc_Receiver(Main p, WIMQCUserInput inp, GCFReaderApplicationReports r) { this.parent = p; this.inputs = inp; this.reports = r; }
	
	/**
	 * The target matches the iframe named frmDetails that buildIndex adds, so each link opens
	 * inside the page.
	 */
	private String toLink(String fileName, String label)
	{
		return "<a target=\"frmDetails\" href=\"" + fileName + "\">" + label + "</a>";
	}
	
	public File buildIndex() throws IOException
	{
		// Becomes the first completed steer chart in station order then time order; if no result
		// completed, no iframe is written.
		String defaultFile = null;
		
		List<String> lines = new ArrayList<>();

		lines.add("<html>");
		lines.add("<head>");
		
		lines.add("  <link type=\"text/css\" rel=\"stylesheet\" href=\"" + this.inputs.getCSS().getName() + "\">");
		
		lines.add("</head>");
		
		lines.add("<body>");

		lines.add("<h1>" + this.inputs.getTitle() + "</h1>");
		
		lines.add("<ul id=\"ulindex\">");
		
		lines.add("<li class=\"liPAU\">");
		// The PAU link is written whether or not any result completed.
		lines.add("  <a target=\"frmDetails\" href=\"" + this.inputs.getIndexPAU().getName() + "\">PAU</a>");
		lines.add("</li>");
				
		for (String stationID : files.getStationIDs())
		{
			lines.add("<li>");
			lines.add("<div class=\"divStationID\">" + stationID + "</div>");
			
			for (ReceiverResult f : files.get(stationID))
			{
				if (f.didComplete)
				{
					if (defaultFile == null) { defaultFile = f.reportFileChartAvg.getName(); }
					
					lines.add
					(
						"<input type=\"checkbox\" /> " + 
						f.getYearMonth() +
						          " " + toLink(f.reportFileTableAvg.getName(), "Table") + 
						toLink(f.reportFileChartAvg.getName(), "Steer") + 
						toLink(f.reportFileChartGVM.getName(), "GVM") + 
						toLink(f.reportFileChartCount.getName(), "Counts") + 
						"<br />"
					);
				}
			}

			lines.add("</li>");
		}
		
		lines.add("</ul>");
		
		if (defaultFile != null)
		{
			lines.add("<iframe id=\"frmDetails\" name=\"frmDetails\" src=\"" + defaultFile + "\"></iframe>");
		}
		
		lines.add("</body>");
		lines.add("</html>");
		
		File result = this.inputs.getIndexHTML();
		CopyUtils.storeStrings(lines, result);
		
		return result;
	}
	
	public File buildPAU() throws IOException
	{
		List<String> lines = new ArrayList<>();
		
		// Only results from the starting year and month are used, so with start 2019-03 and six
		// months only March files give lines.
		for (ReceiverResult f : files.get(this.inputs.year, this.inputs.month))
		{
			lines.add(null);
			lines.add("# " + f.stationID);
			
			for (ChannelData ch : f.getAllChannels())
			{
				long locid = f.getLocID(ch.getChannelID());
				
				lines.add("# " + f.getChannelLabeler().apply(ch));
				
				// Channels without a positive location ID, or results whose steer report was never
				// set, get only the label comment line.
				if (locid > 0 && f.nrdSteer != null)
				{
					for (int x = 0; x < f.nrdSteer.X.numberOfIntervals(); x ++)
					{
						// Each X interval's value is taken as a date in milliseconds and passed on
						// as the adjustment date.
						long date = f.nrdSteer.X.get(x).getValue().longValue();
						
						// Intervals whose value is null add no line.
						Number GVM = f.nrdSteer.getValue(0, x); 
						if (GVM != null)
						{
							lines.add(inputs.toPAUAdjustMasses(locid, date, GVM.intValue(), inputs.targetKg));
						}
					}
				}
			}
		}
		
		File result = this.inputs.getIndexPAU();
		CopyUtils.storeStrings(lines, result);
		
		return result;
	}

	@Override public boolean onStart(int numberOfFiles) { return true; }

	@Override
	public ReceiveResponse receive(RawTrafficDataPlusFilenameAndTags file)
	{
		ReceiverResult r = new ReceiverResult(file.fileName, file.header(), file.getStationID());
		// Files from other years are dropped before any report work; the month is not checked, so
		// every month of the year is processed and listed.
		if (r.year() != inputs.year) { return ReceiveResponse.normal; }
		
		// Output names are the data file name without its extension plus a suffix per report, all
		// in outDir.
		r.reportFileTableAvg = new File(this.inputs.outDir, file.fileName.toStringNoExt() + ".avgtable.html");
		r.reportFileChartAvg = new File(this.inputs.outDir, file.fileName.toStringNoExt() + ".avgchart.html");
		r.reportFileChartCount = new File(this.inputs.outDir, file.fileName.toStringNoExt() + ".count.html");
		r.reportFileChartGVM = new File(this.inputs.outDir, file.fileName.toStringNoExt() + ".gvm.html");
		
		r.didComplete = parent.execOneReport(file, inputs, reports, r);
				
		// Results are kept even when execOneReport failed, so buildIndex can skip them and
		// buildPAU still sees them.
		files.add(r);
		
		return ReceiveResponse.normal;
	}
}
