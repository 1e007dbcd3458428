/*
 * Converts a VIPER WIM TNL curve file into a text file. The user picks the input file, and the
 * output path is derived in the temp directory. The converter class is loaded by name and run, and
 * the text file is then opened.
 */
package solvedex.filemanager.newproject.viperwim;

import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.io.File;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<Main.ViperWIMInputs> {

    @Override
    public ViperWIMInputs getUserInputs(Map<String, Object> commonContext) throws Exception {

        ViperWIMInputs result = new ViperWIMInputs();
        // The file chooser starts in the macro's temp directory and filters on the tc2 extension.
        result.inputTNL = this.prompt.promptFile("Select VIPERWIM TNL File", this.getTempDir(), "TN: Curve File", "tc2");

        if (result.inputTNL == null) {
            return null;
        }

        // The output takes the input's full name plus ".txt", so run1.tc2 becomes run1.tc2.txt in
        // the temp directory.
        result.outputTXT = this.getTempFile(result.inputTNL.getName() + ".txt");

        return result;

    }

    @Override
    public boolean executeNoUI(ViperWIMInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {

        // Loaded by name through reflection, so the class is needed only at run time. It must have
        // a no-argument constructor and implement BiConsumer of input and output File.
        final BiConsumer<File, File> converter = (BiConsumer<File, File>) Class.forName("com.caldelin.wim.viper.decoder2.ViperTNL2FileConverter").newInstance();

        converter.accept(inputs.inputTNL, inputs.outputTXT);

        this.gcfm.fileOpener.accept(inputs.outputTXT);
        
        // Returns false even after converting and opening the output.
        return false;
    }

    public static class ViperWIMInputs implements ProjectMacroInputs {

        public File inputTNL;
        public File outputTXT;
    }
}
