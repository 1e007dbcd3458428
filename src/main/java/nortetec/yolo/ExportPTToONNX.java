/*
 * Resets the shared YOLOV10 command, switches it to export mode for the given model file, and runs
 * it.
 */
package nortetec.yolo;

import java.io.File;

public class ExportPTToONNX extends YOLOOperation {
    public void exec(File ptModel, String format) throws Exception {

        var f = YOLOV10.ExportFormatEnum.onnx;
        if(format != null)
            f = YOLOV10.ExportFormatEnum.valueOf(format);

        yolo().reset();
        yolo().setModeExport(f);
        yolo().model.setFile(ptModel);
        super.doExec( true);
    }
}
