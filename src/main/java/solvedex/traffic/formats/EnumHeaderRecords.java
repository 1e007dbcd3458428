package solvedex.traffic.formats;

/** The header record types of a traffic data file. */
public enum EnumHeaderRecords {
	FV, FD, FU, FX, FE, SI, SN, ST, SA, SU, SS, SG, SR, SZ, SL, SE, SC, TD, TO, TF, TC, TS, TL, VV, VA, VG, GK;
}
