package solvedex.relayapi;

public enum WKRelayServiceEnum {
}
