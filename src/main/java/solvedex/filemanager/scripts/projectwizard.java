/*
 * Internal scripted command that runs a named project wizard without a UI and returns the wizard's
 * boolean outcome. It acts only when the context's UI service is the GCFM-specific type, because
 * it needs that service's gcfm instance and command callback. The "wizid" value selects a
 * NewProjectWizardEnum entry, whose macro builds its inputs from all the raw parameters.
 */
package solvedex.filemanager.scripts;

import com.vaultagemedia.io.json.JSONObjectFacade;

import solvedex.filemanager.NewProjectWizardEnum;
import solvedex.filemanager.newproject.ProjectMacro;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class projectwizard extends GCFMScriptedCommand {


    public projectwizard() {
        super.setDescription(true, false, "Project Wizard");
    }
    
    public void setTypicalParams(TypicalParams result) {
        result.group = CommandGroup.internal;
        result.addEnum("wizid", "Project Wizard to execute", NewProjectWizardEnum.getMacros());
    }
    
    /**
     * Copies every parameter, including "wizid" itself, so the macro receives the full set as
     * untyped values.
     */
    private Map<String, Object> toMap(JSONObjectFacade params) {
        Map<String, Object> result = new HashMap();
        for (String k : params.keySet()) {
            result.put(k, params.getAny(k));
        }
        return result;
    }
    
    @Override
    protected Object doExec(GCFMScriptedCommandContext context, JSONObjectFacade params) throws Exception {
        if (!(context.uiService instanceof GCFMScriptedCommandContextUIService_GCFM)) {
            // With any other UI service type, the command returns null and no wizard runs.
            return null;
        }
        GCFMScriptedCommandContextUIService_GCFM e = (GCFMScriptedCommandContextUIService_GCFM) context.uiService;

        ProjectMacro m = NewProjectWizardEnum.valueOf(params.getString("wizid")).create(e.gcfm);
        // The same commonContext map goes to createUserInputs and executeNoUI, so anything the
        // first call puts there is visible to the second.
        Map<String, Object> commonContext = new HashMap();
        ProjectMacroInputs inputs = m.createUserInputs(toMap(params), commonContext);
        Predicate<Object> consumer = e.getCommandCallback().getFeedback();
        DoublePredicate progress = e.getCommandCallback().getProgress();
        boolean result = m.executeNoUI(inputs, commonContext, consumer, progress);
        return result;
    }

    
}
