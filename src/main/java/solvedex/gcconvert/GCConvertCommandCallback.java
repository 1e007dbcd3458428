/*
 * Progress hooks for conversion runs; as a Predicate, an implementation must also supply test.
 */
package solvedex.gcconvert;

import java.io.File;
import java.util.function.Predicate;

public interface GCConvertCommandCallback extends Predicate<Object> {
    void starting(int filesKnown);
    boolean completed(ConvertInstructions instruction, File parsedFile);
    void finished(int filesParsed);
}
