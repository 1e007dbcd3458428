/*
 * Base for selectors that tie a set of channels at a station to one intersection leg. contains
 * checks whether a channel belongs to the set, isUsed defers to the leg's flag, and the movement
 * description joins the leg's direction label with its direction description.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.RawTrafficDataStation;

public abstract class AbstractSelector {

	public boolean isUsed() {return leg.isUsed;}
	final LegSelector leg;
	final ChannelDataSet channels;
	final RawTrafficDataStation S;
	public final int ID;

	public AbstractSelector(int id, LegSelector leg, ChannelDataSet channels, RawTrafficDataStation station)
	{
		this.ID = id;
		this.leg = leg;
		this.channels = channels;
		this.S = station;
	}

	public boolean contains(int channelID) {
		return channels.hasChannel(channelID);
	}

	/**
	 * The leg's direction label followed by its direction description in brackets.
	 */
	public String getMovementDescription() {
		String desc = leg.getDirectionLabel();
		return desc + " ("+leg.dir().getDescription()+")";
	}
}
