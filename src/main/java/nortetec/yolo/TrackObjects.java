/*
 * Sets up the shared YOLOV10 command to track objects in a video, keeping text results instead of
 * rendered output, then runs it.
 */
package nortetec.yolo;

import java.io.File;

public class TrackObjects extends YOLOOperation {
    public void exec(File inputMp4, File outputDir, double confidence) throws Exception {

        yolo().reset();
        yolo().setModeTrack();

        if(outputDir != null) {
            String opd_parent = outputDir.getParent();
            // The parent folder becomes the quoted project and the folder's own name becomes the
            // run name.
            yolo().project = "\"" + opd_parent + "\"";
            yolo().name = outputDir.getName();
        }

        yolo().visualize.set(false);
        yolo().save.set(false);
        yolo().source.setFile(inputMp4);
        yolo().save_txt.set(true);
        // Zero or below leaves conf unset, so no conf token is sent.
        if(confidence > 0) {
            yolo().conf.set(confidence);
        }

        super.doExec( true);
    }
}
