/*
 * Adapts the EC0 conversion to a BiFunction. apply passes the EC0 file and the temporary directory
 * to registereco.convertFile and returns its result. Any exception is rethrown wrapped in a
 * RuntimeException, because apply cannot declare checked exceptions.
 */
package solvedex.filemanager.surveys;

import solvedex.filemanager.scripts.registerec0.RegisteredFileInfo;
import solvedex.filemanager.scripts.registereco;

import java.io.File;
import java.util.function.BiFunction;

/**
 * Convert an EC0 file loaded from devices into other useful formats
 */
public class ConvertEC0File implements BiFunction<File,File,RegisteredFileInfo> {

    @Override
    public RegisteredFileInfo apply(File ec0, File tempDir) {
        try {
            return registereco.convertFile(ec0,tempDir);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
