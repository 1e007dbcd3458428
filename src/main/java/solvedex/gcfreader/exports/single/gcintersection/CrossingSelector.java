/*
 * Selector for a leg's crossing channels. It adds nothing to AbstractSelector, so it only serves
 * to type crossing entries apart from movement entries.
 */
package solvedex.gcfreader.exports.single.gcintersection;

import solvedex.traffic.formats.ChannelDataSet;
import solvedex.traffic.formats.RawTrafficDataStation;

public class CrossingSelector extends AbstractSelector {

	public CrossingSelector(int id, LegSelector leg, ChannelDataSet channels, RawTrafficDataStation station)
	{
		super(id, leg,channels,station);
	}
}
