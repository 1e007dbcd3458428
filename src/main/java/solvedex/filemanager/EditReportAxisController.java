/*
 * Lets the user set the maximum value of one axis on a chart tab's common scale. It reads the
 * scale stored for the tab's key, picks the X or Y element through the enum, clears it on empty
 * input or sets its maximum from the entered number, then stores the scale back.
 */
package solvedex.filemanager;

import solvedex.filemanager.filedisplaytabs.NumericChartTabData;
import solvedex.gcfreader.reports.AxisCommonScale;

public class EditReportAxisController {

	private GCFileManager gcfm;

	public EditReportAxisController(GCFileManager g) {
		gcfm = g;
	}

	/**
	 * Pop up a window to enter the new value
	 * 
	 * @param reportTab
	 * @return true if saved
	 */
	public boolean showEditReportAxis(EditReportAxisEnum axisType, NumericChartTabData reportTab) {

		AxisCommonScale opts = reportTab.r.getAxisCommonScale(reportTab.getKey());

		AxisCommonScale.AxisCommonScaleElement axisElement = axisType.getAxisElement(opts);

		String result = this.gcfm.popup.prompt("Enter a maximum " + axisType.name() + " value for " + opts.getFragmentID(), "New " + axisType.en + " axis value", axisElement.max, false, null);
		// A null result means the prompt was cancelled; nothing is changed.
		if (result == null) {
			return false;
		}
		if (result.length() == 0) {
			axisElement.clear();
		} else {
			axisElement.max = Double.parseDouble(result);
		}
		try {
			// Store failures go to handleException and the method returns false.
			reportTab.r.storeAxisCommonScale(opts); 
			return true;
		} catch (Exception ex) {
			this.gcfm.handleException(ex, "Set "+axisType.name()+" Scale " + axisElement.max);
		}

		return false;

	}

	/**
	 * Each constant selects its axis element; en is the word used in the prompt title.
	 */
	public static enum EditReportAxisEnum {
		Y("Vertical") {
			@Override
			public AxisCommonScale.AxisCommonScaleElement getAxisElement(AxisCommonScale opts) {
				return opts.yaxis;
			}
		},
		X("Horizontal") {
			@Override
			public AxisCommonScale.AxisCommonScaleElement getAxisElement(AxisCommonScale opts) {
				return opts.xaxis;
			}
		};

		public final String en;

		EditReportAxisEnum(String e) {
			en = e;
		}

		public abstract AxisCommonScale.AxisCommonScaleElement getAxisElement(AxisCommonScale opts);
	}
}
