package solvedex.traffic.formats;

/** The turn a movement makes, from the leg it approaches on to the direction it leaves in. */
public enum ChannelTurnEnum {
	left(270), through(0), right(90), uturn(180);

	/** Clockwise change of heading, in degrees. */
	private final int degrees;

	ChannelTurnEnum(int degrees) {
		this.degrees = degrees;
	}

	/**
	 * The turn from the leg traffic comes from to the direction it goes to (a channel's from and to1),
	 * e.g. from s to n is through, from s to e is right; null when either is undefined.
	 */
	public static ChannelTurnEnum compute(ChannelDirEnum from, ChannelDirEnum to) {
		if (from == ChannelDirEnum.undefined || to == ChannelDirEnum.undefined) return null;
		int delta = ((to.getDegrees() - from.getOppositeDir().getDegrees()) % 360 + 360) % 360;
		if (delta == 0) return through;
		if (delta == 180) return uturn;
		return delta < 180 ? right : left;
	}

	/**
	 * The direction traffic goes to when it makes this turn.
	 * @param dir the leg traffic comes from when fromLeg is true, else the direction it heads in
	 */
	public ChannelDirEnum compute(ChannelDirEnum dir, boolean fromLeg) {
		if (dir == ChannelDirEnum.undefined) return ChannelDirEnum.undefined;
		ChannelDirEnum heading = fromLeg ? dir.getOppositeDir() : dir;
		return ChannelDirEnum.fromDegrees(heading.getDegrees() + degrees);
	}

	/** The turns listed from left to right (for driving on the left). */
	public static ChannelTurnEnum[] ltr() {
		return new ChannelTurnEnum[] { left, through, right, uturn };
	}

	/** The turns listed from right to left (for driving on the right). */
	public static ChannelTurnEnum[] rtl() {
		return new ChannelTurnEnum[] { right, through, left, uturn };
	}
}
