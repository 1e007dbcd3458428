/*
 * Classifies a traffic header's channel layout as one of these constants, each carrying an icon
 * code. get tallies the station's destination directions by ChannelDirEnum ordinal, then walks the
 * constants in declaration order. It returns the first whose test accepts the header or whose
 * match accepts the tally, or null if none does. Each constant overrides only one of the two
 * methods, and the other keeps its default false.
 */
package solvedex.domod;

import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.DetectorFileHelper;
import solvedex.traffic.formats.Intersection;
import solvedex.traffic.formats.RawTrafficDataHeader;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.operators.GeoObjectNarrative;

import java.util.Set;
import java.util.function.Predicate;

public enum WKChannelLayoutEnum implements Predicate<RawTrafficDataHeader> {
	/**
	 * Placed ahead of every later constant, so a station with exactly these three directions takes
	 * this one even if a later test would also accept it.
	 */
	intersection_nse(AsciiIcons.intersection.nse) {
		public boolean test(RawTrafficDataHeader header) {
			return is3Way(header.S, ChannelDirEnum.n, ChannelDirEnum.s, ChannelDirEnum.e);
		}
	},

	intersection_nsw(AsciiIcons.intersection.nsw) {
		public boolean test(RawTrafficDataHeader header) {
			return is3Way(header.S, ChannelDirEnum.n, ChannelDirEnum.s, ChannelDirEnum.w);
		}
	},

	intersection_ewn(AsciiIcons.intersection.ewn) {
		public boolean test(RawTrafficDataHeader header) {
			return is3Way(header.S, ChannelDirEnum.e, ChannelDirEnum.w, ChannelDirEnum.n);
		}
	},

	intersection_ews(AsciiIcons.intersection.ews) {
		public boolean test(RawTrafficDataHeader header) {
			return is3Way(header.S, ChannelDirEnum.e, ChannelDirEnum.w, ChannelDirEnum.s);
		}
	},

	intersection_4way(AsciiIcons.intersection.nesw) {
		public boolean test(RawTrafficDataHeader header) {
			return Intersection.isIntersection(header.S);
		}
	},

	image(AsciiIcons.asset.image) {
		public boolean test(RawTrafficDataHeader header) {
			return ImageFileHelper.isImageFile.test(header);
		}
	},

	roundabout(AsciiIcons.intersection.roundabout) {
		public boolean test(RawTrafficDataHeader header) {
			return GeoObjectNarrative.DirnType.get(header.S) == GeoObjectNarrative.DirnType.roundabout;
		}
	},
	
	twodetectors(AsciiIcons.layout.twodetectors_ew) {
		public boolean test(RawTrafficDataHeader header) {
		    DetectorFileHelper dfh = new DetectorFileHelper(header);
			return dfh.has2Detectors();
		}		
	},

