/*
 * Base for scripted commands that run external video tools. It builds FFMPEG, EXIFTOOL and YOLOV10
 * wrappers from paths held by the context's file system and AI configuration. It also provides
 * process-output callbacks that throttle progress text sent to a feedback predicate. Each line is
 * prefixed with the source file name. FFMPEG progress lines become text showing processed time,
 * frame number, and speed relative to wall-clock time.
 */
package solvedex.filemanager.scripts;

import solvedex.gcfreader.config.AIConfig;

import java.io.File;
import java.text.DecimalFormat;
import java.util.function.Predicate;

import nortetec.exiftool.EXIFTOOL;
import nortetec.ffmpeg.FFMPEG;
import nortetec.ffmpeg.OutputProgressLine;
import nortetec.ffmpeg.ProcessOutputCallback;
import nortetec.yolo.YOLOV10;

public abstract class GCFMScriptedVideoCommand extends GCFMScriptedCommand {
    public FFMPEG getFFMPEG(GCFMScriptedCommandContext context) {
        // A new wrapper is created on each call, around the executable the file system reports.
        return new FFMPEG(context.uiService.getFS().getFFMPEG());
    }
    public EXIFTOOL getEXIFTOOL(GCFMScriptedCommandContext context) {
        return new EXIFTOOL(context.uiService.getFS().getEXIFTOOL());
    }

    public YOLOV10 getYOLO(GCFMScriptedCommandContext context) {
        AIConfig.YoloConfig yc = context.getEngine().config.getAIConfig().getYoloConfig();
        // The wrapper uses the configured executable, and its model file is set to the configured
        // cocoModelONNX path.
        YOLOV10 result = new YOLOV10(yc.exe);
        result.model.setFile(yc.cocoModelONNX);
        return result;
    }

    static abstract class VideoCallback extends ProcessOutputCallback {
        //print at most once every UPDATE_FREQ_SEC seconds
        long lastOutputAt = System.currentTimeMillis();
        private final int FEQUENCY_MSEC;
        protected final File file;
        private final Predicate<Object> feedback;

        VideoCallback(File srcFile, Predicate<Object> fb, int UPDATE_FREQ_SEC) {
            this.file = srcFile;
            this.feedback = fb;
            // Seconds are converted to milliseconds: 5 becomes 5000.
            this.FEQUENCY_MSEC = UPDATE_FREQ_SEC * 1000;
        }

        protected final boolean printToConsole(String value) {
            boolean result = true;
            long newOutput = System.currentTimeMillis();
            // Uses a strict comparison: with a 5000 ms interval and the last output at 10000, a
            // call at 15000 is skipped and one at 15001 prints. Skipped calls return true, and
            // lastOutputAt moves only when a line is printed.
            if (newOutput - lastOutputAt > FEQUENCY_MSEC) {
                result = printToConsoleImmediately(value);
                lastOutputAt = newOutput;
            }
            return result;
        }

        protected final boolean printToConsoleImmediately(String value)  {
            // Prefixes the file name, giving for example "clip.mp4: Processed ...". Returns the
            // feedback predicate's answer so the caller can see it.
            return feedback.test(file.getName() + ": " + value);
        }
    }

    static abstract class FFMPEGCallback extends VideoCallback {
        FFMPEGCallback(File srcFile, Predicate<Object> fb, int UPDATE_FREQ_SEC) {
            super(srcFile, fb, UPDATE_FREQ_SEC);
        }

        private DecimalFormat df1 = new DecimalFormat("0.00");
        private long lastFrame = 0;
        private long lastFrameTime = 0;
        private long lastEventTime = 0;
        /**
         * Divides the change in progress.asLong() by the wall-clock milliseconds since the
         * previous call, then stores the current values for the next call. An advance of 2000 over
         * 1000 ms gives 2.0.
         */
        private double getTimeSpeed(OutputProgressLine progress) {
            long currentEventTime = System.currentTimeMillis();
            long currentFrameTime = progress.asLong();
            long currentFrame = progress.frame;
            double result = (currentFrameTime - lastFrameTime);
            result /= (currentEventTime - lastEventTime);
            lastEventTime = currentEventTime;
            lastFrameTime = currentFrameTime;
            lastFrame = currentFrame;

            return result;
        }

        @Override
        public boolean receiveOutputProgress(OutputProgressLine progress) {
            // Speed is computed for every progress line, including lines the throttle drops, so it
            // measures against the previous line received rather than the last one printed.
            double speed = getTimeSpeed(progress);
            String line = toSimpleString(progress, speed);
            return printToConsole(line);
        }

        /**
         * With time "00:01:02.50", frame 1500 and speed 1.234, this gives "Processed 00:01:02.50 -
         * Frame 1500 [1.23x]". The time part is left out when time is null.
         */
        public String toSimpleString(OutputProgressLine progress, double speed) {
            StringBuilder line = new StringBuilder("Processed");
            if (progress.time != null) {
                line.append(' ');
                line.append(progress.time);
            }
            line.append(" - Frame ");
            line.append(progress.frame);
            line.append(" [");
            line.append(df1.format(speed));
            line.append("x]");
            return line.toString();
        }
    }
}
