/*
 * Builds ConvertInstructions from an input path: one entry for a plain file, or one per file found
 * in a directory. Subdirectories are walked only when enterSubdirectories is set, and directories
 * whose names start with an underscore are skipped unless useDirsWithUnderscore is set. The
 * string-based entry point loads optional decoder properties, leaves the format key null and never
 * recurses.
 */
package solvedex.gcconvert;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class OnClickConvertFile {

  public static class InstructionsConfig {
    public boolean enterSubdirectories;
    public boolean useDirsWithUnderscore = false;
    public Properties options = null;
    public boolean ignoreDirsWithUnderscore() {
      return !useDirsWithUnderscore;
    }
  }

  /**
   * A properties file that fails to load is ignored, leaving options null; a missing input path
   * gives an empty list.
   */
  protected static List<ConvertInstructions> createInstructions(String inFileStr, File decoderConfigFile, String outDirStr) {
    String formatKey = null;
    InstructionsConfig config = new InstructionsConfig();
    config.enterSubdirectories = false;
    if (decoderConfigFile!=null) {
      try {
        config.options = CopyUtils.loadProperties(decoderConfigFile);
      }
      catch (Exception e) {
      }
    }
    return createInstructions(new File(inFileStr), formatKey,new File(outDirStr), config);
  }

  public static List<ConvertInstructions> createInstructions(File infile, String formatKey, File outDir, InstructionsConfig config) {
    List<ConvertInstructions> result = new ArrayList<>();
    createInstructions(infile, formatKey, outDir, config.enterSubdirectories, config.useDirsWithUnderscore, config.options, result);
    return result;
  }

  private static void createInstructions(File infile, String formatKey, File outDir, boolean enterSubdirectories, boolean useDirsWithUnderscore, Properties configOptions, List<ConvertInstructions> result) {
    if (!infile.exists()) {
      return;
    }
    if (infile.isDirectory()) {
      // Files are handled in the order listFiles returns them, which File does not define.
      for (File f : infile.listFiles()) {
        if (f.isFile()) {
          // The flags passed for a plain file do not matter, because the file branch ignores them.
          createInstructions(f, formatKey, outDir, false, false, configOptions, result);
        } else {
          // Subdirectories whose names start with "_" are skipped unless useDirsWithUnderscore is
          // set; the recursive call keeps both flags, so the rule applies at every depth.
          boolean isValidDirToEnter = useDirsWithUnderscore || !f.getName().startsWith("_");
          if (enterSubdirectories && isValidDirToEnter) {
            createInstructions(f, formatKey, outDir, true, useDirsWithUnderscore, configOptions, result);
          }
        }
      }
    } else {
      // it's a file
      ConvertInstructions instr = createInstructions(infile, formatKey, outDir, configOptions);
      result.add(instr);
    }
  }

  public static ConvertInstructions createInstructions(File infile, String formatKey, File outDir, Properties configOptions) {
    ConvertInstructions instr = new ConvertInstructions();
    instr.formatKey = formatKey;
    instr.outputDir = outDir;
    instr.inputTrafficData = infile;
    instr.putOptions(configOptions);
    return instr;
  }
}
