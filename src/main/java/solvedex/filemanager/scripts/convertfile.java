/*
 * Builds conversion instructions for an input file or directory and runs them with a progress
 * callback. doExec reads the parameters and resolves the output directory. It asks
 * OnClickConvertFile.createInstructions for one instruction list, keeps only entries whose input
 * name contains the name filter, and stamps the year and month filters onto every remaining entry.
 * It then hands the list to OnClickConvertFileFXAction.exec together with a
 * ConvertExecCallbackImpl. That callback counts the instructions it is shown and forwards progress
 * and file names to the context callback.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.gcconvert.ConvertInstructions;
import solvedex.gcconvert.OnClickConvertFile;
import solvedex.gcconvert.javafx.OnClickConvertFileFXAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Converts a file, or the files of a directory, with optional filters by year, month and name.
 */
public class convertfile extends GCFMScriptedCommand {

    
    @Override
    public void setTypicalParams(TypicalParams result) {
        
        result.addPath("input", "File or directory name");
        result.addPath("outputdir", "Output directory. If not set, this defaults to the current project directory").setOptional();
        result.addBoolean("usesubdirs", "If the input is a directory, whether to enter subdirectories", false);
        
        result.addInt("filter_year", "Filter for year").setOptional();
        result.addInt("filter_month", "Filter for month (Jan = 1)").setOptional();
        result.add("filter_namecontains", "Filter for name")
            .setOptional();
        
        result.add("formatkey", "Format key to specify instead of deduce the format")
            .setOptional();
                
    }

    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {

        File infile = context.getEngine().getNewFileBuilder()
            .newFile(context.substituteString(params, "input"));
        
        boolean enterSubdirectories = params.getBoolean("usesubdirs", false);
        int filter_year = params.getInt("filter_year", 0);
        // The month parameter is 1-based but the instructions expect a 0-based month, so 1 is
        // subtracted; for example filter_month 3 becomes 2, and an absent month gives 0 - 1 = -1.
        int filter_month_janeq0 = params.getInt("filter_month", 0) - 1;
        String filter_namecontains = params.getString("filter_namecontains");
          
        File outDir = null;
        String outDirStr = context.substituteString(params, "outputdir");
        // When outputdir is absent, output goes to the current project's bound directory.
        if (outDirStr == null) {
            outDir = context.getCurrentProject().getKeyFiles().getBoundDir();
        } else {
          outDir = context.getEngine().getNewFileBuilder()
              .newFile(outDirStr);
        }
        
        String formatKey = params.getString("formatkey");
        OnClickConvertFile.InstructionsConfig config = new OnClickConvertFile.InstructionsConfig();
        config.enterSubdirectories = enterSubdirectories;
        List<ConvertInstructions> instructions = OnClickConvertFile.createInstructions(
            infile,
            formatKey,
            outDir,
            config);
                
        //O(n)
        if (filter_namecontains != null) {
            // Both sides are upper-cased, so the match ignores case: the filter "abc" keeps an
            // input named "xAbCy.txt".
            filter_namecontains = filter_namecontains.toUpperCase();
            // Matches are copied into a new list instead of being removed from the list being
            // iterated.
            List<ConvertInstructions> instructions2 = new ArrayList<>();
            for (ConvertInstructions ci: instructions) {
                if (ci.inputTrafficData.getName().toUpperCase().contains(filter_namecontains)) {
                    instructions2.add(ci);
                }
            }
            instructions = instructions2;
        }
        
        // O(n)
        if (filter_year > 0) {
            // The month is stamped only together with a positive year, so a month given without a
            // year has no effect.
            for (ConvertInstructions ci: instructions) {
                ci.filterYear = filter_year;
                ci.filterMonthJanEq0 = filter_month_janeq0;    
            }
        }
        // The project is flagged for reload only when at least one instruction will run.
        if (instructions.size() > 0) {
            context.setFlag_ReloadFiles();
        }
        
        //give the converter something to show for progress.
        ConvertExecCallbackImpl cb = new ConvertExecCallbackImpl(
            context,
            instructions.size());
        return OnClickConvertFileFXAction.exec(
            instructions, 
            false,
            cb, 
            null);
        
    }
    
    /**
     * The per-instruction predicate given to the converter; one instance serves one doExec run,
     * and its count starts at zero.
     */
    static class ConvertExecCallbackImpl implements Predicate<ConvertInstructions> {
      private final GCFMScriptedCommandContext context;
      private final int totalFilesToConvert;
      /**
       * Number of test calls so far; it is never reset.
       */
      private int totalConverted;
      protected ConvertExecCallbackImpl(GCFMScriptedCommandContext c, int total) {
        this.context = c;
        this.totalFilesToConvert = total;
      }
      public void clear() {
        context.getCallback().clearConsole();
      }
      /**
       * Joins the values with tabs and writes null as empty, so ("a", null, "b") gives "a\t\tb".
       * It throws UserTerminatedException when the feedback predicate returns false.
       */
      protected void info(Object... value) throws UserTerminatedException {
        StringBuilder result = new StringBuilder();
        for (Object o: value) {
            if (result.length() > 0) {
                result.append("\t");
            }
            if (o != null) {
                result.append(o.toString());
            }
        }
        boolean shouldContinue = context.getCallback().getFeedback().test(result.toString());
        if (!shouldContinue) {
            throw new UserTerminatedException();
        }       
      }
      @Override
      public boolean test(ConvertInstructions inst) {
        // The count is incremented before reporting, so with 4 instructions the calls report 0.25,
        // 0.5, 0.75 and 1.0.
        totalConverted++;
        try {
            // A total of zero skips the progress report and avoids dividing by zero.
            if (totalFilesToConvert > 0) {
              double fractionComplete = (double)totalConverted / (double)totalFilesToConvert;
              boolean cont = context.getCallback().getProgress().test(fractionComplete);
              if (!cont) {
                  throw new UserTerminatedException();
              }
            }
            if (inst.inputTrafficData != null) {
                boolean cont = context.getCallback().getFeedback().test(inst.inputTrafficData.getName());
                if (!cont) {
                  throw new UserTerminatedException();
                }                
            }
            return true;
        } catch (UserTerminatedException ute) {
            return false;
        }
        
      }
    
    }
    
}
