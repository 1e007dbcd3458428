package com.caldelin.wim.culway;

/** Counts of the raw records processed: vehicles, axles and vehicles without a valid speed. */
public class CulwayRawTallyRec {
	public int vehicles;
	public int axles;
	public int invalidSpeed;
}
