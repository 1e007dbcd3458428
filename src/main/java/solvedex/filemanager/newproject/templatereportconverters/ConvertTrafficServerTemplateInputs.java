/*
 * Input holder for the traffic-server template converter: the source directory, a report version
 * and a report object whose context carries the conversion settings.
 */
package solvedex.filemanager.newproject.templatereportconverters;

import solvedex.filemanager.newproject.ProjectMacroInputs;
import solvedex.gcfreader.extensions.wellalin.templatereportconverters.ConvertTrafficServerTemplateResults;

import java.io.File;

public class ConvertTrafficServerTemplateInputs implements ProjectMacroInputs {
    
    /**
     * The report object is created with the inputs, so its context can be read for defaults and
     * written with the user's choices.
     */
    final ConvertTrafficServerTemplateResults report = new ConvertTrafficServerTemplateResults();
    
    File input;
    
    /**
     * Default offered at the version prompt; the chosen value is written into the report context.
     */
    Long reportVersion = Long.valueOf(0);
    
    /**
     * Boxes the context's current class limit so it can serve as a prompt default.
     */
    public Long getMaxClasses() {
        return Long.valueOf(report.context.maxClasses);
    }
    

}
