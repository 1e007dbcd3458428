package solvedex.domod;

import solvedex.traffic.formats.IdDesc;

/**
 * A text icon with a high resolution (unicode) and a low resolution (plain ASCII) form. Icons that
 * depend on the side of the road have a second high resolution form for left hand traffic.
 */
public class AsciiIcon implements IdDesc {
	private final String id, high, highLeft, low;

	public AsciiIcon(String id, String high, String low) {
		this(id, high, high, low);
	}

	public AsciiIcon(String id, String highDriveRight, String highDriveLeft, String low) {
		this.id = id;
		this.high = highDriveRight;
		this.highLeft = highDriveLeft;
		this.low = low;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * The icon text for the current settings of {@link AsciiIcons}.
	 */
	@Override
	public String getDescription() {
		if (!AsciiIcons.useHighOrLowRes()) return low;
		return AsciiIcons.driveRightOrLeft() ? high : highLeft;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
