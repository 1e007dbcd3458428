package solvedex.relayapi;

public class DeliveryMetaDataIO {
}
