package solvedex.relayapi.sending;

public class RelayAPIFieldTeamTracking {
}
