package solvedex.relayapi;

public class DeliveryMetaData {
}
