/*
 * Wizard for VivaCityLabs. It returns an empty inputs object and does no work when run without a
 * UI.
 */
package solvedex.filemanager.newproject.vivacitylabs;

import solvedex.filemanager.newproject.NewProjectWizard;
import solvedex.filemanager.newproject.ProjectMacroInputs;

import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

public class Main extends NewProjectWizard {

    @Override
    public VivaCityLabsInputs getUserInputs(Map<String, Object> commonContext) throws Exception {
        // It never returns null, so this step always yields an inputs object.
        VivaCityLabsInputs result = new VivaCityLabsInputs();



        return result;

    }

    @Override
    public boolean executeNoUI(ProjectMacroInputs inputs, Map<String, Object> commonContext, Predicate<Object> consumer, DoublePredicate progress) throws Exception {
        // Returns false without using the inputs.
        return false;
    }

}
