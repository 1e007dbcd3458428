/*
 * Each constant renders one section of a traffic summary as HTML table rows, reading values from
 * the report data by composed keys such as "Volume_Dir0_Total" and writing them into an
 * HTMLTabularReportResult. getData makes a fresh result and calls the constant's appendReport.
 * Directions are indexed 0 and 1, and rd.getDir supplies each direction's label. A row style, once
 * set, stays on the result across appendRow calls, so each highlighted block sets the style before
 * its rows and clears it afterwards.
 */
package solvedex.gcfreader.extensions.goldenplains;

import solvedex.gcfreader.extensions.goldenplains.GoldenPlainsTrafficSummaryReport.GoldenPlainsTrafficSummaryReport_Context;
import solvedex.traffic.formats.RawFmtUtils;

/**
 * Enum to structure common HTML template code fragments used to return report data.
 */

public enum GoldenPlainsTrafficSummaryReportData_FragmentEnum {

	/**
	 * Rows are a highlighted combined row, then one row per direction, then a day-count row; each
	 * row holds a label, then total, weekday and weekend volumes, then the same three for ADT.
	 */
	volume {

		@Override
		public void appendReport(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx, HTMLTabularReportResult r) {

			r.setCurrentStyle("volumeTRHighlight");
			r.appendRow(
					"Combined",
					rd.getAsLong("Volume_Combined_Total"),
					rd.getAsLong("Volume_Combined_Weekday"),
					rd.getAsLong("Volume_Combined_Weekend"),
					rd.getAsLong("ADT_Combined_Total"),
					rd.getAsLong("ADT_Combined_Weekday"),
					rd.getAsLong("ADT_Combined_Weekend"));
			// Without this clear, the two direction rows would also carry the highlight class.
			r.clearCurrentStyle();

			for (int dir = 0; dir < 2; dir++)
				r.appendRow(
						rd.getDir(dir),
						rd.getAsLong("Volume_Dir" + dir + "_Total"),
						rd.getAsLong("Volume_Dir" + dir + "_Weekday"),
						rd.getAsLong("Volume_Dir" + dir + "_Weekend"),
						rd.getAsLong("ADT_Dir" + dir + "_Total"),
						rd.getAsLong("ADT_Dir" + dir + "_Weekday"),
						rd.getAsLong("ADT_Dir" + dir + "_Weekend")
						);

			// The same three day counts fill both column groups, so the counts line up under the
			// volume columns and again under the ADT columns.
			r.appendRow(
					"Days",
					rd.getAsLong("Days_Combined_Total"),
					rd.getAsLong("Days_Combined_Weekday"),
					rd.getAsLong("Days_Combined_Weekend"),
					rd.getAsLong("Days_Combined_Total"),
					rd.getAsLong("Days_Combined_Weekday"),
					rd.getAsLong("Days_Combined_Weekend")
					);
		}

	},

	/**
	 * Every number is formatted through ctx.df1, and each row ends with a "km/h" unit cell.
	 */
	speed {

		@Override
		public void appendReport(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx,
				HTMLTabularReportResult r) {

			r.appendRow(
					"Avg Speed",
					ctx.df1.format(rd.getAsDouble("SpeedAvg_Combined_Total")),
					ctx.df1.format(rd.getAsDouble("SpeedAvg_Combined_Weekday")),
					ctx.df1.format(rd.getAsDouble("SpeedAvg_Combined_Weekend")),
					"km/h"
					);

			r.appendRow(
					"85% speed",
					ctx.df1.format(rd.getAsDouble("SpeedPct85_Combined_Total")),
					ctx.df1.format(rd.getAsDouble("SpeedPct85_Combined_Weekday")),
					ctx.df1.format(rd.getAsDouble("SpeedPct85_Combined_Weekend")),
					"km/h"
					);

			// Only the 85th percentile is broken down by direction; average and maximum speeds
			// appear for the combined traffic alone.
			for (int dir = 0; dir < 2; dir++) {

				r.appendRow(
						"85% speed " + rd.getDir(dir),
						ctx.df1.format(rd.getAsDouble("SpeedPct85_Dir" + dir + "_Total")),
						ctx.df1.format(rd.getAsDouble("SpeedPct85_Dir" + dir + "_Weekday")),
						ctx.df1.format(rd.getAsDouble("SpeedPct85_Dir" + dir + "_Weekend")),
						"km/h"
						);
			}

			r.appendRow(
					"Max Speed",
					ctx.df1.format(rd.getAsDouble("SpeedMax_Combined_Total")),
					ctx.df1.format(rd.getAsDouble("SpeedMax_Combined_Weekday")),
					ctx.df1.format(rd.getAsDouble("SpeedMax_Combined_Weekend")),
					"km/h"
					);
		}
	},

