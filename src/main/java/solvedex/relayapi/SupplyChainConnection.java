package solvedex.relayapi;

public class SupplyChainConnection {
}
