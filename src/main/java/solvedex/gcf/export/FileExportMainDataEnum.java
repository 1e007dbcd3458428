package solvedex.gcf.export;

/** The main kind of data an export writes. */
public enum FileExportMainDataEnum {
	header,
	rawcount,
	trafficreport,
	tmdreport
}
