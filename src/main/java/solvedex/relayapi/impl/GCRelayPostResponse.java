package solvedex.relayapi.impl;

public class GCRelayPostResponse {
}
