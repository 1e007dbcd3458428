package solvedex.relayapi.receiving;

public class TrackRequest {
}
