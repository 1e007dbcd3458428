package com.wellalin.traffic.common;

/** Vehicle counts per class over one interval. */
public class WimnetTally {
	public long time;
	public int intervalMinutes;
	public int[] counts;

	public WimnetTally(long time, int intervalMinutes, int[] counts) {
		this.time = time;
		this.intervalMinutes = intervalMinutes;
		this.counts = counts;
	}
}
