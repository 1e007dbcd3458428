/*
 * Collects the model files for several YOLO network formats, together with the class-name list,
 * and reports the input image size for whichever model file is present. createDefault fills in
 * file names under a config directory and loads the class names from the names file.
 */
package solvedex.tupiai.opencv;

import com.vaultagemedia.apputils.CopyUtils;

import solvedex.traffic.formats.XYPoint;
import solvedex.tupiai.opencv.pipeline.YOLO_IMAGE_SIZES;

import java.io.File;
import java.util.List;

public class Yolo_InputFiles {

	public File NAMES;

	private List<String>classNames;

	public static class TypicalNNFiles{
		public File WEIGHTS;
		public boolean exists() {
			if(this.WEIGHTS==null) {
				return false;
			}
			return this.WEIGHTS.exists();
		}
		public XYPoint getWidthHeight() {
			return YOLO_IMAGE_SIZES.V8.get();
		}
	}

	public static class DarknetFormat extends TypicalNNFiles{
		public File CONFIG ;
		@Override
		public XYPoint getWidthHeight() {
			return new XYPoint(416,416);
		}
	}

	public final DarknetFormat V3=new DarknetFormat();

	public final TypicalNNFiles V5=new TypicalNNFiles();

	public final TypicalNNFiles V8=new TypicalNNFiles();

	public final TypicalNNFiles V10=new TypicalNNFiles();

	public final TypicalNNFiles V11=new TypicalNNFiles();

	public boolean useOpenCSV_or_CUDA=true;

	/**
	 * Checks V10, then V8, then V5 and uses the first whose weights file exists; if none exists,
	 * it uses V3's fixed 416×416 size.
	 */
	public XYPoint getWidthHeight() {
		if(this.V10.exists()) {
			return this.V10.getWidthHeight();
		}
		if(this.V8.exists()) {
			return this.V8.getWidthHeight();
		}
		if(this.V5.exists()) {
			return this.V5.getWidthHeight();
		}
		return this.V3.getWidthHeight();
	}

	/**
	 * Scales 0–255 pixel values into 0..1, so 255 becomes 1.0.
	 */
	public double getImageScalar(){
		return 1.00 / 255.00;
	}

	public static Yolo_InputFiles createDefault(File NN_Config_Dir) throws Exception {
		Yolo_InputFiles result=new Yolo_InputFiles();
		result.V3.CONFIG = new File(NN_Config_Dir,"config.cfg");
		result.V3.WEIGHTS = new File(NN_Config_Dir,"weights.weights");
		result.V5.WEIGHTS = new File(NN_Config_Dir,"weights.onnx");
		result.V8.WEIGHTS = new File(NN_Config_Dir,"yolov8m.onnx");
		result.V8.WEIGHTS = new File("E:\\acme\\dev\\java\\geocounts-gcfreader\\data\\opencv\\yolov10","yolov10m.onnx");
		result.NAMES = new File(NN_Config_Dir,"names.names");

		// Class names are set only here, so getClassNames returns null for an instance that was
		// not made by createDefault.
		result.classNames = CopyUtils.loadStrings(result.NAMES, false);

		return result;
	}

	public List<String> getClassNames() {
		return this.classNames;
	}
}