	/**
	 * The flow constants see only the direction tally. NS needs both north and south, and because
	 * it precedes NN, a station with two north entries and a south takes NS.
	 */
	NS(AsciiIcons.flow.N_S) {			
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.n.ordinal()] > 0
			 && countChannelsInDir[ChannelDirEnum.s.ordinal()] > 0 )
				return true;
									
			return false;
		}
	},
	
	EW(AsciiIcons.flow.E_W) {			
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.e.ordinal()] > 0
			 && countChannelsInDir[ChannelDirEnum.w.ordinal()] > 0 )
				return true;
								 
			return false;				
		}				
	},

	/**
	 * Needs more than one north entry in the tally, so a single north never matches here.
	 */
	NN(AsciiIcons.flow.N_N) {			
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.n.ordinal()] > 1 )
				return true;
									
			return false;
		}
	},

	EE(AsciiIcons.flow.E_E) {			
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.e.ordinal()] > 1 )
				return true;
									
			return false;
		}
	},

	SS(AsciiIcons.flow.S_S) {
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.s.ordinal()] > 1 )
				return true;
								 
			return false;				
		}				
	},

	WW(AsciiIcons.flow.W_W) {			
		public boolean match(int [] countChannelsInDir) {					
			if (countChannelsInDir[ChannelDirEnum.w.ordinal()] > 1 )
				return true;
									
			return false;
		}
	},

	ch2(AsciiIcons.layout.ch2) {
		public boolean test(RawTrafficDataHeader header) {
			// Matches only a station with exactly two channels and no channel whose to1 is
			// defined, e.g. speed data.
			if (header.S.getNumberOfChannels() != 2)  return false;
			return ! hasAtLeastOneDefinedChannel(header.S); 	// Non-traffic-count type, e.g., speed
		}				
	},		
		
	ch3(AsciiIcons.layout.ch3) {
		public boolean test(RawTrafficDataHeader header) {
			if (header.S.getNumberOfChannels() != 3)  return false;
			return ! hasAtLeastOneDefinedChannel(header.S); 	// Non-traffic-count type, e.g., speed
		}				
	},		
			
	ch4(AsciiIcons.layout.ch4) {
		public boolean test(RawTrafficDataHeader header) {
			if (header.S.getNumberOfChannels() != 4)  return false;
			return ! hasAtLeastOneDefinedChannel(header.S); 	// Non-traffic-count type, e.g., speed
		}				
	},		
			
	ch5(AsciiIcons.layout.ch5) {
		public boolean test(RawTrafficDataHeader header) {
			if (header.S.getNumberOfChannels() != 5)  return false;
			return ! hasAtLeastOneDefinedChannel(header.S); 	// Non-traffic-count type, e.g., speed
		}				
	},		
			
	ch6(AsciiIcons.layout.ch6) {
		public boolean test(RawTrafficDataHeader header) {
			if (header.S.getNumberOfChannels() != 6)  return false;
			return ! hasAtLeastOneDefinedChannel(header.S); 	// Non-traffic-count type, e.g., speed
		}				
	};
				

	/**
	 * True only when the station has exactly three destination directions and they include a, b
	 * and c, so a fourth direction rules it out.
	 */
	protected boolean is3Way(RawTrafficDataStation S, ChannelDirEnum a, ChannelDirEnum b, ChannelDirEnum c) {			
		Set<ChannelDirEnum> dirs = S.getToDirections();
		if (dirs.size() != 3)  return false;
		if (! dirs.contains(a))  return false;
		if (! dirs.contains(b))  return false;
		return dirs.contains(c);
	}
	
	protected boolean hasAtLeastOneDefinedChannel(RawTrafficDataStation S) {
		for (int ch = 0; ch < S.getNumberOfChannels(); ch++) {
			// Channel numbers run from zero to the channel count minus one, and slots where
			// hasChannel is false are skipped before to1 is read.
			if (S.hasChannel(ch) && S.getChannel(ch).to1.isDefined())  return true;
		}
		return false;
	}
		
	
	/*
	 * Each enum element is an icon
	 */
	public final String code;
	WKChannelLayoutEnum(AsciiIcon codePoint) {
		this.code = codePoint.toString();
	}	
	
	/*
	 * Overridden by the elements; the first element that matches wins
	 */	
	public boolean test(RawTrafficDataHeader header)  { return false; }
	public boolean match(int [] countChannelsInDir) { return false; }
									
	public static WKChannelLayoutEnum get(RawTrafficDataHeader header) {		
		// One slot per ChannelDirEnum value, indexed by ordinal, which is how the match overrides
		// read it.
		int [] countChannelsInDir =  new int[ChannelDirEnum.values().length]; 
		for (ChannelDirEnum d : header.S.getToDirections()) {	countChannelsInDir[d.ordinal()]++; }
		
		// First match
		// Test rules are order-sensitive:
		for (WKChannelLayoutEnum sc : WKChannelLayoutEnum.values() ) {
			// test runs before match for each constant, but since each constant overrides only
			// one, their declaration order decides the winner.
			if (sc.test(header)) return sc;
			if (sc.match(countChannelsInDir)) return sc;
		}
		return null;
	}

}
