package solvedex.relayapi;

public class ContentDataFile {
}
