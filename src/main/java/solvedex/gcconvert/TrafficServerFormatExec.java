/*
 * Runs one format conversion through GCFileConverter and returns the files it produced. `apply`
 * adapts `exec` to the unchecked Function style. `exec` applies the instruction's native options,
 * runs the converter with the stop predicate, and then collects results from whatever the
 * converter returned: a zip, a directory or a single file.
 */
package solvedex.gcconvert;

import com.vaultagemedia.io.Zipper;

import solvedex.GCFileConverter;
import solvedex.SimpleContinuePredicate;
import solvedex.traffic.formats.RawTrafficDataFilename;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TrafficServerFormatExec implements GCConvertExec {

    /**
     * Passed to the converter so it can be told to stop. `setCallback` replaces the default
     * predicate, so it must be called before `apply` to take effect.
     */
    private Predicate<Object> stopConvert=new SimpleContinuePredicate();

    @Override
    public void setCallback(GCConvertCommandCallback callback) {
        stopConvert=callback;
    }

    /**
     * Errors and RuntimeExceptions pass through unchanged, and checked exceptions are wrapped in
     * RuntimeException.
     */
    @Override
    public List<File> apply(ConvertInstructions instruction) {
        try {
            return exec(instruction);
        } catch (Error oome) {
            throw oome;
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public List<File> exec(ConvertInstructions instruction) throws Exception {
        GCFileConverter converter= new GCFileConverter(instruction.inputTrafficData, instruction.formatKey, instruction.outputDir, null);

        for (String[] opts:instruction.options()) {
            // Each option is a pair: element 0 is the name and element 1 is the value.
            converter.setNativeOption(opts[0], opts[1]);
        }

        List<File> result=new ArrayList<>();
        File f=converter.exec(stopConvert);
        converter=null;

        //it may unzip to the destination directory
        if (f.getName().toLowerCase().endsWith(".zip")) {
            instruction.outputDir.mkdirs();
            if (!instruction.outputDir.exists()) {
                throw new Exception("Cannot create output directory "+instruction.outputDir.getAbsolutePath());
            }
            List<File> gcfs= Zipper.unzipTo(f, instruction.outputDir);
            result.addAll(gcfs);
            f.delete();
        } else
        if (f.isDirectory()) {
            //these are the gcf files in this temp folder
            for (File gcf:f.listFiles()) {
                // From a directory output, only files whose names end in "txt" and parse as a
                // RawTrafficDataFilename are returned. Other files are left out.
                if (gcf.isFile()&gcf.getName().endsWith("txt")) {
                    RawTrafficDataFilename gcfn=new RawTrafficDataFilename();
                    if (gcfn.fromString(gcf.getName())) {
                        result.add(gcf);
                    }
                }
            }
        } else {
            result.add(f);
        }
        return result;
    }
}
