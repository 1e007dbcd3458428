/*
 * Builds the traffic channels of a station from preset roadway layouts: single directions, two-way
 * roads with one to three lanes each way, three- and four-way intersections with optional U-turns,
 * single U-turns, and crossings. Each layout constant except none fills its channels in
 * addChannels by asking a RoadwayLayoutContext for a new channel, setting its from and to legs and
 * lane use, then passing it back through add. The station-backed context attaches each channel to
 * the station as it is created, so the order of calls inside addChannels fixes the channel
 * numbers. Crossings come from CrossingUtils and are copied into freshly numbered channels. The
 * two static listings return either every code or only those outside the U-turn and crossing
 * categories.
 */
package solvedex.filemanager;

import solvedex.domod.AsciiIcon;
import solvedex.domod.AsciiIcons;
import solvedex.domod.ResourceMessages;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.CrossingUtils;
import solvedex.traffic.formats.RawTrafficDataStation;

import java.util.ArrayList;
import java.util.List;

public class RoadwayLayoutManager {

	/**
	 * Returns every constant in declaration order, none included.
	 */
	public static RoadwayLayoutCodeEnum[] all() {
		return RoadwayLayoutCodeEnum.values();
	}

	/**
	 * Filters on category only, keeping declaration order. none has a null category and so stays
	 * in the list, as do the intersection-plus-U-turn codes such as NESU, whose category is
	 * threeway or fourway rather than uturn.
	 */
	public static RoadwayLayoutCodeEnum[] allWithoutSingleUTurnsOrCrossings() {
		List<RoadwayLayoutCodeEnum> result = new ArrayList<RoadwayLayoutCodeEnum>();

		for (RoadwayLayoutCodeEnum e : RoadwayLayoutCodeEnum.values()) {
			if ((e.category != RoadwayLayoutCategory.uturn) &&//
					(e.category != RoadwayLayoutCategory.crossing_combinedir) &&//
					(e.category != RoadwayLayoutCategory.crossing_separatedir)	)//
				result.add(e);
		}

		// An array of exactly the list's size is filled in place by toArray, so r holds the kept
		// codes in order.
		RoadwayLayoutCodeEnum[] r = new RoadwayLayoutCodeEnum[result.size()];
		result.toArray(r);

		return r;
	}

	/* ********************************************************************************************************** */

	public interface RoadwayLayoutContext extends ResourceMessages {

		/**
		 * Must return a channel ready to be filled; the enum builders set its legs and lane types
		 * before calling add.
		 */
		ChannelData createNextChannel();

		/**
		 * Called once per channel after its fields are set.
		 */
		void add(ChannelData data);

		/**
		 * The enum passes true for the X1 codes and false for the X2 codes.
		 */
		void addCrossing(ChannelDirEnum leg, boolean combined_separate);

	}

	/* ********************************************************************************************************** */

	public static RoadwayLayoutContext createContextForStation(RawTrafficDataStation S, ResourceMessages labeling) {
		return new RoadwayLayoutContextCreateStationImpl(S, labeling);
	}

	/**
	 * Context that writes straight into one station and takes its message lookups from a separate
	 * labeling source.
	 */
	public static class RoadwayLayoutContextCreateStationImpl implements RoadwayLayoutContext {

		final RawTrafficDataStation station;
		final ResourceMessages labeling;

		RoadwayLayoutContextCreateStationImpl(RawTrafficDataStation S, ResourceMessages labeling) {
			this.station = S;
			this.labeling = labeling;
		}

		/**
		 * All three message lookups are handed unchanged to the labeling source, so this context
		 * can serve wherever a ResourceMessages is expected.
		 */
		@Override
		public String getResourceMessage(String labelID) {
			return this.labeling.getResourceMessage(labelID);
		}

		@Override
		public String getResourceMessageWithParams(String key, Object... params) {
			return this.labeling.getResourceMessageWithParams(key, params);
		}

		@Override
		public String getErrorMessage(int status_bitwise_code) {
			return this.labeling.getErrorMessage(status_bitwise_code);
		}

		@Override
		public ChannelData createNextChannel() {
			// The new ID is one more than the current channel count, so a station with 3 channels
			// gets channel 4, and each later call in the same layout moves up by one.
			int chID = this.station.getNumberOfChannels() + 1;
			return station.addChannel(chID);
		}

		@Override
		public void add(ChannelData data) { // no-op, since adding is done in createNextChannel()
		}

