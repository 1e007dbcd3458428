/*
 * Resolves AI model locations inside the aiconfig directory of the application configuration, one
 * entry per model ID, and builds a YOLO setup naming version 10, an ONNX model in that directory
 * and, when a user name can be guessed, a yolo executable path under that user's Windows profile.
 */
package solvedex.gcfreader.config;

import solvedex.gcfreader.GCFReaderConfiguration;

import java.io.File;

public class AIConfig extends GCFReaderConfigurationParented {

    public AIConfig(GCFReaderConfiguration config) {
        super(config);
    }

    public File getModel(String ID) {
        return new File(getRoot(),ID);
    }

    public File getYoloV3() {
        return getModel("yolov3");
    }
    public File getYoloV5() {
        return getModel("yolov5");
    }
    public File getYoloV10() {
        return getModel("yolov10");
    }

    public File getRoot() {
        return parent.getAppConfig(ConfigPropertiesFile.aiconfig.getFilename());
    }

    public static class YoloConfig {
        public File exe;
        public String version;
        public File cocoModelONNX;
    }

    public YoloConfig getYoloConfig() {
        YoloConfig yoloConfig = new YoloConfig();
        yoloConfig.version = "10";
        yoloConfig.cocoModelONNX = new File(getRoot(),"yolov10m.onnx");
        String userName = parent.getGuessedUsername();
        // Without a guessed user name exe stays null, so callers must check it.
        if (userName!=null) {
            yoloConfig.exe = new File("C:\\Users\\"+userName+"\\AppData\\Local\\Packages\\PythonSoftwareFoundation.Python.3.12_qbz5n2kfra8p0\\LocalCache\\local-packages\\Python312\\Scripts\\yolo.exe");
        }
        return yoloConfig;
    }

}
