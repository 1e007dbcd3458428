/*
 * Lists the road systems of WV route IDs. Each constant gives its own prefix, taken either from
 * WKRoadSystemUSEnum or from fixed text. Shared behaviour uses "-" as the prefix delimiter, the
 * ordinal as the id and prefix matching.
 */
package solvedex.gcfreader.extensions.wvdoh;

import solvedex.filemanager.roadnameparser.RoadInformation;
import solvedex.filemanager.roadnameparser.RoadSystemInfo;
import solvedex.filemanager.roadnameparser.WKRoadSystemUSEnum;

/**
 * Road system codes of WV route ids; the ordinal is the system code digit.
 */
public enum WVSignSystemCode implements RoadSystemInfo {
	/**
	 * Declaration order fixes the ordinals that WVDOHRouteCode uses to parse and print. Reordering
	 * or inserting constants therefore changes how every stored route ID is read.
	 */
	UNKNOWN {
		@Override
		public String getPrefix() {
			return "_";
		}
	},
	
	Interstate_routes {
		@Override
		public String getPrefix() {
			return WKRoadSystemUSEnum.Interstate.getPrefix();
		}
	},// interstate routes
	US_routes {
		@Override
		public String getPrefix() {
			return WKRoadSystemUSEnum.US.getPrefix();
		}

	},//U S routes
	WV_routes {
		@Override
		public String getPrefix() {
			return WKRoadSystemUSEnum.State.getPrefix();
		}
	},//West Virginia routes
	County_routes {
		@Override
		public String getPrefix() {
			return WKRoadSystemUSEnum.County.getPrefix();
		}
	},//County routes
	FIVE_NA {
		@Override
		public String getPrefix() {
			return "5NA";
		}

	},
	State_Park_and_Forest_Roads {
		@Override
		public String getPrefix() {
			return "SPFR";			
		}

	},//("State Park and Forest Roads")
	Federal_Aid_non_state {
		@Override
		public String getPrefix() {
			return "FANS";
		}

	},//Federal Aid
	HARP {
		@Override
		public String getPrefix() {
			return "HARP";
		}

	},//HARP Roads	
	/**
	 * This is the only constant reporting isNumericOrText as false, while all others inherit true.
	 */
	other {
		@Override
		public String getPrefix() {
			return WKRoadSystemUSEnum.Other.getPrefix();
		}

		@Override
		public boolean isNumericOrText() { return false; }
	},
	;
	
	@Override
	public String getPrefixDelimiter() { return "-"; }

	@Override
	public String getId() { return Integer.toString(this.ordinal()); }

	@Override
	public boolean match(final String prefixUpper) { return getPrefix().startsWith(prefixUpper); }

	@Override
	public boolean isNumericOrText() { return true; }

	@Override
	public String toString(RoadInformation info) {
		// Road info from any other system type yields null.
		if (!(info.roadSystem instanceof WVSignSystemCode)) return null;
		WVSignSystemCode sys = (WVSignSystemCode)info.roadSystem; 
		
		

		return null;
	}
}
