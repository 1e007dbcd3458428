/*
 * Chooses the kind of chart for a numeric report and builds the matching tab object. Each constant
 * is a factory for one chart class: createTabbed also calls initForTab with the language
 * resources, and createPlain returns the object without that step. get picks the constant from the
 * report's x axis and key. getMarkers gives the marker lines for a report, a red vertical line at
 * the nominal speed limit for four speed reports.
 */
package solvedex.filemanager.filedisplaytabs;

import solvedex.filemanager.GCFileManager;
import solvedex.formats.reports.AxisTimeData;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;
import solvedex.gcfreader.reports.AxisCommonScale;
import solvedex.gcfreader.reports.ChartMarkers;
import solvedex.gcfreader.reports.GCFReaderApplicationReports;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.SpeedLimit;

public enum NumericChartTypeEnum {
	date {
		@Override
		public NumericChartTabData createTabbed(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache, GCFReaderApplicationReports r,
				GCFileManager.LanguageResourceHelper resources) {
			NumericChartTabData_Date result = new NumericChartTabData_Date(numericReport, commonScale, markers, fileNameForCache, r);
			// Only the tabbed path calls initForTab; createPlain returns the same kind of object
			// without it.
			result.initForTab(resources);
			return result;
		}

		@Override
		public NumericChartTabData createPlain(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
				GCFReaderApplicationReports r) {
			NumericChartTabData_Date result = new NumericChartTabData_Date(numericReport, commonScale, markers, fileNameForCache, r);
			return result;
		}
	},
	line {
		@Override
		public NumericChartTabData createTabbed(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache, GCFReaderApplicationReports r,
				GCFileManager.LanguageResourceHelper resources) {
			NumericChartTabData_Line result = new NumericChartTabData_Line(numericReport, commonScale, markers, fileNameForCache, r);
			result.initForTab(resources);
			return result;
		}

		@Override
		public NumericChartTabData createPlain(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
				GCFReaderApplicationReports r) {
			NumericChartTabData_Line result = new NumericChartTabData_Line(numericReport, commonScale, markers, fileNameForCache, r);
			return result;
		}
	},
	bar {
		@Override
		public NumericChartTabData createTabbed(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache, GCFReaderApplicationReports r,
				GCFileManager.LanguageResourceHelper resources) {
			NumericChartTabData_Bar result = new NumericChartTabData_Bar(numericReport, commonScale, markers, fileNameForCache, r);
			result.initForTab(resources);
			return result;
		}

		@Override
		public NumericChartTabData createPlain(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
				GCFReaderApplicationReports r) {
			NumericChartTabData_Bar result = new NumericChartTabData_Bar(numericReport, commonScale, markers, fileNameForCache, r);
			return result;
		}
	},
	stacked {
		@Override
		public NumericChartTabData createTabbed(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache, GCFReaderApplicationReports r,
				GCFileManager.LanguageResourceHelper resources) {
			NumericChartTabData_StackedBar result = new NumericChartTabData_StackedBar(numericReport, commonScale, markers, fileNameForCache, r);
			result.initForTab(resources);
			return result;
		}

		@Override
		public NumericChartTabData createPlain(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
				GCFReaderApplicationReports r) {
			NumericChartTabData_StackedBar result = new NumericChartTabData_StackedBar(numericReport, commonScale, markers, fileNameForCache, r);
			return result;
		}
	};

	/**
	 * Builds the chart object and sets it up for display in a tab with the given resources.
	 */
	public abstract NumericChartTabData createTabbed(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
			GCFReaderApplicationReports r, GCFileManager.LanguageResourceHelper resources);

	/**
	 * Builds the chart object without the tab setup.
	 */
	public abstract NumericChartTabData createPlain(NumericReportData numericReport, AxisCommonScale commonScale, ChartMarkers markers, RawTrafficDataFilename fileNameForCache,
			GCFReaderApplicationReports r);

	public static NumericChartTypeEnum get(NumericReportData numericReport) {
		// Tested first, so a report with a single x interval is always a bar chart, even when its
		// axis is time data.
		if (numericReport.X.numberOfIntervals() == 1)
			return NumericChartTypeEnum.bar;

		// A time axis with more than one interval always gives the date chart, before the stacked
		// and scale checks.
		if (numericReport.X instanceof AxisTimeData)
			return date;

		// The report key is parsed so its name can be compared with the stacked report names.
		NumericReportID id = new NumericReportID(numericReport.getKey());

		String[] stackedIDs = { };
		for (String sr : stackedIDs) {
			if (sr.equals(id.name()))
				return stacked;
		}
		
		// axis scales from ordinal 2 upwards are drawn as lines
		boolean isLineOrBar = numericReport.X.getScale().ordinal() >= 2;
		// Scales with an ordinal below 2 fall through to a bar chart.
		if (isLineOrBar)
			return NumericChartTypeEnum.line;

		return NumericChartTypeEnum.bar;
	}

	public static ChartMarkers getMarkers(String numericReportID, RawTrafficDataHeader h) {
		ChartMarkers markers = new ChartMarkers();

		// A null id or null header gives an empty marker set, not an exception.
		if (numericReportID == null)
			return markers;
		if (h == null)
		 return markers;
		
		if 
			(
				    numericReportID.equals("cartruck_count_speed")
				 || numericReportID.equals("channel_count_speed")
				 || numericReportID.equals("period_count_speed")
				 || numericReportID.equals("channel_trucks_speed")
			)
		{
			// The nominal limit comes from the header's S value and the FU value of its F field.
			SpeedLimit sl = new SpeedLimit(h.S, h.F.FU);
			double limit = sl.getNominalLimitKph();
			// A limit of 0 or less draws no line, so the markers stay empty.
			if (limit > 0)
				markers.addVerticalLine(limit, "red");
		}
		
		return markers;
	}
}
