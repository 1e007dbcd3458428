package solvedex.relayapi.sending;

public class SupplyChainFile {
}
