/*
 * Reads the direction description of one channel from the header's channel data. The parameter
 * names the property, followed by a single-digit channel and a single-digit direction, as in
 * "todir_1_2".
 */
package solvedex.gcftags;

import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.EnumHeaderRecords;
import solvedex.traffic.formats.RawTrafficDataHeader;

public class SC
	extends GeneralHeaderRec
{
	private final ChannelProp prop;
	private final int channel;
	private final int dir;

	public SC(String param) {
		super(EnumHeaderRecords.SC);
		// fromParam returns null when no property name prefixes the parameter; prop.name() then
		// throws, and the factory returns null.
		prop = ChannelProp.fromParam(param);
		// Single-digit channel and direction follow the property name, each after one separator character
		channel = Integer.parseInt(param.substring(prop.name().length() + 1, prop.name().length() + 2));
		// For "todir_1_2" the name has length 5, so the channel is the character at index 6 ("1")
		// and the direction the one at index 8 ("2"). Only one digit is read for each.
		dir = Integer.parseInt(param.substring(prop.name().length() + 3, prop.name().length() + 4));
	}

	@Override
	public String get( RawTrafficDataHeader header )
		throws Exception
	{
		ChannelData cd = header.getChannel(channel);
		switch (prop) {
		case todir:
			if (dir == 1)
				return cd.to1.getDir().getDescription();
			if (dir == 2)
				return cd.to2.getDir().getDescription();
			// other directions fall through to the from direction
		case fromdir:
			return cd.from.getDir().getDescription();
		}
		return "";
	}
	
	public enum ChannelProp   {
		todir, fromdir;
		public static ChannelProp fromParam(String param) {
			for (ChannelProp p : ChannelProp.values()) {
				if (param.startsWith(p.name()))
					return p;
			}
			return null;
		}
	}

}