		@Override
		public void addCrossing(ChannelDirEnum leg, boolean combined_separate) {

			// The crossing channels are built from the station and the leg; the loop copies their
			// from leg, three to legs and geometry into channels numbered here.
			List<ChannelData> newChannels = CrossingUtils.addChannelAsIntersectionCrossing(this.station, leg, combined_separate);

			for (ChannelData n : newChannels) {
				ChannelData cd = this.createNextChannel();

				// Only these five parts are copied; any other field of n does not reach cd.
				cd.from.copyFrom(n.from);
				cd.to1.copyFrom(n.to1);
				cd.to2.copyFrom(n.to2);
				cd.to3.copyFrom(n.to3);
				cd.getGeometry().copyFrom(n.getGeometry());

				// add does nothing in this class, but calling it keeps the same create-then-add
				// sequence the enum builders follow.
				this.add(cd);
			}

		}

	}

	/* ********************************************************************************************************** */

	public enum RoadwayLayoutCategory {
		singlelane, //
		twowayonelane, //
		twowaytwolane, //
		twowaythreelane, //

		threeway, //
		fourway, //

		uturn, //

		crossing_separatedir, //
		crossing_combinedir; //

		/**
		 * Gives a resource key such as "RoadwayLayoutCategory.uturn"; toString puts it before the
		 * code's own labels.
		 */
		public final String labelID() {
			return "RoadwayLayoutCategory." + name();
		}

	}

	/* ********************************************************************************************************** */

	public enum RoadwayLayoutCodeEnum {

		/**
		 * Uses the two-argument constructor, so icon and category are null and toString shows only
		 * this label.
		 */
		none(null, "UserInteraction.selectoption") {
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// no-op
			};
		},

