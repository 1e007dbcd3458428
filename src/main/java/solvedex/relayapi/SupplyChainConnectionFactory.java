package solvedex.relayapi;

public class SupplyChainConnectionFactory {
}
