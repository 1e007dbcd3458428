/*
 * Splits a West Virginia ROUTE_ID into its fixed-position fields and rebuilds the leading part
 * from them.
 */
package solvedex.gcfreader.extensions.wvdoh;

import solvedex.domod.PadZeroOperator;

public class WVDOHRouteCode {
	public int regionCode;//first 2 digits
	/**
	 * This is the enum constant whose ordinal is the single digit at index 2.
	 */
	public WVSignSystemCode systemType;
	public int routeNumber;//4 digits
	public int routeNumber2;
	public String supplementalDesignation;//2 characters
	public String other;//rest of the route id
	
	public String getRegionCode() {
		return PadZeroOperator.twodigits.apply(regionCode);
	}

	public void setFrom(String ROUTE_ID) {
		// An ID shorter than 11 characters throws StringIndexOutOfBoundsException, and non-digit
		// numeric parts throw NumberFormatException. The enum has ten constants, so any digit from
		// 0 to 9 is a valid system. For example, "01300010200" gives region 1, WV_routes, route 1,
		// second number 2, supplemental "00" and an empty other.
		regionCode = Integer.parseInt(ROUTE_ID.substring(0, 2));
		systemType = WVSignSystemCode.values()[Integer.parseInt(ROUTE_ID.substring(2, 3))];
		routeNumber = Integer.parseInt(ROUTE_ID.substring(3, 7));
		routeNumber2 = Integer.parseInt(ROUTE_ID.substring(7, 9));
		supplementalDesignation = ROUTE_ID.substring(9, 11);
		other = ROUTE_ID.substring(11);
	}
	
	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		result.append(PadZeroOperator.twodigits.apply(regionCode));
		// The system is written as its one-digit ordinal. Because other is never appended,
		// toString after setFrom drops everything after the first 11 characters.
		result.append(systemType.ordinal());
		
		result.append(PadZeroOperator.fourdigits.apply(routeNumber));
		result.append(PadZeroOperator.twodigits.apply(routeNumber2));
		if (supplementalDesignation != null) result.append(supplementalDesignation);
		
		return result.toString();
	}
}
