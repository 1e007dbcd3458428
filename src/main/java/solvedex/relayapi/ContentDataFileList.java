package solvedex.relayapi;

public class ContentDataFileList {
}
