/*
 * Button list with a linear scan returning the first button in list order for a channel ID, or
 * null; hasChannel tests that result.
 */
package solvedex.filemanager.videoplayer;

import java.util.ArrayList;

public class TouchButtonDefList extends ArrayList<TouchButtonDef> {
	private static final long serialVersionUID = 1L;

	public TouchButtonDef getFirstForChannel(int channelID) {
		for (TouchButtonDef b : this) {
			if (b.channelID == channelID) return b;
		}
		return null;
	}
	
	public boolean hasChannel(int channelID) {
		return getFirstForChannel(channelID)!=null;
	}
}
