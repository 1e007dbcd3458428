/*
 * Maps one instruction to its produced files, with a progress callback set beforehand.
 */
package solvedex.gcconvert;

import java.io.File;
import java.util.List;
import java.util.function.Function;

public interface GCConvertExec extends Function<ConvertInstructions, List<File>> {
    void setCallback(GCConvertCommandCallback value);
}
