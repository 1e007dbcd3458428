package solvedex.traffic.formats;

/** The turn a movement makes from its approach direction to its exit direction. */
public enum ChannelTurnEnum {
	left, through, right, uturn;
}
