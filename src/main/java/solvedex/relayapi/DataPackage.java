package solvedex.relayapi;

public class DataPackage {
}
