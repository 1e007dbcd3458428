/*
 * Reads the V8 ONNX weights into a network and hands each frame to the shared YoloV3Element
 * routine, which fills outputRectangles; dnnData is null until initDNN has run.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.Yolo_InputFiles;

import org.opencv.core.Mat;
import org.opencv.dnn.Dnn;
import org.opencv.dnn.Net;

public class YoloV8Element extends YoloAbstractElement {
	
	@Override
	public YoloV3Element.DNNData createDNN(Yolo_InputFiles inputs) throws Exception  {		
		final Net net = Dnn.readNetFromONNX(inputs.V8.WEIGHTS.getAbsolutePath() );
		return new YoloV3Element.DNNData(net ,inputs.useOpenCSV_or_CUDA);
	}
	@Override
	public void doExecute(Mat originalFrame) {
		YoloV3Element.doExecute(dnnData,originalFrame,outputRectangles);		
	}
}
