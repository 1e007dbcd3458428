package solvedex.tupiai.opencv.pipeline;

public class YoloV3Element {
}
