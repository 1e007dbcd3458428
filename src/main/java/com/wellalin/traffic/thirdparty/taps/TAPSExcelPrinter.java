package com.wellalin.traffic.thirdparty.taps;

public class TAPSExcelPrinter {

	/** How a channel whose direction is unknown is counted. */
	public enum TAPSExcelPrinter_TreatUnknownChannelDir {
		positive,
		negative,
		none,
		error
	}
}
