/*
 * Holds the settings of one YOLO command-line call and turns them into an argument list of
 * key=value tokens. Operations call reset, choose a mode, set parameters and then run;
 * toCommandList builds the arguments from the current state. Unset parameters and null fields are
 * left out. Each field lives on the shared instance, so skipping reset would carry settings over
 * from the previous run.
 */
package nortetec.yolo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YOLOV10 extends YOLO {
    public YOLOV10(String pathToExe) {
        super(pathToExe);
    }

    public YOLOV10(File pathToExe) {
        super(pathToExe);
    }

    public TASK task;

    public enum TASK {pose, segment, obb, detect, classify}

    public MODE mode;

    public enum MODE {benchmark, track, predict, train, export, val}

    public String project;
    public String name;

    /**
     * Tracking runs with the detect task.
     */
    public void setModeTrack() {
        task = TASK.detect;
        mode = MODE.track;
    }

    /**
     * Clearing task means an export sends no task token.
     */
    public void setModeExport(ExportFormatEnum f) {
        task = null;
        mode = MODE.export;
        format = f;
    }

    public final BooleanSwitchParam show_labels = new BooleanSwitchParam();
    public final BooleanSwitchParam show_conf = new BooleanSwitchParam();
    public final BooleanSwitchParam show_boxes = new BooleanSwitchParam();
    public ExportFormatEnum format = null;

    public enum ExportFormatEnum {
        torchscript,
        onnx,
        openvino,
        engine,
        paddle,
        ncnn
    }

    public final FileSwitchParam model = new FileSwitchParam();
    public final FileSwitchParam source = new FileSwitchParam();
    public final BooleanSwitchParam visualize = new BooleanSwitchParam();
    public final BooleanSwitchParam save_txt = new BooleanSwitchParam();
    public final BooleanSwitchParam save = new BooleanSwitchParam();
    public final NumericSwitchParam conf = new NumericSwitchParam();

    @Override
    public List<String> toCommandList() {
        // The executable comes first, then tokens in a fixed order. For example, track mode with a
        // source yields the exe, task=detect, mode=track, then the source token.
        var result = new ArrayList<String>();
        result.add(getExe());

        if (task != null) {
            result.add("task=" + task.name());
        }

        if (mode != null) {
            result.add("mode=" + mode.name());
        }

        if (model.isSet()) {
            result.add("model=" + model.toQuotedPath());
        }

        if (source.isSet()) {
            result.add("source=" + source.toQuotedPath());
        }

        if (visualize.isSet()) {
            result.add("visualize=" + visualize.asCapitalized());
        }

        if (show_labels.isSet()) {
            result.add("show_labels=" + show_labels.asCapitalized());
        }

        if (show_boxes.isSet()) {
            result.add("show_boxes=" + show_boxes.asCapitalized());
        }

        if (show_conf.isSet()) {
            result.add("show_conf=" + show_conf.asCapitalized());
        }

        if (save_txt.isSet()) {
            result.add("save_txt=" + save_txt.asCapitalized());
        }

        if (save.isSet()) {
            result.add("save=" + save.asCapitalized());
        }

        if (conf.isSet()) {
            result.add("conf=" + conf.toString());
        }

        // Appends the enum constant's name, for example format=onnx.
        if (format != null) {
            result.add("format=" + format);
        }

        // project is added verbatim, so any quoting must already be in the string, as TrackObjects
        // does.
        if (project != null) {
            result.add("project=" + project);
        }

        if (name != null) {
            result.add("name=" + name);
        }

        return result;
    }

    /**
     * Clears every field and parameter, so the next operation starts with nothing set.
     */
    @Override
    public void reset() {
        task = null;
        mode = null;
        model.reset();
        source.reset();
        visualize.reset();
        show_labels.reset();
        show_boxes.reset();
        show_conf.reset();
        save_txt.reset();
        save.reset();
        conf.reset();
        format = null;
        project = null;
        name = null;
    }
}
