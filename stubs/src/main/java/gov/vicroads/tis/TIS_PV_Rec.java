// Stand-in for the outside VicRoads TIS library: one vehicle (a row of an IND file).
package gov.vicroads.tis;

public class TIS_PV_Rec {
	public int SITE_XN_ROUTE;
	public int LOC_LEG;
	public char DIRECTION;
	public int LANE;
	/** Epoch milliseconds of the site's local time. */
	public long TIME;
	/** km/h. */
	public double SPEED;
	public int CLASS;
	public int AXLES;
	public int GROUPS;
	/** Metres, first to last axle. */
	public double WHEELBASE;
	/** Traffic density in vehicles per km seen by this vehicle; null when not known. */
	public Double RHO;
}
