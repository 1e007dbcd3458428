package solvedex.traffic.formats.video;

public class VideoCameraInformation {
}
