/*
 * Inputs for the TUPI alarms macro: one chosen path that is expanded into the list of files to
 * parse.
 */
package solvedex.filemanager.newproject.tupialarms;

import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TupiAlarmsInputs implements ProjectMacroInputs {

    File inputDir;

    public List<File> getFiles() {
        List<File> result = new ArrayList<>();

        // A plain file is used alone.
        if (inputDir.isFile()) {
            result.add(inputDir);
        } else {
            // A directory contributes only the regular files directly inside it, without
            // recursion. inputDir must be set, and a path that is neither a file nor a listable
            // directory makes listFiles return null.
            for (File f : inputDir.listFiles()) {
                if (f.isFile()) {
                    result.add(f);
                }
            }
        }

        return result;
    }
}