	/**
	 * Classes run from 1 up to and including getMaxVClass, so VCLASS must have at least
	 * getMaxVClass()+1 entries; index 0 is never read here.
	 */
	vclass {

		@Override
		public void appendReport(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx,
				HTMLTabularReportResult r) {

			for (int vc = 1; vc <= GoldenPlainsTrafficSummaryReportData.getMaxVClass(); vc++) {

				// Class percentages are read as fractions and multiplied by 100 before formatting,
				// so a stored 0.25 is shown as df1's rendering of 25.0 followed by "%".
				r.appendRow(
						(vc + " - " + GoldenPlainsTrafficSummaryReportData.VCLASS[vc]),
						rd.getAsLong("Class_" + vc + "_Combined_Total"),
						ctx.df1.format(100 * rd.getAsDouble("ClassPct_" + vc + "_Combined_Total")) + "%",
						rd.getAsLong("Class_" + vc + "_Combined_Weekday"),
						rd.getAsLong("Class_" + vc + "_Combined_Weekend")
						);
			}

			// The heavy-vehicle total row is the only highlighted row in this section.
			r.setCurrentStyle("vclassTRHighlight");
			r.appendRow(
					"% HV",
					rd.getAsLong("Trucks_Combined_Total"),
					ctx.df1.format(100 * rd.getAsDouble("TrucksPct_Combined_Total")) + "%",
					rd.getAsLong("Trucks_Combined_Weekday"),
					rd.getAsLong("Trucks_Combined_Weekend"));
			// Clearing leaves the result unstyled for anything appended after this section.
			r.clearCurrentStyle(); ;

		}
	},

	/**
	 * Every row has seven day-of-week columns in key order DOW1 through DOW6, then DOW0 last.
	 */
	avgdailyvolume {

		// Narrows the minute count to int and renders it as hours and minutes through DOWHourMin.
		private String formatHM(long rHM10080) {
			return RawFmtUtils.DOWHourMin.createFromMinutes((int)rHM10080).toHHmm();
		}

		@Override
		public void appendReport(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx,
				HTMLTabularReportResult r) {


			// Directions first, then the combined row
			for (int dir = 0; dir < 2; dir++)
				r.appendRow(
						rd.getDir(dir),
						rd.getAsLong("ADT_Dir" + dir + "_DOW1"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW2"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW3"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW4"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW5"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW6"),
						rd.getAsLong("ADT_Dir" + dir + "_DOW0")
						);

			r.setCurrentStyle("volumeTRHighlight");
			r.appendRow(
					"Combined",
					rd.getAsLong("ADT_Combined_DOW1"),
					rd.getAsLong("ADT_Combined_DOW2"),
					rd.getAsLong("ADT_Combined_DOW3"),
					rd.getAsLong("ADT_Combined_DOW4"),
					rd.getAsLong("ADT_Combined_DOW5"),
					rd.getAsLong("ADT_Combined_DOW6"),
					rd.getAsLong("ADT_Combined_DOW0"));
			r.clearCurrentStyle();

			// Peak rows alternate AM then PM within each direction, giving AM 0, PM 0, AM 1, PM 1.
			for (int dir = 0; dir < 2; dir++) {
				r.appendRow(
						"AM Pk " + rd.getDir(dir),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW1"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW2"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW3"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW4"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW5"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW6"),
						rd.getAsLong("PEAKHOURAM_Dir" + dir + "_DOW0")
						);

				r.appendRow(
						"PM Pk " + rd.getDir(dir),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW1"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW2"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW3"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW4"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW5"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW6"),
						rd.getAsLong("PEAKHOURPM_Dir" + dir + "_DOW0")
						);
			}

			// Both combined peak rows share this highlight, because the style stays set until it
			// is cleared before the Days row.
			r.setCurrentStyle("vclassTRHighlight");
			r.appendRow(
					"AM Pk Comb.",
					rd.getAsLong("PEAKHOURAM_Combined_DOW1"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW2"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW3"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW4"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW5"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW6"),
					rd.getAsLong("PEAKHOURAM_Combined_DOW0")
					);

			r.appendRow(
					"PM Pk Comb.",
					rd.getAsLong("PEAKHOURPM_Combined_DOW1"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW2"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW3"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW4"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW5"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW6"),
					rd.getAsLong("PEAKHOURPM_Combined_DOW0")
					);

			r.clearCurrentStyle();
			r.appendRow(
					"Days",
					rd.getAsLong("Days_Combined_DOW1"),
					rd.getAsLong("Days_Combined_DOW2"),
					rd.getAsLong("Days_Combined_DOW3"),
					rd.getAsLong("Days_Combined_DOW4"),
					rd.getAsLong("Days_Combined_DOW5"),
					rd.getAsLong("Days_Combined_DOW6"),
					rd.getAsLong("Days_Combined_DOW0")
					);
		}
	};

	/**
	 * Implementations append rows to r without creating or resetting it, so several sections can
	 * be written into one result in sequence.
	 */
	public abstract void appendReport(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx,
			HTMLTabularReportResult r);

	/**
	 * Returns a new result holding only this constant's rows.
	 */
	public final HTMLTabularReportResult getData(GoldenPlainsTrafficSummaryReportData rd, GoldenPlainsTrafficSummaryReport_Context ctx) {

		final HTMLTabularReportResult r = new HTMLTabularReportResult();
		this.appendReport(rd, ctx, r);
		return r;
	}
}
