package solvedex.traffic.formats;

/** The fields of station label (SL) records. */
public enum StationLabelElementField {
	description, pathname, pathid, pathclass, pathlrs, pathdist, pathlength, urbanareaname, regionname, zonename, groupname,
	speedlimit, price, othersystemid, from, to, TC, TS, TL;
}
