package nortetec.yolo;

import java.io.File;

import nortetec.ffmpeg.CLIExecutable;

/**
 * General Lib abstract class for YOLO lib.
 * Not an actual lib
 */
public abstract class YOLO extends CLIExecutable {
    public YOLO(String pathToExe) {
        super(pathToExe);
    }

    public YOLO(File pathToExe) {
        super(pathToExe);
    }

    @Override
    public String getExe() {
        // Without an explicit path, "yolo" is resolved from the system PATH.
        if(exe != null)
            return exe.getAbsolutePath();
        else
            return "yolo";
    }
}
