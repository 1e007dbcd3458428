package solvedex.domod;

public class VideoCameraFile {
}
