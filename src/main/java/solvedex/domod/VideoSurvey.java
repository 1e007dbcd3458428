package solvedex.domod;

public class VideoSurvey {
}
