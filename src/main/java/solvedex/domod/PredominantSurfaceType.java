/*
 * Each constant, when applied to a station, sets the to1 lane type of every channel to the
 * matching ChannelLaneUsageType. mixed leaves every channel unchanged.
 */
package solvedex.domod;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.function.Consumer;

public enum PredominantSurfaceType implements Consumer<RawTrafficDataStation> {

	road{

		@Override
		public void accept(RawTrafficDataStation S) {
			// Overwrites whatever lane type a channel already had.
			for(ChannelData cd:S.getAllChannels()) {
				cd.to1.laneType = ChannelLaneUsageType.road;
			}
		}},
	crossing{

		@Override
		public void accept(RawTrafficDataStation S) {
			for(ChannelData cd:S.getAllChannels()) {
				cd.to1.laneType = ChannelLaneUsageType.crossing;
			}
		}},
	lightrail{

		@Override
		public void accept(RawTrafficDataStation S) {
			for(ChannelData cd:S.getAllChannels()) {
				cd.to1.laneType = ChannelLaneUsageType.lightrail;
			}
		}},
	mixed{
		@Override
		public void accept(RawTrafficDataStation S) {

		}
	}


}
