package solvedex.tupir.nearbydevices;

import solvedex.traffic.formats.TimedObject;

public class NearbyDeviceFinderStatus implements TimedObject
{
	/**
	 * The timestamp reported as this object's time is the start of the current search cycle, not
	 * when it finished.
	 */
	@Override public long getTime() {return currentSearchStartTime;}
	private int countIPsToSearch, IPsSearched;
	private long currentSearchStartTime;
	public long totalSearchTime;
	/**
	 * The 3-part IP range currently being searched.
	 */
	private int[] currentSearchIP3Range;
	/**
	 * How many times the system has searched over fixed 3-num ranges.
	 */
	public int rangesSearched = 0;
	
	/**
	 * A cycle counts as running only while the IP count is positive, so starting a cycle with zero
	 * IPs reads as not searching.
	 */
	public boolean isSearching() {return countIPsToSearch > 0;}
	
	/**
	 * How much of the current search has been completed? A number between 0 and 1.
	 */
	public double getFractionSearched() 
	{
		// Guards the division when no cycle is running, reporting 0 instead of NaN.
		if (countIPsToSearch == 0) return 0;
		return (double) IPsSearched / (double) countIPsToSearch;
	}
	
	protected void startSearchCycle(int countIPs) 
	{
		IPsSearched = 0;
		// Starts at -1 so the first startSearchRange call brings it to 0.
		rangesSearched = -1;
		this.countIPsToSearch = countIPs;
		totalSearchTime = 0;
		currentSearchStartTime = System.currentTimeMillis();
	}
	public void incSearchedIP() {IPsSearched++;}
	protected void finishSearchCycle() 
	{
		countIPsToSearch = 0;
		// Only set here, so it stays 0 while a cycle is running.
		totalSearchTime = System.currentTimeMillis() - currentSearchStartTime;
	}
	public void startSearchRange(int[] IP3Range)
	{
		rangesSearched++;
		this.currentSearchIP3Range = IP3Range;
	}
}
