package solvedex.domod;

public class VideoCameraDef {
}
