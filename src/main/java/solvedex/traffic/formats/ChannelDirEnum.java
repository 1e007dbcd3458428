package solvedex.traffic.formats;

/** Compass directions of channels. */
public enum ChannelDirEnum {
	undefined, n, ne, e, se, s, sw, w, nw;
}
