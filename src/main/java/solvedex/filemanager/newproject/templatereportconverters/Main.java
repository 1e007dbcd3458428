/*
 * Macro that converts traffic-server template data into a report. It gathers an input directory, a
 * class limit and a report version, either by prompting or from a parameter map, and stores the
 * numbers in the report context. executeNoUI then runs the report on the directory and opens the
 * result only when the context asks for it.
 */
package solvedex.filemanager.newproject.templatereportconverters;

import solvedex.filemanager.newproject.ProjectMacro;

import java.io.File;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends ProjectMacro<ConvertTrafficServerTemplateInputs> {

    @Override
    public ConvertTrafficServerTemplateInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        
        ConvertTrafficServerTemplateInputs result = new ConvertTrafficServerTemplateInputs();
        
        // Each prompt returns null when nothing is chosen, and any null ends the macro early with
        // null instead of half-filled inputs.
        result.input = this.prompt.recentSettings.promptDir("input", "Input directory", null);
        
        if (result.input == null)
            return null;
        
        // The offered default is the limit already held in the report context, read through
        // getMaxClasses.
        final Long maxClasses = this.prompt.recentSettings.promptLong("classes", "Maximum number of classes", result.getMaxClasses());
        
        if (maxClasses == null)
            return null;
        
        result.report.context.maxClasses = maxClasses.intValue();
        
        final Long reportVersion = this.prompt.recentSettings.promptLong("reportversion", "Report version", result.reportVersion);
        
        if (reportVersion == null)
            return null;
        
        result.report.context.version = reportVersion.intValue();
        
        return result;
        
    }

    @Override
    public ConvertTrafficServerTemplateInputs createUserInputs(Map<String, Object> defaultParams, Map<String, Object> commonContext) throws Exception {
        
        final ConvertTrafficServerTemplateInputs result = new ConvertTrafficServerTemplateInputs();
        
        result.input = new File((String) defaultParams.get("input"));
        
        result.report.context.maxClasses = Integer.parseInt(defaultParams.getOrDefault("classes", "14").toString());
        
        result.report.context.version = Integer.parseInt(defaultParams.getOrDefault("reportversion", "0").toString());
        
        // Turning off result opening means a run built here returns false from executeNoUI even
        // when a result file is produced.
        result.report.context.openResultFile = false;
        
        return result;
        
    }

    @Override
    public boolean executeNoUI(ConvertTrafficServerTemplateInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        
        final File result = inputs.report.doExec(inputs.input, progress);
        
        // True only when the report produced a file and opening was requested; the file is then
        // passed to the file opener.
        if (result != null && inputs.report.context.openResultFile) {
            this.gcfm.fileOpener.accept(result);
            return true;
        }
        
        return false;
        
    }
    
}