		N(RoadwayLayoutCategory.singlelane, AsciiIcons.flow.N, "common.dir.North") { // north
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// name() is one letter here, so addMidblock creates a single channel toward that
				// direction with lane number 1.
				addMidblock(context, name(), null);
			}
		}, //
		S(RoadwayLayoutCategory.singlelane, AsciiIcons.flow.S, "common.dir.South") { // south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, name(), null);
			}
		}, //
		E(RoadwayLayoutCategory.singlelane, AsciiIcons.flow.E, "common.dir.East") { // east
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, name(), null);
			}
		}, //
		W(RoadwayLayoutCategory.singlelane, AsciiIcons.flow.W, "common.dir.West") { // west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, name(), null);
			}
		}, //

		NS(RoadwayLayoutCategory.twowayonelane, AsciiIcons.flow.N_S, "common.dir.NorthSouth") { // north + south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// One channel north, then one channel south, each as lane 1.
				addMidblock(context, "N", "S");
			}
		}, //
		EW(RoadwayLayoutCategory.twowayonelane, AsciiIcons.flow.E_W, "common.dir.EastWest") { // east + west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, "E", "W");
			}
		}, //

		NNSS(RoadwayLayoutCategory.twowaytwolane, AsciiIcons.flow.N_S, "common.dir.NorthSouth") { // north + south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// Each repeated letter is a lane: channels go north lane 1, north lane 2, south
				// lane 1, south lane 2.
				addMidblock(context, "NN", "SS");
			}
		}, //
		EEWW(RoadwayLayoutCategory.twowaytwolane, AsciiIcons.flow.E_W, "common.dir.EastWest") { // east + west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, "EE", "WW");
			}
		}, //

		NNNSSS(RoadwayLayoutCategory.twowaythreelane, AsciiIcons.flow.N_S, "common.dir.NorthSouth") { // north + south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, "NNN", "SSS");
			}
		}, //
		EEEWWW(RoadwayLayoutCategory.twowaythreelane, AsciiIcons.flow.E_W, "common.dir.EastWest") { // east + west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addMidblock(context, "EEE", "WWW");
			}
		}, //

		NES(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.nse, "common.dir.NorthSouth", "common.dir.East") { // north + south + east
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// getDirsFromName on "NES" yields n, e, s, and addIntersection then creates 3 × 2
				// = 6 turning channels.
				addIntersection(context, getDirsFromName());
			}
		}, //
		NWS(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.nsw, "common.dir.NorthSouth", "common.dir.West") { // north + south + west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
			}
		}, //
		ENW(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.ewn, "common.dir.EastWest", "common.dir.North") { // east + west + north
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
			}
		}, //
		ESW(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.ews, "common.dir.EastWest", "common.dir.South") { // east + west + south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
			}
		}, //

		NESU(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.nse, "common.dir.NorthSouth", "common.dir.East", "RoadwayLayoutCategory.uturn") { // north + south + east + uturns
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// The U-turn channels are created after the intersection's, so they take the next
				// numbers after its turning movements.
				addIntersection(context, getDirsFromName());
				addUTurn(ChannelDirEnum.n, context);
				addUTurn(ChannelDirEnum.e, context);
				addUTurn(ChannelDirEnum.s, context);
			}
		}, //
		NWSU(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.nsw, "common.dir.NorthSouth", "common.dir.West", "RoadwayLayoutCategory.uturn") { // north + south + west + uturns

			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
				addUTurn(ChannelDirEnum.n, context);
				addUTurn(ChannelDirEnum.w, context);
				addUTurn(ChannelDirEnum.s, context);
			}
		}, //
		ENWU(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.ewn, "common.dir.EastWest", "common.dir.North", "RoadwayLayoutCategory.uturn") { // east + west + north + uturns
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
				addUTurn(ChannelDirEnum.e, context);
				addUTurn(ChannelDirEnum.n, context);
				addUTurn(ChannelDirEnum.w, context);
			}
		}, //
		ESWU(RoadwayLayoutCategory.threeway, AsciiIcons.intersection.ews, "common.dir.EastWest", "common.dir.South", "RoadwayLayoutCategory.uturn") { // east + west + south + uturns
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
				addUTurn(ChannelDirEnum.e, context);
				addUTurn(ChannelDirEnum.s, context);
				addUTurn(ChannelDirEnum.w, context);
			}
		}, //

		NESW(RoadwayLayoutCategory.fourway, AsciiIcons.intersection.nesw, "common.dir.NorthSouthEastWest") { // north + south + east + west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// Four legs give 4 × 3 = 12 turning channels.
				addIntersection(context, getDirsFromName());
			}
		}, //

		NESWU(RoadwayLayoutCategory.fourway, AsciiIcons.intersection.nesw, "common.dir.NorthSouthEastWest", "RoadwayLayoutCategory.uturn") { // north + south + east + west + uturns
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addIntersection(context, getDirsFromName());
				addUTurn(ChannelDirEnum.n, context);
				addUTurn(ChannelDirEnum.e, context);
				addUTurn(ChannelDirEnum.s, context);
				addUTurn(ChannelDirEnum.w, context);
			}
		}, //

		NN(RoadwayLayoutCategory.uturn, AsciiIcons.intersection.Nu, "common.dir.N.leg") { // north
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// A single channel that leaves and returns on the north leg.
				addUTurn(ChannelDirEnum.n, context);
			}
		}, //
		EE(RoadwayLayoutCategory.uturn, AsciiIcons.intersection.Eu, "common.dir.E.leg") { // east
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addUTurn(ChannelDirEnum.e, context);
			}
		}, //
		SS(RoadwayLayoutCategory.uturn, AsciiIcons.intersection.Su, "common.dir.S.leg") { // south
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addUTurn(ChannelDirEnum.s, context);
			}
		}, //
		WW(RoadwayLayoutCategory.uturn, AsciiIcons.intersection.Wu, "common.dir.W.leg") { // west
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				addUTurn(ChannelDirEnum.w, context);
			}
		}, //

		NX1(RoadwayLayoutCategory.crossing_combinedir, AsciiIcons.intersection.Nx, "common.dir.N.leg") { // north-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// true selects the combined form of the crossing for this leg.
				context.addCrossing(ChannelDirEnum.n, true);
			}
		}, //
		EX1(RoadwayLayoutCategory.crossing_combinedir, AsciiIcons.intersection.Ex, "common.dir.E.leg") { // east-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.e, true);
			}
		}, //
		SX1(RoadwayLayoutCategory.crossing_combinedir, AsciiIcons.intersection.Sx, "common.dir.S.leg") { // south-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.s, true);
			}
		}, //
		WX1(RoadwayLayoutCategory.crossing_combinedir, AsciiIcons.intersection.Wx, "common.dir.W.leg") { // west-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.w, true);
			}
		}, //

		NX2(RoadwayLayoutCategory.crossing_separatedir, AsciiIcons.intersection.Nx, "common.dir.N.leg") { // north-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				// false selects the separate form of the crossing for this leg.
				context.addCrossing(ChannelDirEnum.n, false);
			}
		}, //
		EX2(RoadwayLayoutCategory.crossing_separatedir, AsciiIcons.intersection.Ex, "common.dir.E.leg") { // east-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.e, false);
			}
		}, //
		SX2(RoadwayLayoutCategory.crossing_separatedir, AsciiIcons.intersection.Sx, "common.dir.S.leg") { // south-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.s, false);
			}
		}, //
		WX2(RoadwayLayoutCategory.crossing_separatedir, AsciiIcons.intersection.Wx, "common.dir.W.leg") { // west-interior
			@Override
			public void addChannels(RoadwayLayoutContext context) {
				context.addCrossing(ChannelDirEnum.w, false);
			}
		}, //
		;

		/**
		 * Null for none.
		 */
		public final AsciiIcon icon;
		/**
		 * Resource keys joined with " + " in toString.
		 */
		public final String[] labelIDs;
		/**
		 * Drives the filter in allWithoutSingleUTurnsOrCrossings; null only for none.
		 */
		public final RoadwayLayoutCategory category;

		private ChannelDirEnum getDir(String n, int i) {
			// Takes the one character at i, lowercases it and looks up the constant of that name,
			// so "NES" with i = 1 gives ChannelDirEnum.e; a letter with no matching constant
			// throws from valueOf.
			return ChannelDirEnum.valueOf(n.substring(i, i + 1).toLowerCase());
		}

		// works for multi-direction intersections
		protected ChannelDirEnum[] getDirsFromName() {
			// Reads the name letter by letter, so the legs come back in name order, e.g. ENW gives
			// e, n, w.
			List<ChannelDirEnum> result = new ArrayList<>();

			String n = this.name();
			for (int i = 0; i < n.length(); i++) {
				// Any failure for a letter is swallowed, so a letter with no matching constant is
				// dropped instead of aborting the whole layout.
				try {
					result.add(getDir(n, i));
				} catch (Exception e) {
				} // ignore non-direction items
			}

			ChannelDirEnum[] r = new ChannelDirEnum[result.size()];
			result.toArray(r);

			return r;
		}

		/**
		 * Creates one channel whose from and to legs are both dir, a single lane typed road at
		 * both ends; the third setTo argument is true here and in addMidblock, and false in
		 * addIntersection.
		 */
		protected void addUTurn(ChannelDirEnum dir, RoadwayLayoutContext context) {

			ChannelData data = context.createNextChannel();
			data.setTo(dir.getCode(), 1, true); // one lane
			data.to1.laneType = ChannelLaneUsageType.road;

			data.from.setDir(dir);
			data.from.laneType = ChannelLaneUsageType.road;

			context.add(data);
		}

		protected void addMidblock(RoadwayLayoutContext context, String dir1, String dir2) {
			// for the case of there being just one direction
			if (dir1 == null) {
				// With an empty string the matching loop below runs zero times, so passing null
				// for dir2 gives only the dir1 channels.
				dir1 = "";
			}
			if (dir2 == null) {
				dir2 = "";
			}
			// Lane numbers count position within each string and restart at 1 for dir2; these
			// channels get a to leg only, and their from leg is never set.
			for (int i = 0; i < dir1.length(); i++) {
				ChannelDirEnum dir = getDir(dir1, i);
				ChannelData data = context.createNextChannel();
				data.setTo(dir.getCode(), i + 1, true);
				data.to1.laneType = ChannelLaneUsageType.road;

				context.add(data);
			}
			for (int i = 0; i < dir2.length(); i++) {
				ChannelDirEnum dir = getDir(dir2, i);
				ChannelData data = context.createNextChannel();
				data.setTo(dir.getCode(), i + 1, true);
				data.to1.laneType = ChannelLaneUsageType.road;

				context.add(data);
			}
		}

		/**
		 * Creates one channel for each ordered pair of distinct legs, grouped by from leg: for n,
		 * e, s the order is n→e, n→s, e→n, e→s, s→n, s→e, so k legs give k(k−1) channels.
		 */
		protected void addIntersection(RoadwayLayoutContext context, ChannelDirEnum[] dirs) {

			for (ChannelDirEnum dirFrom : dirs) {
				for (ChannelDirEnum dirTo : dirs) {
					// Same-leg movements are left out here; the U-turn codes add them through
					// addUTurn.
					if (dirFrom != dirTo) {
						ChannelData data = context.createNextChannel();
						data.setTo(dirTo.getCode(), 1, false);
						data.to1.laneType = ChannelLaneUsageType.road;

						data.from.setDir(dirFrom);
						data.from.laneType = ChannelLaneUsageType.road;

						context.add(data);
					}
				}
			}
		}

		/**
		 * Used only by none: no icon and a single label.
		 */
		RoadwayLayoutCodeEnum(RoadwayLayoutCategory c, String l) {
			this(c, (AsciiIcon) null, l);
		}

		RoadwayLayoutCodeEnum(RoadwayLayoutCategory c, AsciiIcon i, String... l) {
			this.icon = i;
			// Keeps the varargs array as passed, so each constant has one to three labels.
			this.labelIDs = l;
			this.category = c;
		}

		@Override
		public String toString() {
			// Builds "category: label + label" from resource keys, not translated text: NESU gives
			// "RoadwayLayoutCategory.threeway: common.dir.NorthSouth + common.dir.East +
			// RoadwayLayoutCategory.uturn", and none gives just "UserInteraction.selectoption".
			StringBuilder result = new StringBuilder();

			if (this.category != null) {
				result.append(this.category.labelID());
				result.append(": ");
			}
			for (int i = 0; i < labelIDs.length; i++) {
				if (i > 0) {
					result.append(" + ");
				}
				result.append(this.labelIDs[i]);
			}

			return result.toString();
		}

		/**
		 * Every constant overrides this; for the station context, the calls it makes decide both
		 * which channels exist and their numbering.
		 */
		public abstract void addChannels(RoadwayLayoutContext context);

	}
}
