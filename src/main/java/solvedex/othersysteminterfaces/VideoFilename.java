package solvedex.othersysteminterfaces;

public class VideoFilename {
}
