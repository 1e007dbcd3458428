/*
 * Builds HTML chart reports from the vehicle records of one raw traffic file. The public compute
 * overloads narrow down step by step: they load and decode the raw file that reports resolves, or
 * take records and a header from the caller, and name the result file after the chosen axes. Then
 * the final worker overload draws a line chart when only an X field is given, or a scatter chart
 * for an X/Y pair. DisplaySeriesEnum picks how records are split into series, and the
 * ScatterChartPrinter writes the HTML. Special analyses are handed whole to
 * SpecialScatterChartAnalysisEnum.
 */
package solvedex.gcfreader.reports;

import solvedex.formats.io.RawTrafficDataFileTXTDecoder;
import solvedex.formats.reports.NumericReportData;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByChannels_2D;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByChannels_Line;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByNAxles_2D;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByNAxles_Line;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByTypeClass_2D;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.ByTypeClass_Line;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.SimpleChartTitles;
import solvedex.gcfreader.reports.vehicledimensionalanalysis.SpecialScatterChartAnalysisEnum;
import solvedex.traffic.formats.IdDesc;
import solvedex.traffic.formats.RawTrafficData;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.VehicleFieldsEnum;
import solvedex.traffic.formats.VehicleRec;

import java.io.File;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class GCFReaderApplicationReports_VehicleRecDimensionalComputer {
	/**
	 * Resolves both the raw input file and the HTML output file, each keyed by the raw file name.
	 */
	private GCFReaderApplicationReports reports;
	private final GCFReaderApplicationReports.ScatterChartPrinter scatterChartPrinter;
	
	/**
	 * Used to locate input, to name outputs and in every chart subtitle.
	 */
	private final RawTrafficDataFilename rawFileName;
        
	protected GCFReaderApplicationReports_VehicleRecDimensionalComputer(
			GCFReaderApplicationReports r, RawTrafficDataFilename rawFilename,
			GCFReaderApplicationReports.ScatterChartPrinter printer) {
		this.reports = r;
		this.scatterChartPrinter = printer;
		this.rawFileName = rawFilename;
	}

	

	/**
	 * Decodes the file that reports maps to rawFileName, then continues with the in-memory
	 * overload, so every report made this way covers all observations in the file.
	 */
	public File compute(DisplaySeriesEnum seriesAxlesOrChannels, final VehicleFieldsEnum XAxis, final double XbinWidthScale, VehicleFieldsEnum YAxis)	throws Exception {
		File rawFile = reports.getGCF(rawFileName.toString());
		RawTrafficData rtd = RawTrafficDataFileTXTDecoder.loadFromFile(rawFile, true);
		return compute(seriesAxlesOrChannels, rtd, XAxis, XbinWidthScale, YAxis);
	}
	
	public File compute(DisplaySeriesEnum seriesAxlesOrChannels, RawTrafficData rtd, final VehicleFieldsEnum XAxis, final double XbinWidthScale, VehicleFieldsEnum YAxis) throws Exception {
		// The report name is the X field name alone for a line chart, or Y then X joined by an
		// underscore for a scatter chart; for fields named A (X) and B (Y) it is B_A.
		String rFileName = (YAxis != null  ? YAxis.name() + "_" + XAxis.name() : XAxis.name());
		File resultFile = reports.getHTMLReport(rawFileName.toString(), rFileName);
		// No extra subtitle text is passed, so the subtitle shows only the file name and record
		// count.
		compute(seriesAxlesOrChannels, rtd.header, rtd.observations(), null, XAxis, XbinWidthScale, YAxis, resultFile);
		return resultFile;
	}
        
        /**
         * Same naming as the overload above, but for a record collection and header from the
         * caller, such as a subset, with optional extra subtitle text.
         */
        public File compute(DisplaySeriesEnum seriesAxlesOrChannels, RawTrafficDataHeader header, java.util.Collection<VehicleRec> recs, String addsubtitle, final VehicleFieldsEnum XAxis, final double XbinWidthScale, VehicleFieldsEnum YAxis) throws Exception {
            String rFileName = (YAxis != null  ? YAxis.name() + "_" + XAxis.name() : XAxis.name());
            File resultFile = reports.getHTMLReport(rawFileName.toString(), rFileName);
            compute(seriesAxlesOrChannels, header, recs, addsubtitle, XAxis, XbinWidthScale, YAxis, resultFile);
            return resultFile;
        }
	
	/**
	 * The analysis gets the series choice as its ordinal, not as the enum, so reordering the
	 * DisplaySeriesEnum constants changes what every special analysis receives.
	 */
	public File compute(DisplaySeriesEnum seriesAxlesOrChannels, RawTrafficDataHeader header, java.util.Collection<VehicleRec> recs, String addsubtitle, SpecialScatterChartAnalysisEnum e) throws Exception {
		File resultFile = reports.getHTMLReport(rawFileName.toString(), e.name());
		e.compute(seriesAxlesOrChannels.ordinal(), header, recs, addsubtitle, scatterChartPrinter, rawFileName, resultFile);
		return resultFile;		
	}
        
        /**
         * Writes into a result file the caller already chose; recs.size() goes into the subtitle,
         * so recs must be the exact collection charted.
         */
        public void compute(DisplaySeriesEnum SeriesOrAxlesOrChannels, RawTrafficDataHeader header, java.util.Collection<VehicleRec> recs, String addsubtitle, final VehicleFieldsEnum XAxis, final double XbinWidthScale, VehicleFieldsEnum YAxis, File resultFile) throws Exception {
            SimpleChartTitles titles = new SimpleChartTitles();
            if (YAxis == null) {
                Function<VehicleFieldsEnum,NumericReportData> report = SeriesOrAxlesOrChannels.createXAxisLine(recs, header, XbinWidthScale);
                // NONE and groupingpattern give no line factory, so nothing is written and the
                // callers above still return the unwritten file path.
                if (report == null) return;
                // The factory is built once from records, header and bin scale, then applied to
                // the X field, so the same grouping could yield lines for any field.
                NumericReportData numericReport = report.apply(XAxis);
                titles.setTitle(numericReport.title);
                titles.setSubtitle(rawFileName, addsubtitle, recs.size());
                scatterChartPrinter.printLineChart(titles.getTitle(), titles.getSubtitle(), numericReport,  resultFile);
            }
            else {
                Supplier<Map<String,Iterable<Double[]>>> report = SeriesOrAxlesOrChannels.create2DScatter(XAxis, YAxis, recs, header);
                Map<String,Iterable<Double[]>> X_YMap = report.get();
                // The title is built from the axis pair, Y first, unlike the line chart, whose
                // title comes from the computed data.
                titles.setTitle(YAxis, XAxis);
                titles.setSubtitle(rawFileName, addsubtitle, recs.size());
                scatterChartPrinter.printScatterChart(titles.getTitle(), titles.getSubtitle(), X_YMap, resultFile);
            }
        }
        
        /**
         * Each constant decides how records split into chart series: by axle count, by channel or
         * by vehicle class. NONE and groupingpattern return null from both factories and have no
         * description.
         */
        public static enum DisplaySeriesEnum implements IdDesc {
		NONE(null){
			protected Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale) { return null; }
		protected  Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, RawTrafficDataHeader header) { return null; }
		},
		naxles("Number of axles"){
                    protected Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale) { return new ByNAxles_Line(recs, XbinWidthScale); }
                    protected  Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, 
                            RawTrafficDataHeader header) { return new ByNAxles_2D(recs, XAxis, YAxis); }
                },
		channels("Each channel"){
                    protected Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale) {
                        return new ByChannels_Line(recs, header, XbinWidthScale); 
                    }
		protected  Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, 
                        RawTrafficDataHeader header) {
                    return new ByChannels_2D(recs, header, XAxis, YAxis); }
                },
		groupingpattern(null){
                    protected Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale){ return null; }
                    protected  Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, 
                            RawTrafficDataHeader header) { return null; }
                },
		typeclass("Each vclass")
		{
			protected Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale)  
                        {
                            return new ByTypeClass_Line(recs, header, XbinWidthScale);
                    	}
		
		protected  Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, RawTrafficDataHeader header){
			return new ByTypeClass_2D(recs, header, XAxis, YAxis); }
		}
		;
		
		private final String desc;
		
		DisplaySeriesEnum(String d) { desc = d; }
		
		public String getId() { return name(); }
		
		public String getDescription() { return desc; }
		
		/**
		 * Builds the per-field line-data factory for this grouping; the bin width scale is passed
		 * through to it.
		 */
		protected abstract Function<VehicleFieldsEnum,NumericReportData> doCreate(Iterable<VehicleRec> recs, RawTrafficDataHeader header, double XbinWidthScale) ;
		
		/**
		 * Builds the supplier of named point series; each map key is one series, and its values
		 * are the X/Y pairs for it.
		 */
		protected abstract Supplier<Map<String,Iterable<Double[]>>> create2DScatter(VehicleFieldsEnum XAxis, VehicleFieldsEnum YAxis, Iterable<VehicleRec> recs, RawTrafficDataHeader header);
		
		
		
		/**
		 * Final entry point that callers use for line data; constants override only doCreate.
		 */
		protected final Function<VehicleFieldsEnum,NumericReportData> createXAxisLine (
                        final Iterable<VehicleRec> recs, final RawTrafficDataHeader header,
                        final double binWidthScale)
                {
			return doCreate(recs, header, binWidthScale);
		}
                
                /**
                 * Returns a new array each call with only the three groupings that produce charts,
                 * leaving out NONE and groupingpattern.
                 */
                public static DisplaySeriesEnum[] getAll() {
                    return new DisplaySeriesEnum[] { naxles, channels, typeclass };
                }
	}
        
}
