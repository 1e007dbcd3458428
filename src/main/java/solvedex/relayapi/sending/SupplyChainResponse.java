package solvedex.relayapi.sending;

public class SupplyChainResponse {
}
