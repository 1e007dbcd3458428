/*
 * Base for YOLO pipeline elements: initDNN has the subclass load the network, then fills in the
 * output layer names and class labels that detection needs. Subclasses write their detections into
 * outputRectangles.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.tupiai.opencv.FrameProcessingPipelineElement;
import solvedex.tupiai.opencv.Yolo_InputFiles;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public abstract class YoloAbstractElement  extends FrameProcessingPipelineElement {
	
	public YoloV3Element.DNNData dnnData;	
	
	public List<Rect2dPlusConfidence> outputRectangles=new ArrayList<Rect2dPlusConfidence>();
	
	public final void initDNN(Yolo_InputFiles inputs) throws Exception  {		
		dnnData = createDNN(inputs);
		// Must follow createDNN because postInit reads dnnData.
		this.postInit(inputs);
	}
	public abstract YoloV3Element.DNNData createDNN(Yolo_InputFiles inputs) throws Exception;
	
	/**
	 * @param inputs
	 * @throws Exception 
	 */
	private void postInit(Yolo_InputFiles inputs) throws Exception {
		// compute output layer names
		dnnData.outBlobNames.clear();
		List<String> layerNames = dnnData.dnnNet.getLayerNames();
		for (Integer i : dnnData.dnnNet.getUnconnectedOutLayers().toList()) {
			// OpenCV returns 1-based layer indices here, hence the minus one.
			dnnData.outBlobNames.add(layerNames.get(i - 1));
		}
		// Without a names file, the labels from an earlier init are kept.
		if (inputs.NAMES.exists()) {
			dnnData.cocoLabels.clear();
			Scanner scan=new Scanner(new FileReader(inputs.NAMES));
			try {
			    while(scan.hasNextLine()) {
			    	dnnData.cocoLabels.add(scan.nextLine());
			    }
			}  finally {
				scan.close();
			}
		}
	}
}
